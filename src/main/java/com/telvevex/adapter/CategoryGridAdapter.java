/*
 * Lays out catalog items three per row: getCount reports rows rather than items, and getView takes
 * the slice for its row from the shared items list. Each filled cell shows a name and, when
 * tapped, opens the product list for that item's id under the "category_id" extra. Rows are
 * inflated fresh on every call, and getItem and getItemId return no per-row data.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvevex.R;
import com.telvevex.activity.ProductListActivity;
import com.telvevex.fragment.CategoryFragment;
import com.telvevex.object.CatalogItem;

import java.util.ArrayList;
import java.util.List;

public class CategoryGridAdapter extends BaseAdapter{
	
	protected LayoutInflater inflater = null;
	protected Context context;
	public ArrayList<CatalogItem> items;
	protected CategoryFragment fragment;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public CategoryGridAdapter(Context context,CategoryFragment fg, ArrayList<CatalogItem> items){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.fragment = fg;
	}

	@Override
	public int getCount() {
		// Ceiling division by three: 7 items give 2 + 1 = 3 rows, 6 items give 2, and 0 give 0.
		return items.size() % 3 >0 ? items.size() / 3 + 1 : items.size() / 3;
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

		// A new row is built on every call and convertView is not reused.
		CategoryGridViewHolder holder = new CategoryGridViewHolder();  
      	LayoutInflater l = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    	convertView=l.inflate(R.layout.cate_child_layout, null);  
    	holder.firstText = (TextView) convertView.findViewById(R.id.check_one);
    	holder.secondText = (TextView) convertView.findViewById(R.id.check_two);
    	holder.thirdText = (TextView) convertView.findViewById(R.id.check_three);

    	// This is the number of items left from this row's start, capped at 3. With 7 items, row 2
    	// has 7 - 6 = 1 left, so the slice covers index 6 only, while rows 0 and 1 get three each.
    	int lastIndex = items.size() - (position*3);
    	if(lastIndex >= 3){
    		lastIndex = 3;
    	}
    	List<CatalogItem> rowItems = items.subList(position*3,
    			 position*3+lastIndex);
    	// For rows within getCount, each slice holds one to three items, so the first cell is
    	// always filled.
    	if(rowItems.size() >0){
    		CatalogItem text = rowItems.get(0);
    		holder.firstText.setText(text.name);
    		holder.firstText.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
			        Intent intent = new Intent(context,ProductListActivity.class);
			        // The id is read from items at click time by index position*3, not from the
			        // slice.
			        intent.putExtra("category_id",  items.get(position*3).id);
			        context.startActivity(intent);              
				}
    		});
    		if(rowItems.size() >1){
    			holder.secondText.setVisibility(View.VISIBLE);
        		text = rowItems.get(1);
        		holder.secondText.setText(text.name);
        		holder.secondText.setOnClickListener(new View.OnClickListener(){
    				@Override
    				public void onClick(View v) {
    				        Intent intent = new Intent(context,ProductListActivity.class);
    				        intent.putExtra("category_id",  items.get(position*3+1).id);
    				        context.startActivity(intent);              
    				}
        		});
        		// A third cell needs a slice of three; with one or two items the missing cells
        		// turn INVISIBLE rather than GONE, so they keep their space and the filled cells
        		// stay in their columns.
        		if(rowItems.size() >2){
        			holder.thirdText.setVisibility(View.VISIBLE);
            		text = rowItems.get(2);
            		holder.thirdText.setText(text.name);
            		holder.thirdText.setOnClickListener(new View.OnClickListener(){
        				@Override
        				public void onClick(View v) {
        				        Intent intent = new Intent(context,ProductListActivity.class);
        				        intent.putExtra("category_id",  items.get(position*3+2).id);
        				        context.startActivity(intent);              
        				}
            		});
        		}else{
        			holder.thirdText.setVisibility(View.INVISIBLE);
        		}
    		}else{
    			holder.secondText.setVisibility(View.INVISIBLE);
    			holder.thirdText.setVisibility(View.INVISIBLE);
    		}

    	}
    	
    	
		return convertView;
	}

	
	private class CategoryGridViewHolder {
		public TextView firstText;
		public TextView secondText;
		public TextView thirdText;
	}
}
