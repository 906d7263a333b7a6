/*
 * Feeds a list of GoodsItem entries to the base list adapter. getCount reads the size of the base
 * class's c list, and the bind step casts entry i to GoodsItem and hands it to the passed view's
 * bindData.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telvevex.component.GoodItemLargeCell;
import com.telvevex.object.GoodsItem;

import java.util.ArrayList;

public class GoodsCategoryAdapter extends com.ZalteZa.adapter.BaseListAdapter{

	public GoodsCategoryAdapter(Context context, ArrayList list) {
		super(context, list);
	}

	@Override
	public int getCount() {
		return c.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View a() {
		return null;
	}

	@Override
	protected com.ZalteZa.adapter.BaseListAdapter.ViewHolder a(View view) {
		return null;
	}
	
	@Override
	protected View a(int i, View view, ViewGroup viewgroup, com.ZalteZa.adapter.BaseListAdapter.ViewHolder holder) {
		GoodsItem info = (GoodsItem) c.get(i);
		// The passed view must be a GoodItemLargeCell; any other view type throws
		// ClassCastException at this cast.
		GoodItemLargeCell cell = (GoodItemLargeCell) view;
		cell.bindData(info);
		return null;
	}
	
	

	

}
