package com.telvevex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telvevex.R;
import com.telvevex.component.GoodItemLargeCell;
import com.telvevex.object.GoodsItem;

import java.util.ArrayList;

/**
 * Goods of a search, one per row. hidePrice 1 hides the prices (guests, when the shop asks so);
 * score marks the points mall, whose rows open the points detail.
 */
public class GoodsListAdapter extends com.ZalteZa.adapter.BaseListAdapter {

	public ArrayList<GoodsItem> goods;
	private int hidePrice;
	private boolean score;

	public GoodsListAdapter(Context context, ArrayList<GoodsItem> goods, int hidePrice, boolean score) {
		super(context, goods);
		this.goods = goods;
		this.hidePrice = hidePrice;
		this.score = score;
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int i) {
		return goods.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View a() {
		return d.inflate(R.layout.goods_item_large_cell, null);
	}

	@Override
	protected com.ZalteZa.adapter.BaseListAdapter.ViewHolder a(View view) {
		// The holder stays empty, because the row is the cell itself and finds its own child
		// views.
		return new com.ZalteZa.adapter.BaseListAdapter.ViewHolder();
	}

	@Override
	protected View a(int i, View view, ViewGroup viewgroup, com.ZalteZa.adapter.BaseListAdapter.ViewHolder holder) {
		GoodItemLargeCell cell = (GoodItemLargeCell) view;
		// Set before bindData, which reads both flags to choose the price text and the detail
		// screen.
		cell.hidePrice = hidePrice;
		cell.score = score;
		cell.bindData(goods.get(i));
		return cell;
	}
}
