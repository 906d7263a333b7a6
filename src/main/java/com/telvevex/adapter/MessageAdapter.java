/*
 * Builds one row per UserMessage from the caller's list. getView reuses the rows the ListView
 * hands back: each row's four TextViews are found once and kept in a ViewHolder tag. Every call
 * refills the texts and the unread mark.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvevex.R;
import com.telvevex.object.UserMessage;

import java.util.List;

/**
 * One row per UserMessage: kind, text, time, and an "未读" mark while it is unread (status 0).
 */
public class MessageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The adapter keeps the caller's list, not a copy. Change it and then call
	 * notifyDataSetChanged.
	 */
	public List<UserMessage> messages;

	public MessageAdapter(Context context, List<UserMessage> messages) {
		this.messages = messages;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View v, ViewGroup vg) {
		ViewHolder holder;
		// A null v means there is no row to reuse. The holder is created only then and read back
		// from the tag afterwards.
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.message_cell_layout, null);
			holder.typeText = (TextView) v.findViewById(R.id.message_type);
			holder.descText = (TextView) v.findViewById(R.id.message_desc);
			holder.timeText = (TextView) v.findViewById(R.id.message_time);
			holder.unreadText = (TextView) v.findViewById(R.id.message_unread);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		UserMessage message = messages.get(i);
		holder.typeText.setText(message.msgType);
		holder.descText.setText(message.msgDesc);
		holder.timeText.setText(message.inTime);
		// Only status 0 shows the mark; any other value hides it.
		holder.unreadText.setVisibility(message.status == 0 ? View.VISIBLE : View.GONE);
		return v;
	}

	/**
	 * Holds the looked-up views so that a recycled row skips findViewById.
	 */
	class ViewHolder {
		private TextView typeText;
		private TextView descText;
		private TextView timeText;
		private TextView unreadText;
	}
}
