/*
 * Lays out a list of CommentTag objects as rows of up to three check boxes, and keeps each tag's
 * type field in step with its box: checked writes 1, unchecked writes 0. getCount turns the tag
 * count into a row count. getView takes the slice of tags for one row and binds one box per tag.
 * The box listeners write back into the same list object passed to the constructor, so the caller
 * reads the selections from that list.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvevex.R;
import com.telvevex.object.CommentTag;

import java.util.ArrayList;
import java.util.List;

public class CommentTagAdapter extends BaseAdapter{
    protected LayoutInflater inflater = null;
    /**
     * Public and replaced by the constructor argument, so the adapter and its caller share one
     * list; edits here change what the caller holds.
     */
    public ArrayList<CommentTag> objects = new ArrayList<CommentTag>();
    protected Context context;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    public CommentTagAdapter(Context context, ArrayList<CommentTag> objs) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.objects =  objs;
    }

    @Override
    public int getCount() {
    	// each row shows up to three tags
    	int partial = objects.size() % 3;
    	// Ceiling division: 7 tags give 7 % 3 = 1, so 7 / 3 + 1 = 3 rows; 6 tags give exactly 2;
    	// an empty list gives 0 rows.
    	return partial>0 ? objects.size() / 3 + 1 : objects.size() / 3;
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
        ViewHolder holder = new ViewHolder();
    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so each box starts
        // with no listener attached.
        convertView = inflater.inflate(R.layout.comment_call_layout, null);
        holder.checkOne = (CheckBox) convertView.findViewById(R.id.check_one);
        holder.checkTwo = (CheckBox) convertView.findViewById(R.id.check_two);
        holder.checkThree = (CheckBox) convertView.findViewById(R.id.check_three);
        int tagCount = objects.size();
        // left is the number of tags left from this row's first index, and count caps it at 3.
        // For example, with 7 tags, row 2 gives left = 7 - 6 = 1, so subList(6, 7).
        int left = tagCount - position*3;
        int count = left>=3? 3 : left;
        // subList is a view into objects from index position*3 up to position*3+count; for any row
        // below getCount its size is 1 to 3, and that size decides how many boxes get filled.
        List<CommentTag> listOfThree = objects.subList(position*3, count+position*3);
        if(listOfThree.size()>0){
        	CommentTag tagOne = listOfThree.get(0);
            holder.checkOne.setText(tagOne.name);
            // The checked state is set before the listener is attached, so showing the stored
            // state does not itself write back through a listener.
            holder.checkOne.setChecked(tagOne.type == 1);
            holder.checkOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						// Writes through objects by absolute index rather than through the
						// sublist, so the change lands on the shared tag; position is final so the
						// listener can capture it.
						objects.get(position*3).type = 1;
					}else{
						objects.get(position*3).type = 0;
					}
				}
			});
            if(listOfThree.size()>1){
            	holder.checkTwo.setVisibility(View.VISIBLE);
            	CommentTag tagTwo = listOfThree.get(1);
                holder.checkTwo.setText(tagTwo.name);
                holder.checkTwo.setChecked(tagTwo.type == 1);
                holder.checkTwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    				
    				@Override
    				public void onCheckedChanged(CompoundButton buttonView,
    						boolean isChecked) {
    					if(isChecked){
    						// Same write-back as the first box, offset by one within the row.
    						objects.get(position*3 + 1).type = 1;
    					}else{
    						objects.get(position*3 + 1).type = 0;
    					}
    				}
    			});
            	if(listOfThree.size()>2){
            		holder.checkThree.setVisibility(View.VISIBLE);
                	CommentTag tagThree = listOfThree.get(2);
                    holder.checkThree.setText(tagThree.name);
                    holder.checkThree.setChecked(tagThree.type == 1);
                    holder.checkThree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        				
        				@Override
        				public void onCheckedChanged(CompoundButton buttonView,
        						boolean isChecked) {
        					if(isChecked){
        						// Same write-back, offset by two; for row 1 this is index 5.
        						objects.get(position*3 + 2).type = 1;
        					}else{
        						objects.get(position*3 + 2).type = 0;
        					}
        				}
        			});
            	}else{
            		// INVISIBLE rather than GONE keeps the box's space, so a short last row keeps
            		// the same spacing as full rows.
            		holder.checkThree.setVisibility(View.INVISIBLE);
            	}
            	
            }else{
            	holder.checkTwo.setVisibility(View.INVISIBLE);
            	holder.checkThree.setVisibility(View.INVISIBLE);
            }
        }
       
        return convertView;
    }

    /**
     * Built fresh in every getView call and never stored as a view tag; it only groups the three
     * boxes while one row is bound.
     */
    private class ViewHolder{
    	public CheckBox checkOne;
    	public CheckBox checkTwo;
    	public CheckBox checkThree;
    }

}
