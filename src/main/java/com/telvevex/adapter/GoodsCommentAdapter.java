/*
 * Lists the goods of a comment screen, one row each with name and image, and drives the owning
 * TakeCommentActivity from inside getView. The row at commentingPosition asks the activity to show
 * its comment form. If that goods already has a comment (commentType 1), the row also passes the
 * saved note, tags and star to showResult. Tapping any row calls selectGoods with that row's
 * position.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvevex.BuyerApp;
import com.telvevex.R;
import com.telvevex.activity.TakeCommentActivity;
import com.telvevex.object.GoodsItem;

import java.util.ArrayList;

public class GoodsCommentAdapter extends BaseAdapter{
	private Context context;
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	private ArrayList<GoodsItem> comments;
	private TakeCommentActivity activity;
	/**
	 * Index of the row being commented on; it is set only in the constructor, so choosing another
	 * row needs a new adapter.
	 */
	private int commentingPosition;
	public GoodsCommentAdapter(Context context, TakeCommentActivity activity, ArrayList<GoodsItem> comments, int position){
		this.context = context;
		this.comments = comments;
		this.activity = activity;
		this.commentingPosition = position;
	}
	public final class ViewHolder{
		private ImageView image;
		private TextView btnText;
		private TextView nameText;
		private LinearLayout commentLayout;
	}
	
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int i) {
		return comments.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewgroup) {
		final ViewHolder holder = new ViewHolder();
		view = LayoutInflater.from(context).inflate(R.layout.comment_cell, null);
		holder.nameText = (TextView) view.findViewById(R.id.name);
		holder.btnText = (TextView) view.findViewById(R.id.btn_text);
		holder.image = (ImageView) view.findViewById(R.id.img);
		holder.commentLayout = (LinearLayout) view.findViewById(R.id.comment_layout);
		holder.nameText.setText(comments.get(position).goodsName);
		// The image URL is the string from Query.root joined directly with the item's goodsImg.
		imageLoader.displayImage(
				com.ZalteZa.model.Query.root(context)+comments.get(position).goodsImg, holder.image,
				BuyerApp.exactlyScaleOptions);
		
		final Resources resources = activity.getBaseContext().getResources();
		// These activity calls run each time the list binds this row, not once. showCommentForm is
		// called before showResult for the same row.
		if(this.commentingPosition == position){
			holder.btnText.setText("正在评价此商品");
			activity.showCommentForm();
		}
		// commentType 1 marks a finished comment: the label turns grey and reads as done. For the
		// selected row, its saved note, tags and star go to showResult.
		if(comments.get(position).commentType == 1){
			ColorStateList color = resources.getColorStateList(R.color.gray); 
			holder.btnText.setTextColor(color);
			holder.btnText.setText("评价完成");
			
			if(this.commentingPosition == position){
				activity.showResult(comments.get(position).commNote, comments.get(position).commTags, comments.get(position).commStar);
			}
			
			holder.commentLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v2) {
					activity.selectGoods(position);
				}
			});
		}
		
		// This listener is attached to every row whatever its commentType, so any row can be
		// selected again.
		holder.commentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v2) {
				activity.selectGoods(position);
			}
		});
		
		
        return view;
	}

	
    

}
