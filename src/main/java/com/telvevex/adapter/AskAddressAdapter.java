/*
 * Shows one region name per row and reports a tap to AskAddressActivity. The addressType set at
 * construction decides whether the province, city or district callback is called.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvevex.R;
import com.telvevex.activity.AskAddressActivity;
import com.telvevex.object.Region;

import java.util.List;

public class AskAddressAdapter extends BaseAdapter {
	
	private Context context;
	private int addressType;

	private AskAddressActivity activity;
	private List<Region> addressList;

	/**
	 * addressType 1 means province and 2 means city; any other value is treated as district.
	 */
	public AskAddressAdapter(int addressType ,AskAddressActivity activity,Context context, List<Region> addressList) {
		this.context = context;
		this.addressList = addressList;
		this.activity = activity;
		this.addressType=addressType;
	}

	@Override
	public int getCount() {
		return addressList.size();
	}

	@Override
	public Object getItem(int position) {
		return addressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final AskAddressViewHolder holder;
		// Rows are recycled: a new view stores its holder as the tag, and a reused view gets the
		// holder back, so the name view is looked up only once per view.
		if(convertView==null){
			holder=new AskAddressViewHolder();
			convertView= LayoutInflater.from(context).inflate(R.layout.address_item, null);
			holder.nameView=(TextView) convertView.findViewById(R.id.address_name);
			convertView.setTag(holder);
		}
		else{
			holder=(AskAddressViewHolder) convertView.getTag();
		}
		
		final Region region=addressList.get(position);
		holder.nameView.setText(region.getName());
		
		// The listener is set again on every bind, so a recycled view reports the region it now
		// shows, not the one it was built for. The name passed is the displayed text, which is
		// region.getName().
		holder.nameView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(addressType==1){
					activity.onProvinceSelected(holder.nameView.getText().toString(),region.getRegionId());
				}
				else if(addressType==2){
					activity.onCitySelected(holder.nameView.getText().toString(),region.getRegionId());
				}
				else{
					activity.onDistrictSelected(holder.nameView.getText().toString(), region.getRegionId());
				}
			}
		});
		
		return convertView;
	}

	private class AskAddressViewHolder{
		private TextView nameView;
	}
}
