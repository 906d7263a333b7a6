/*
 * Shows items of type b as a grid of labels whose look depends on item.b(), and forwards label
 * taps to a registered ItemClickListener. A value of "0" gets shape2 with white text, "1" gets
 * shape1 with black, and "2" gets shape1 with grey. Any other value keeps the layout's defaults.
 * Taps on a "2" item are not forwarded.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZalteZa.Utils.b;
import com.telvevex.R;

import java.util.List;

public class SkuGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<b> items;

	public SkuGridAdapter(List<b> items, Context context) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	public ItemClickListener listener;

	public void setOnItemClickListener(ItemClickListener listener) {
		this.listener = listener;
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
	public View getView(final int position, View view, ViewGroup parent) {
		// 自定义视图
		GridViewHolder holder = new GridViewHolder();
		// A fresh view is inflated on every call and the passed-in view is ignored, so the tag set
		// below is never read back here.
		view = inflater.inflate(R.layout.gridview_item, null);
		holder.label = (TextView) view.findViewById(R.id.ItemText);
		holder.container = (LinearLayout) view.findViewById(R.id.layout);
		view.setTag(holder);
		final b item = items.get(position);
		// A switch on a String, so the state must be non-null.
		switch (item.b()) {
		case "0":
			holder.container.setBackgroundResource(R.xml.shape2);
			holder.label.setTextColor(Color.WHITE);
			break;
		case "1":
			holder.container.setBackgroundResource(R.xml.shape1);
			holder.label.setTextColor(Color.BLACK);
			break;
		case "2":
			holder.container.setBackgroundResource(R.xml.shape1);
			holder.label.setTextColor(Color.parseColor("#999999"));
			break;
		default:
			break;
		}
		holder.label.setText(item.a());

		// Each new view gets its own listener bound to this item and position.
		holder.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 将标签点击的回调转移给具体的控制类
				if (listener != null && !item.b().equals("2")) {
					listener.onItemClick(item, position);
				}
			}
		});
		return view;
	}

	public final class GridViewHolder {
		public TextView label;
		public LinearLayout container;
	}

	public interface ItemClickListener {
		public void onItemClick(b item, int position);
	}
}
