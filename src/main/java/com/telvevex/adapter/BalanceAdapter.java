/*
 * Shows a list of balance records, one row per UserInfo, with its inTime, amount and orderSn in
 * three text views.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvevex.R;
import com.telvevex.object.UserInfo;

import java.util.ArrayList;

public class BalanceAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<UserInfo> items;
	private LayoutInflater inflater;

	public BalanceAdapter(Context context, ArrayList<UserInfo> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		BalanceViewHolder holder = null;
		// Rows are inflated once and then reused. The holder stored as the view's tag keeps the
		// three view lookups, so a recycled view only needs its text replaced.
		if (convertView == null) {
			holder = new BalanceViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.balance_item_layout, null);
			holder.timeText = (TextView) convertView.findViewById(R.id.balance_time);
			holder.incomeText = (TextView) convertView.findViewById(R.id.balance_income);
			holder.detailText = (TextView) convertView.findViewById(R.id.balance_detail);
			convertView.setTag(holder);
		} else {
			holder = (BalanceViewHolder) convertView.getTag();
		}

		// All three texts are rewritten on every call, so a recycled row never shows an earlier
		// record's values.
		holder.timeText.setText(items.get(position).inTime);
		holder.incomeText.setText(items.get(position).amount);
		holder.detailText.setText(items.get(position).orderSn);

		return convertView;
	}

	class BalanceViewHolder {
		private TextView timeText;
		private TextView incomeText;
		private TextView detailText;
	}

}
