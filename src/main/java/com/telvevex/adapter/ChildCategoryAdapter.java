/*
 * Shows second-level catalog entries, each as a titled row that embeds a CategoryGridAdapter over
 * that entry's children, three names per line. Tapping the row's child_cate_layout opens the
 * product list for the entry itself, while taps on the grid names open their own categories. A
 * null items list counts as empty.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvevex.R;
import com.telvevex.activity.ProductListActivity;
import com.telvevex.fragment.CategoryFragment;
import com.telvevex.object.CatalogItem;

import java.util.ArrayList;

public class ChildCategoryAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private Context context;
	
	private CategoryFragment categoryFragment;
	public ArrayList<CatalogItem> items;
	private int selectedIndex = -1;
	
	
	public ChildCategoryAdapter(Context context,ArrayList<CatalogItem> items){
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.items = items;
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
	
	class ChildCategoryViewHolder{
		TextView titleText;
		ListView childList;
		LinearLayout childLayout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 // Every call inflates a new row and creates a new grid adapter; convertView is not
		 // reused, so each bind starts from fresh child views.
		 ChildCategoryViewHolder holder = new ChildCategoryViewHolder();  
    	  convertView = inflater.inflate(R.layout.adapter_child_cate_list_layout, null);
    	  holder.titleText = (TextView)convertView.findViewById(R.id.adapter_kind_text);
    	  holder.childList = (ListView)convertView.findViewById(R.id.child_list);
    	  holder.childLayout = (LinearLayout)convertView.findViewById(R.id.child_cate_layout);
    	  // CategoryGridAdapter calls size() on this children list in getCount, so each entry
    	  // needs a non-null children list.
    	  CategoryGridAdapter categoryGridAdapter = new  CategoryGridAdapter(context,categoryFragment,items.get(position).children);
    	  holder.childList.setAdapter(categoryGridAdapter);
    	  convertView.setTag(holder);
    	  holder.titleText.setText(items.get(position).name);
    	  holder.childLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ProductListActivity.class);
				// The listener captures the final position and reads the id from items when the
				// click happens.
				intent.putExtra("category_id", items.get(position).id);
				context.startActivity(intent);
			}
    	  });
		return convertView;
	}

}
