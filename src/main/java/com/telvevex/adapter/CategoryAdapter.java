/*
 * Lists top-level catalog entries by name and highlights one selected row with the
 * definedgainsboro color, leaving the others white. The count, item and id methods treat a null
 * item list as empty.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvevex.R;
import com.telvevex.object.CatalogItem;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	public ArrayList<CatalogItem> items;
	private Context context;
	
	/**
	 * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = 0;
	
	public CategoryAdapter(Context context, ArrayList<CatalogItem> items){
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.context = context;
	}
	
	/**
	 * Only stores the index; the caller must refresh the list, for example with
	 * notifyDataSetChanged, for the highlight to move.
	 */
	public void setSelectedPosition(int position){
		selectedPosition = position;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items == null ? -1 : position;
	}
	
	class CategoryViewHolder{
		TextView textView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 CategoryViewHolder holder;
        if (convertView == null) {
        	  holder = new CategoryViewHolder();  
        	  convertView = inflater.inflate(R.layout.adapter_cate_list_layout, null);
        	  holder.textView = (TextView)convertView.findViewById(R.id.adapter_kind_text);
        	  convertView.setTag(holder);
         }else{  
        	holder = (CategoryViewHolder)convertView.getTag();       
         } 
         // Both branches set a color, so a recycled row never keeps the highlight from its earlier
         // position.
         if(position != selectedPosition){
        	 convertView.setBackgroundColor(Color.WHITE);
         }else{
        	 convertView.setBackgroundColor(context.getResources().getColor(R.color.definedgainsboro));
         }
		holder.textView.setText(items.get(position).name);
		return convertView;
	}

}
