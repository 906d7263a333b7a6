/*
 * Shows each Coupon in the given list as one row whose only text is its actDesc, with the row
 * position used as both index and item id.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvevex.R;
import com.telvevex.object.Coupon;

import java.util.List;

public class DiscountSelectAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Public and the same list given to the constructor, so a caller can change it and then call
	 * notifyDataSetChanged.
	 */
	public List<Coupon> discounts;
	
	public DiscountSelectAdapter(Context context,List<Coupon> o) {
		super();
		this.context = context;
		this.discounts = o;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return discounts.size();
	}

	@Override
	public Object getItem(int position) {
		return discounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View v, ViewGroup vg) {
		ViewHolder holder;
		// A holder is created and stored in the view's tag only when no recycled view is passed
		// in. Recycled views get their holder back from the tag, so findViewById runs once per row
		// view.
		if(v==null){
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.discount_cell_layout, null);
			holder.discountText = (TextView) v.findViewById(R.id.discount_text);
			v.setTag(holder);
		}else{
			holder = (ViewHolder) v.getTag();
		}
		
		holder.discountText.setText(discounts.get(i).actDesc);
		return v;
	}
	
	class ViewHolder {
		private TextView discountText;
	}

}
