/*
 * Builds one row per Comment from the list it is given, and keeps the list object itself. getView
 * reuses the rows the ListView hands back: each row's TextViews are found once and kept in a
 * CommentViewHolder stored as the view's tag. Every call then fills the five fields from the
 * comment at that position.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvevex.R;
import com.telvevex.object.Comment;

import java.util.ArrayList;

/**
 * The reviews of a goods: user name, stars, text, date and tags.
 */
public class CommentListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The adapter keeps the caller's list, not a copy. The caller may change it and then call
	 * notifyDataSetChanged.
	 */
	public ArrayList<Comment> comments;

	public CommentListAdapter(Context context, ArrayList<Comment> comments) {
		this.inflater = LayoutInflater.from(context);
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the looked-up views so that a recycled row skips findViewById.
	 */
	class CommentViewHolder {
		TextView nameText;
		TextView starText;
		TextView contentText;
		TextView timeText;
		TextView tagText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder;
		// A null convertView means no row can be reused yet. A new row is inflated and its holder
		// attached as the tag, and later calls read the tag back.
		if (convertView == null) {
			holder = new CommentViewHolder();
			convertView = inflater.inflate(R.layout.comment_list_cell, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.comment_user);
			holder.starText = (TextView) convertView.findViewById(R.id.comment_star);
			holder.contentText = (TextView) convertView.findViewById(R.id.comment_content);
			holder.timeText = (TextView) convertView.findViewById(R.id.comment_time);
			holder.tagText = (TextView) convertView.findViewById(R.id.comment_tags);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		Comment comment = comments.get(position);
		holder.nameText.setText(comment.username);
		// e.g. 4 stars: "★★★★☆"
		StringBuilder stars = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			// A star value of 5 or more gives five filled stars; 0 or less gives five empty ones.
			stars.append(i < comment.star ? "★" : "☆");
		}
		holder.starText.setText(stars.toString());
		holder.contentText.setText(comment.content);
		holder.timeText.setText(comment.inTime);
		StringBuilder tags = new StringBuilder();
		// The tag names are joined with two spaces, and trim drops the trailing pair. For tags
		// "好评" and "快" the line reads "好评  快".
		for (int i = 0; i < comment.tags.size(); i++) {
			tags.append(comment.tags.get(i).name).append("  ");
		}
		holder.tagText.setText(tags.toString().trim());
		// With no tags the line is hidden, so the row leaves no empty gap.
		holder.tagText.setVisibility(comment.tags.size() > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
