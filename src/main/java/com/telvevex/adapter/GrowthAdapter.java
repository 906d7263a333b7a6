/*
 * Binds a list of GrowthRecord entries to rows and reuses recycled row views. A row view is
 * inflated once, its three TextViews are looked up and kept in a ViewHolder stored as the view's
 * tag, and later calls only rebind the text.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvevex.R;
import com.telvevex.object.GrowthRecord;

import java.util.List;

/**
 * One row per GrowthRecord entry, showing inTime, score and desc in the date, income and detail
 * fields.
 */
public class GrowthAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Public and the same list passed to the constructor; changes to it show up after
	 * notifyDataSetChanged.
	 */
	public List<GrowthRecord> growths;
	
	public GrowthAdapter(Context context,List<GrowthRecord> o) {
		super();
		this.context = context;
		this.growths = o;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return growths.size();
	}

	@Override
	public Object getItem(int position) {
		return growths.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it moves with an entry if the list is reordered.
		return position;
	}

	@Override
	public View getView(int i, View v, ViewGroup vg) {
		ViewHolder holder;
		// A null view means nothing can be recycled. Only then is the layout inflated and the
		// holder attached; otherwise the holder comes back from the tag.
		if(v==null){
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.growth__cell_layout, null);
			holder.dateText = (TextView) v.findViewById(R.id.growth_date);
			holder.incomeText = (TextView) v.findViewById(R.id.growth_income);
			holder.detailText = (TextView) v.findViewById(R.id.growth_detail);
			v.setTag(holder);
		}else{
			holder = (ViewHolder) v.getTag();
		}
		
		// All three fields are set on every call, so a recycled view never keeps text from the
		// record it showed before.
		holder.dateText.setText(growths.get(i).inTime);
		holder.incomeText.setText(growths.get(i).score);
		holder.detailText.setText(growths.get(i).desc);
		return v;
	}
	
	class ViewHolder {
		private TextView dateText;
		private TextView incomeText;
		private TextView detailText;
	}

}
