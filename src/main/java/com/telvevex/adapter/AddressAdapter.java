/*
 * Backs a list of delivery addresses, one row per AddressInfo, with one row marked as checked
 * through the static checkedMap. The constructor checks position 0. Rendering any address whose
 * isDefault is 1 rebuilds the map so only that position is checked. A row tap either reports the
 * address id to the public handler when mode is 1, or opens EditAddressActivity with the address
 * fields, started from the owning AddressListActivity.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvevex.R;
import com.telvevex.activity.AddressListActivity;
import com.telvevex.activity.EditAddressActivity;
import com.telvevex.object.AddressInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressAdapter extends BaseAdapter {

	private Context context;
	private AddressListActivity activity;

	private List<AddressInfo> addresses;
	private int mode;
	private LayoutInflater inflater;

	public int selectedPosition = 0;
	/**
	 * Must be set before a tap in mode 1. Its handleMessage is called directly, so the message is
	 * handled at once on the click's thread rather than queued.
	 */
	public Handler handler;
	/**
	 * Static, so every AddressAdapter shares it, and each setCheckedPosition call replaces it with
	 * a new map.
	 */
	public static Map<Integer, Boolean> checkedMap;

	public AddressAdapter(AddressListActivity activity, Context context, List<AddressInfo> addresses, int mode) {
		this.context = context;
		this.addresses = addresses;
		this.mode = mode;
		inflater = LayoutInflater.from(context);
		this.activity = activity;
		setCheckedPosition(selectedPosition);
	}

	/**
	 * Builds a false entry for each index of the list and true for index. For example, 3 addresses
	 * and index 1 give {0:false, 1:true, 2:false}, and an index outside the list leaves all
	 * entries false.
	 */
	private void setCheckedPosition(int index) {
		checkedMap = new HashMap<Integer, Boolean>();
		for (int i = 0; i < addresses.size(); i++) {
			if (i == index) {
				checkedMap.put(i, true);
			} else {
				checkedMap.put(i, false);
			}
		}

	}

	public int getCount() {
		return addresses.size();
	}

	public Object getItem(int arg0) {
		return addresses.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public int getItemViewType(int position) {		
		// Every position is its own view type, paired with getViewTypeCount returning
		// addresses.size(), or 1 for an empty list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		AddressViewHolder holder = null;
		if (convertView == null) {
			holder = new AddressViewHolder();
			convertView = inflater.inflate(R.layout.address_cell, null);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.address_manage_item_layout);
			holder.nameText = (TextView) convertView.findViewById(R.id.address_manage_item_name);
			holder.provinceText = (TextView) convertView.findViewById(R.id.address_manage_item_province);
			holder.cityText = (TextView) convertView.findViewById(R.id.address_manage_item_city);
			holder.countyText = (TextView) convertView.findViewById(R.id.address_manage_item_county);
			holder.detailText = (TextView) convertView.findViewById(R.id.address_manage_item_detail);
			holder.selectIcon = (ImageView) convertView.findViewById(R.id.address_manage_itme_select);

			convertView.setTag(holder);
		} else {
			holder = (AddressViewHolder) convertView.getTag();
		}
		final AddressInfo address = addresses.get(position);

		// Drawing a default address moves the check to its position, so this row is highlighted
		// below; with several defaults, the one drawn last holds the check.
		if (address.isDefault == 1) {
			setCheckedPosition(position);
		}
		holder.nameText.setText(address.consignee);
		holder.provinceText.setText(address.provinceName);
		// The literal text "null" marks a missing city or district and is not shown; cityName and
		// districtName must be non-null for equals.
		if (!(address.cityName.equals("null"))) {
			holder.cityText.setText(address.cityName);
		}
		if (!(address.districtName.equals("null"))) {
			holder.countyText.setText(address.districtName);
		}
		holder.detailText.setText(address.address);
		// Unboxing needs an entry for this position, which exists if it was in the list when
		// setCheckedPosition last ran. Checked rows show the select icon and #666699 text, while
		// others hide it and use black.
		if (checkedMap.get(position)) {
			holder.selectIcon.setVisibility(View.VISIBLE);
			holder.nameText.setTextColor(Color.parseColor("#666699"));
			holder.provinceText.setTextColor(Color.parseColor("#666699"));
			holder.cityText.setTextColor(Color.parseColor("#666699"));
			holder.countyText.setTextColor(Color.parseColor("#666699"));
			holder.detailText.setTextColor(Color.parseColor("#666699"));
		} else {
			holder.selectIcon.setVisibility(View.GONE);
			holder.nameText.setTextColor(Color.parseColor("#000000"));
			holder.provinceText.setTextColor(Color.parseColor("#000000"));
			holder.cityText.setTextColor(Color.parseColor("#000000"));
			holder.countyText.setTextColor(Color.parseColor("#000000"));
			holder.detailText.setTextColor(Color.parseColor("#000000"));
		}
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Mode 1 sends what 1 with the address id, converted by Integer.valueOf, in arg1.
				if (mode == 1) {
					Message m = new Message();
					m.what = 1;
					m.arg1 = Integer.valueOf(address.addressId);
					handler.handleMessage(m);
				} else {
					// Concatenation with "" turns each value into a String, so a null field
					// arrives as the text "null". The *_code keys carry the province, city and
					// district names; pro_id, city_id and dis_id carry the codes.
					Bundle b = new Bundle();
					Intent intent = new Intent(context, EditAddressActivity.class);
					b.putString("address_id", "" + address.addressId);					
					b.putString("consignee", "" + address.consignee);
					b.putString("mobile", "" + address.mobile);
					b.putString("address", "" + address.address);
					b.putString("province_code", "" + address.provinceName);
					b.putString("city_code", "" + address.cityName);
					b.putString("district_code", "" + address.districtName);
					b.putString("is_default", "" + address.isDefault);
					b.putString("zipcode", "" + address.zipcode);
					b.putString("email", "" + address.email);
					b.putString("pro_id", "" + address.provinceCode);
					b.putString("city_id", "" + address.cityCode);
					b.putString("dis_id", "" + address.districtCode);

					intent.putExtras(b);
					// Request code 103 routes the editor's result to the list activity's
					// onActivityResult.
					activity.startActivityForResult(intent, 103);
				}
			}
		});
		return convertView;
	}

	public int getViewTypeCount() {
		// A list view needs at least one view type, so an empty or null list reports 1.
		return (addresses != null && addresses.size() > 0) ? addresses.size() : 1;
	}

	class AddressViewHolder {
		private LinearLayout itemLayout;
		private TextView nameText;
		private TextView provinceText;
		private TextView cityText;
		private TextView countyText;
		private TextView detailText;
		private ImageView selectIcon;
	}

}
