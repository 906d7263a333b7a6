/*
 * Lists a product's spec values, each labelled with its description and price, and highlights the
 * selected one. A tap stores the item id as both selectedKey and defaultKey, then passes the
 * item's stock to the host activity. It then redraws the list so the highlight moves. The context
 * must be a SpecificationSplitActivity or a SpecificationActivity, since the tap casts it to one
 * of them.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevex.R;
import com.telvevex.activity.SpecificationActivity;
import com.telvevex.activity.SpecificationSplitActivity;
import com.telvevex.object.ProductSpec;

import java.util.ArrayList;

public class SpecListAdapter extends BaseAdapter {
	private Context context;
	ArrayList<ProductSpec> items;
	/**
	 * 0 means nothing is chosen yet; otherwise it holds the id of the highlighted item, compared
	 * as text against getId().
	 */
	private int selectedKey = 0;

	/**
	 * Holds the first item's id while nothing is chosen, then the last tapped id; it stays 0 until
	 * the list is first drawn.
	 */
	private int defaultKey;

	public int getDefaultKey() {
		return defaultKey;
	}

	public SpecListAdapter(Context context, ArrayList<ProductSpec> items, int selectedKey) {
		this.items = items;
		this.context = context;
		this.selectedKey = selectedKey;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SpecViewHolder holder = new SpecViewHolder();
		View current = LayoutInflater.from(context).inflate(R.layout.spec_value_cell, null);
		holder.valueText = (TextView) current.findViewById(R.id.spec_value_text_one);
		holder.valueImage = (ImageView) current.findViewById(R.id.spec_value_img_one);
		holder.valueText.setTextColor(context.getResources().getColor(R.color.black));

		final ProductSpec item = items.get(position);
		holder.valueText.setText(item.getDesc() + "\n( " + item.getPrice() + " 元)");
		// Items with no stock are greyed out and their label disabled.
		if (item.getNumber() == 0) {
			holder.valueText.setTextColor(context.getResources().getColor(R.color.gainsboro));
			holder.valueText.setEnabled(false);
		}
		holder.valueText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getId() must parse as an int, or Integer.valueOf throws NumberFormatException.
				selectedKey = Integer.valueOf(item.getId());
				defaultKey = Integer.valueOf(item.getId());
				if (context instanceof SpecificationSplitActivity) {
					((SpecificationSplitActivity) context).stock = item.getNumber();
				} else {
					((SpecificationActivity) context).setStock(item.getNumber());
				}
				notifyDataSetChanged();
			}
		});
		//未选择时默认选中第一项
		if (selectedKey == 0) {
			// Every render repeats this assignment while selectedKey stays 0. Only position 0 is
			// highlighted; other rows keep the layout's defaults.
			defaultKey = Integer.valueOf(items.get(0).getId());
			if (position == 0) {
				holder.valueText.setBackgroundResource(R.drawable.item_info_buy_kinds_btn_active_bg);
				holder.valueImage.setVisibility(View.VISIBLE);
			}
		} else if (item.getId().equals(selectedKey + "")) {
			holder.valueText.setBackgroundResource(R.drawable.item_info_buy_kinds_btn_active_bg);
			holder.valueImage.setVisibility(View.VISIBLE);
		} else {
			holder.valueText.setBackgroundResource(R.drawable.edittext);
			holder.valueImage.setVisibility(View.GONE);
		}
		return current;
	}

	private class SpecViewHolder {
		public TextView valueText;
		public ImageView valueImage;
	}
}
