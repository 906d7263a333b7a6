/*
 * Lays out one province's cities in rows of three tappable cells, using the same grid as the
 * province list. A tap stores the choice in the "address" preferences and then starts
 * MainActivity. The province id comes from the constructor, and each city id is read from the
 * cities list at click time.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvevex.R;
import com.telvevex.activity.MainActivity;
import com.telvevex.object.Region;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter {

	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	protected Context context;
	public ArrayList<Region> cities;
	/**
	 * Region id of the parent province; it is written as province_id for whichever city is tapped.
	 */
	private int provinceId;
	private boolean fromAddressSelect;
	
	public CityAdapter(boolean fromAddressSelect,Context context,int provinceId, ArrayList<Region> cities) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.cities = cities;
		this.fromAddressSelect=fromAddressSelect;
		this.provinceId=provinceId;
	}
	
	// each row shows up to three cities
	@Override
	public int getCount() {
		// Row count is the ceiling of size/3, so 4 cities give 2 rows, the second holding one
		// city.
		return (cities.size()%3>0)?cities.size()/3+1:cities.size()/3;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Each call inflates a fresh row and ignores convertView.
		CityViewHolder viewHolder = new CityViewHolder();
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView=inflater.inflate(R.layout.select_address_item_layout, null);
		
		viewHolder.textOne=(TextView)convertView.findViewById(R.id.check_one);
		viewHolder.textTwo=(TextView)convertView.findViewById(R.id.check_two);
		viewHolder.textThree=(TextView)convertView.findViewById(R.id.check_three);
		
		
		// For 4 cities, row 1 starts at index 3 and gets 4 - 3 = 1 cell, so the sublist is [3, 4)
		// and cells two and three are hidden.
		int count = ((cities.size()-position*3) >= 3)?3:(cities.size()-position*3);
		List<Region> tempList = cities.subList(position*3, position*3+count);
		
		if (tempList.size() > 0) {
			final Region first = tempList.get(0);
			viewHolder.textOne.setText(first.getName());
			viewHolder.textOne.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							Intent intent=new Intent(context,MainActivity.class);
							SharedPreferences.Editor editor=context.getSharedPreferences("address", Context.MODE_PRIVATE).edit();
							// The "province_name" key receives the tapped city's name, not the
							// province's. commit() writes synchronously before MainActivity is
							// started.
							editor.putInt("province_id", provinceId);
							editor.putInt("city_id", cities.get(position*3).getRegionId());
							editor.putString("province_name", cities.get(position*3).getName());
							editor.commit();
							// CLEAR_TOP removes any activities above an existing MainActivity in
							// the stack.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							context.startActivity(intent);
						}
					});
			// Cells two and three repeat this at index offsets +1 and +2.
			if (tempList.size() > 1) {
				viewHolder.textTwo.setVisibility(View.VISIBLE);
				final Region second = tempList.get(1);
				viewHolder.textTwo.setText(second.getName());
				viewHolder.textTwo.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								Intent intent=new Intent(context,MainActivity.class);
								SharedPreferences.Editor editor=context.getSharedPreferences("address", Context.MODE_PRIVATE).edit();
								editor.putInt("province_id", provinceId);
								editor.putInt("city_id", cities.get(position*3+1).getRegionId());
								editor.putString("province_name", cities.get(position*3+1).getName());
								editor.commit();
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
								context.startActivity(intent);
							}
						});
				
				if (tempList.size() > 2) {
					viewHolder.textThree.setVisibility(View.VISIBLE);
					final Region third = tempList.get(2);
					viewHolder.textThree.setText(third.getName());
					viewHolder.textThree.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View view) {
									Intent intent=new Intent(context,MainActivity.class);
									SharedPreferences.Editor editor=context.getSharedPreferences("address", Context.MODE_PRIVATE).edit();
									editor.putInt("province_id", provinceId);
									editor.putInt("city_id", cities.get(position*3+2).getRegionId());
									editor.putString("province_name", cities.get(position*3+2).getName());
									editor.commit();
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
									context.startActivity(intent);
								}
							});
				} else {
					viewHolder.textThree.setVisibility(View.INVISIBLE);
				}
				
			} else {
				// INVISIBLE keeps the empty cells' space, so the last row lines up with the
				// others.
				viewHolder.textTwo.setVisibility(View.INVISIBLE);
				viewHolder.textThree.setVisibility(View.INVISIBLE);
			}	
		}
		return convertView;
	}
	/**
	 * Holds the three cell views of one row for the length of a single getView call.
	 */
	private class CityViewHolder {
		public TextView textOne;
		public TextView textTwo;
		public TextView textThree;
	}
	
	/**
	 * Set by the constructor, whose body runs after this initializer even though the field is
	 * declared last.
	 */
	protected LayoutInflater inflater = null;

}
