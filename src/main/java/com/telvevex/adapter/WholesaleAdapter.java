/*
 * Lists wholesale price tiers, one row per Goods, showing its quantity range and sale price.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvevex.R;
import com.telvevex.object.Goods;

import java.util.ArrayList;

public class WholesaleAdapter extends BaseAdapter {

	private Context context;
	ArrayList<Goods> items;

	public WholesaleAdapter(Context context, ArrayList<Goods> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is not reused.
		WholesaleViewHolder holder = new WholesaleViewHolder();
		View current = LayoutInflater.from(context).inflate(R.layout.goods_whosale_item, null);
		holder.numberText = (TextView) current.findViewById(R.id.whosale_number);
		holder.priceText = (TextView) current.findViewById(R.id.whosale_price);
		final Goods item = items.get(position);
		// The last row is open-ended from its minNum and ignores maxNum; with three tiers whose
		// last starts at 50, row 2 reads "50 以上". Earlier rows show minNum 到 maxNum.
		if (position == items.size() - 1) {
			holder.numberText.setText(item.minNum + " 以上");
		} else {
			holder.numberText.setText(item.minNum + " 到 " + item.maxNum);
		}
		holder.priceText.setText(item.salePrice + " 元");
		return current;
	}

	private class WholesaleViewHolder {
		public TextView numberText;
		public TextView priceText;
	}
}
