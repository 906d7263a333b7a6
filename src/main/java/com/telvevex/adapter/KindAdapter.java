/*
 * Shows catalog items three to a row, using the same row layout as the address pickers. When an
 * item is tapped, its id is passed to the activity's filterByBrand. Unlike the address adapters,
 * it writes no preferences and starts no activity.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvevex.R;
import com.telvevex.activity.ScoreProListActivity;
import com.telvevex.object.CatalogItem;

import java.util.ArrayList;
import java.util.List;

public class KindAdapter extends BaseAdapter {

	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	protected Context context;
	public ArrayList<CatalogItem> items;
	private ScoreProListActivity activity;
	
	public KindAdapter(ScoreProListActivity activity,Context context, ArrayList<CatalogItem> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.activity=activity;
	}
	
	// each row shows up to three items
	@Override
	public int getCount() {
		// Row count is the ceiling of size/3: 10 items give 3 full rows plus 1 for the remainder,
		// so 4 rows.
		return (items.size()%3>0)?items.size()/3+1:items.size()/3;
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
		
		// A fresh row and holder are built on every call; convertView is not reused.
		ScoreProViewHolder viewHolder = new ScoreProViewHolder();
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView=inflater.inflate(R.layout.select_address_item_layout, null);
		
		viewHolder.textOne=(TextView)convertView.findViewById(R.id.check_one);
		viewHolder.textTwo=(TextView)convertView.findViewById(R.id.check_two);
		viewHolder.textThree=(TextView)convertView.findViewById(R.id.check_three);
		
		// With 10 items, row 3 starts at index 9 and gets 10 - 9 = 1 cell.
		int count = ((items.size()-position*3) >= 3)?3:(items.size()-position*3);
		List<CatalogItem> tempList = items.subList(position*3, position*3+count);
		
		if (tempList.size() > 0) {
			final CatalogItem first = tempList.get(0);
			viewHolder.textOne.setText(first.name);
			// Each listener captures its own CatalogItem, so the id it sends is fixed when the row
			// is built rather than looked up by index at click time.
			viewHolder.textOne.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					activity.filterByBrand(first.id);			
							
				}
			});
			if (tempList.size() > 1) {
				viewHolder.textTwo.setVisibility(View.VISIBLE);
				final CatalogItem second = tempList.get(1);
				viewHolder.textTwo.setText(second.name);
				viewHolder.textTwo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.filterByBrand(second.id);		
					}
				});
				
				if (tempList.size() > 2) {
					viewHolder.textThree.setVisibility(View.VISIBLE);
					final CatalogItem third = tempList.get(2);
					viewHolder.textThree.setText(third.name);
					viewHolder.textThree.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.filterByBrand(third.id);				
						}
					});
				} else {
					// INVISIBLE keeps the cell's space, so a partial last row stays aligned.
					viewHolder.textThree.setVisibility(View.INVISIBLE);
				}
				
			} else {
				viewHolder.textTwo.setVisibility(View.INVISIBLE);
				viewHolder.textThree.setVisibility(View.INVISIBLE);
			}	
		}
		return convertView;
	}
	
	private class ScoreProViewHolder {
		public TextView textOne;
		public TextView textTwo;
		public TextView textThree;
	}

	/**
	 * Set by the constructor, whose body runs after this initializer.
	 */
	protected LayoutInflater inflater = null;

}
