/*
 * Builds one row per PoiItem from the caller's list: getTitle goes in the title view and
 * getSnippet in the address view. Positions match the list, so the screen can look a tapped row up
 * in it.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.telvevex.R;

import java.util.List;

/**
 * Places found near the map's centre: each row shows the place's name and address. The screen
 * handles the clicks.
 */
public class PoiSearchAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<PoiItem> items;

	public PoiSearchAdapter(Context context, List<PoiItem> items) {
		this.items = items;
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
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused, and both views are looked up again on each call.
		if (view == null) {
			view = inflater.inflate(R.layout.poi_cell, null);
		}
		((TextView) view.findViewById(R.id.poi_title)).setText(items.get(position).getTitle());
		((TextView) view.findViewById(R.id.poi_snippet)).setText(items.get(position).getSnippet());
		return view;
	}
}
