/*
 * Lists order tracking notes as a timeline, with one content and time per row and the first row
 * marked differently. Each call inflates a fresh row and stores its child views in the public
 * fields, which therefore refer to the last row bound.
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
import com.telvevex.object.Note;

import java.util.List;

public class OrderCartAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private List<Note> items;
	
	public ImageView circleView;
	public ImageView lineView;
	public TextView contentText;
	public TextView timeText;
	public ImageView segmentView;
	
	public OrderCartAdapter(List<Note>plans,Context context){
		 items = plans;
		 inflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Fresh inflation means every row other than the first keeps the layout's default line,
		// segment and circle, because nothing here changes them.
		convertView = inflater.inflate(R.layout.order_goods_cart_list_layout, null);
		contentText  =  (TextView)convertView.findViewById(R.id.cart_context);
		timeText = (TextView)convertView.findViewById(R.id.cart_time);
		lineView = (ImageView)convertView.findViewById(R.id.line);
		circleView = (ImageView)convertView.findViewById(R.id.cart_circle);
	
		segmentView = (ImageView)convertView.findViewById(R.id.segmentation);
		// The note's content and time are set as given, with no formatting.
		Note note = items.get(position);
		contentText.setText(note.content);
		timeText.setText(note.time);
		// Position 0 hides its connecting line and segment and uses the red circle, marking the
		// top entry of the timeline.
		if(position == 0){
			lineView.setVisibility(View.INVISIBLE);
			segmentView.setVisibility(View.INVISIBLE);
			circleView.setImageResource(R.drawable.cart_circle_red);
		}
		return convertView;
	}

}
