/*
 * Shows goods two to a row in a grid. getCount and getItem work in row numbers, and a row i holds
 * goods 2i and 2i+1. The base class calls a() to inflate a row and a(View) to build its
 * GridHolder. It then calls the four-argument a to bind that row. Both cells get the hidePrice and
 * score flags before bindData, which reads them.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telvevex.R;
import com.telvevex.component.GoodItemLargeCell;
import com.telvevex.object.GoodsItem;

import java.util.ArrayList;

/**
 * Goods of a search, two per row; the same cells and flags as GoodsListAdapter.
 */
public class GoodsGridAdapter extends com.ZalteZa.adapter.BaseListAdapter {

	/**
	 * The adapter keeps the caller's list, not a copy, and indexes it by row times two.
	 */
	public ArrayList<GoodsItem> goods;
	private int hidePrice;
	private boolean score;

	public GoodsGridAdapter(Context context, ArrayList<GoodsItem> goods, int hidePrice, boolean score) {
		super(context, goods);
		this.goods = goods;
		this.hidePrice = hidePrice;
		this.score = score;
	}

	/**
	 * Holds the left and right cells of one row.
	 */
	class GridHolder extends com.ZalteZa.adapter.BaseListAdapter.ViewHolder {
		GoodItemLargeCell left;
		GoodItemLargeCell right;
	}

	@Override
	public int getCount() {
		// e.g. 5 goods give 3 rows
		return (goods.size() + 1) / 2;
	}

	@Override
	public Object getItem(int i) {
		// Returns only the row's left goods. For row 1 that is goods 2.
		return goods.get(i * 2);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View a() {
		return d.inflate(R.layout.goods_grid_row, null);
	}

	@Override
	protected com.ZalteZa.adapter.BaseListAdapter.ViewHolder a(View view) {
		GridHolder holder = new GridHolder();
		holder.left = (GoodItemLargeCell) view.findViewById(R.id.good_grid_left);
		holder.right = (GoodItemLargeCell) view.findViewById(R.id.good_grid_right);
		return holder;
	}

	@Override
	protected View a(int i, View view, ViewGroup viewgroup, com.ZalteZa.adapter.BaseListAdapter.ViewHolder h) {
		GridHolder holder = (GridHolder) h;
		// The flags are set on every bind, because a recycled cell may still carry another list's
		// values.
		holder.left.hidePrice = hidePrice;
		holder.left.score = score;
		holder.left.bindData(goods.get(i * 2));
		// The right cell exists only while index 2i+1 is inside the list. With 5 goods, row 2 has
		// 2i+1 = 5, which is not below 5, so only the left cell is filled.
		if (i * 2 + 1 < goods.size()) {
			holder.right.setVisibility(View.VISIBLE);
			holder.right.hidePrice = hidePrice;
			holder.right.score = score;
			holder.right.bindData(goods.get(i * 2 + 1));
		} else {
			// keeps its half of the row so the left cell stays as wide as in full rows
			holder.right.setVisibility(View.INVISIBLE);
		}
		return view;
	}
}
