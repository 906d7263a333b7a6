/*
 * Lays out a list of provinces as rows of three tappable cells and acts on each tap. A province
 * whose hasChildren flag is 1 opens a dialog that lists its cities through CityAdapter, passing
 * along the fromAddressSelect flag and the province's region id. Any other province is written
 * straight to the "address" preferences with city_id 0, and then MainActivity is started. Regions
 * are read by index from the shared provinces list at click time, so that list must not change
 * while rows are on screen.
 */
package com.telvevex.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvevex.R;
import com.telvevex.activity.MainActivity;
import com.telvevex.object.Region;

import java.util.ArrayList;
import java.util.List;

public class AreaAdapter extends BaseAdapter {

	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	protected Context context;
	public ArrayList<Region> provinces;
	/**
	 * Not read here; it is only passed on to each CityAdapter that a dialog creates.
	 */
	private boolean fromAddressSelect;
	
	public AreaAdapter(boolean fromAddressSelect,Context context, ArrayList<Region> provinces) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.provinces = provinces;
		this.fromAddressSelect=fromAddressSelect;
	}
	
	// each row shows up to three provinces
	@Override
	public int getCount() {
		// Row count is the ceiling of size/3. For example, 7 provinces give 7/3 = 2 rows plus one
		// for the remainder, so 3 rows; 6 give exactly 2; an empty list gives 0.
		return (provinces.size()%3>0)?provinces.size()/3+1:provinces.size()/3;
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
		
		// A new row view and holder are built on every call and convertView is ignored, so nothing
		// from an earlier row can carry over into this one.
		ProvinceViewHolder viewHolder = new ProvinceViewHolder();
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView=inflater.inflate(R.layout.select_address_item_layout, null);
		
		viewHolder.textOne=(TextView)convertView.findViewById(R.id.check_one);
		viewHolder.textTwo=(TextView)convertView.findViewById(R.id.check_two);
		viewHolder.textThree=(TextView)convertView.findViewById(R.id.check_three);
		
		
		// Number of cells left for this row, capped at 3. With 7 provinces, row 2 starts at index
		// 6 and gets 7 - 6 = 1 cell, so the sublist is [6, 7).
		int count = ((provinces.size()-position*3) >= 3)?3:(provinces.size()-position*3);
		List<Region> tempList = provinces.subList(position*3, position*3+count);
		
		if (tempList.size() > 0) {
			final Region first = tempList.get(0);
			viewHolder.textOne.setText(first.getName());
			viewHolder.textOne.setOnClickListener(new View.OnClickListener() {
				
						@Override
						public void onClick(View view) {
							
							Intent intent=new Intent(context,MainActivity.class);
							SharedPreferences.Editor editor=context.getSharedPreferences("address", Context.MODE_PRIVATE).edit();
							// position*3 is the same index as first, read again from the list when
							// the click happens.
							if(provinces.get(position*3).getHasChildren()==1){
								// the province has cities: let the user pick one in a dialog
								final AlertDialog dialog=new AlertDialog.Builder(context).create();
								// The dialog's window content is replaced by the city list layout.
								// Clearing FLAG_ALT_FOCUSABLE_IM lets that window take keyboard
								// input.
								dialog.show();
								
								Window window=dialog.getWindow();
								dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
								window.setContentView(R.layout.select_addr_item_layout);
								ListView list=(ListView) window.findViewById(R.id.addr_item_list);
								CityAdapter adapter=new CityAdapter(fromAddressSelect, context, provinces.get(position*3).getRegionId(), provinces.get(position*3).getChildren());
								list.setAdapter(adapter);
							}
							else{
								// A province with no cities is stored with city_id 0. commit()
								// writes synchronously before the activity starts, so MainActivity
								// reads the new values.
								editor.putInt("province_id", provinces.get(position*3).getRegionId());
								editor.putInt("city_id", 0);
								editor.putString("province_name", provinces.get(position*3).getName());
								editor.commit();
								// CLEAR_TOP removes any activities stacked above an existing
								// MainActivity.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
								context.startActivity(intent);
							}
						}
					});
			// The second and third cells repeat the first cell's behaviour at index offsets +1 and
			// +2, and each is made visible again explicitly.
			if (tempList.size() > 1) {
				viewHolder.textTwo.setVisibility(View.VISIBLE);
				final Region second = tempList.get(1);
				viewHolder.textTwo.setText(second.getName());
				viewHolder.textTwo.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								Intent intent=new Intent(context,MainActivity.class);
								SharedPreferences.Editor editor=context.getSharedPreferences("address", Context.MODE_PRIVATE).edit();
								if(provinces.get(position*3+1).getHasChildren()==1){
									final AlertDialog dialog=new AlertDialog.Builder(context).create();
									dialog.show();
									
									Window window=dialog.getWindow();
									dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
									window.setContentView(R.layout.select_addr_item_layout);
									ListView list=(ListView) window.findViewById(R.id.addr_item_list);
									CityAdapter adapter=new CityAdapter(fromAddressSelect, context, provinces.get(position*3+1).getRegionId(), provinces.get(position*3+1).getChildren());
									list.setAdapter(adapter);
								}
								else{
									editor.putInt("province_id", provinces.get(position*3+1).getRegionId());
									editor.putInt("city_id", 0);
									editor.putString("province_name", provinces.get(position*3+1).getName());
									editor.commit();
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
									context.startActivity(intent);
								}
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
									if(provinces.get(position*3+2).getHasChildren()==1){
										final AlertDialog dialog=new AlertDialog.Builder(context).create();
										dialog.show();
										
										Window window=dialog.getWindow();
										dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
										window.setContentView(R.layout.select_addr_item_layout);
										ListView list=(ListView) window.findViewById(R.id.addr_item_list);
										CityAdapter adapter=new CityAdapter(fromAddressSelect, context, provinces.get(position*3+2).getRegionId(), provinces.get(position*3+2).getChildren());
										list.setAdapter(adapter);
									}
									else{
										editor.putInt("province_id", provinces.get(position*3+2).getRegionId());
										editor.putInt("city_id", 0);
										editor.putString("province_name", provinces.get(position*3+2).getName());
										editor.commit();
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
										context.startActivity(intent);
									}
								}
							});
				} else {
					// INVISIBLE, rather than GONE, keeps the empty cell's space, so a short last
					// row stays aligned with the rows above it.
					viewHolder.textThree.setVisibility(View.INVISIBLE);
				}
				
			} else {
				viewHolder.textTwo.setVisibility(View.INVISIBLE);
				viewHolder.textThree.setVisibility(View.INVISIBLE);
			}	
		}
		return convertView;
	}
	
	
	/**
	 * Holds the three cell views of one row; a new one is built per call and never stored as a
	 * tag.
	 */
	private class ProvinceViewHolder {
		public TextView textOne;
		public TextView textTwo;
		public TextView textThree;
		 
	}

	/**
	 * Field initializers run before the constructor body no matter where they appear, so the
	 * constructor's assignment replaces this null.
	 */
	protected LayoutInflater inflater = null;

}
