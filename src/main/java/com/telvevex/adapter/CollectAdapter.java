/*
 * Shows collected goods two per row, pairing items 2n and 2n+1 into the left and right halves of
 * one recycled row. Mode 1 lets each half open its product detail; mode 2 disables the halves and
 * shows remove buttons. A tap on a remove button builds a Message with what 1, the item's recordId
 * in arg1 and its list index in arg2, and passes it straight to the public handler, which the
 * owner must set before any remove button is tapped.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telvevex.BuyerApp;
import com.telvevex.R;
import com.telvevex.activity.ProductDetailActivity;
import com.telvevex.object.GoodsSummary;

import java.util.ArrayList;
import java.util.List;

public class CollectAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	
	private ArrayList<String> pendingKeys = new ArrayList<String>();
	private SharedPreferences prefs ;
	private SharedPreferences.Editor prefsEditor;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Read on every bind; getCount and getView index into it in pairs.
	 */
	public List<GoodsSummary> items;
	// 1: items open on click; 2: remove buttons are shown instead
	public int mode;
	private Context context;
	/**
	 * Messages are delivered by a direct handleMessage call, not posted, so the owner's code runs
	 * at once on the thread handling the click.
	 */
	public Handler handler;
	public CollectAdapter(Context context,List<GoodsSummary> items,int mode){
		this.context = context;
		this.items = items;
		this.mode = mode;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// Ceiling division by two: 5 items give 3 rows, the last of which has only a left half,
		// and 4 items give 2.
		return items.size() % 2 > 0 ? items.size() / 2 + 1: items.size() / 2;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class CollectViewHolder{
		private LinearLayout leftLayout;
		private FrameLayout leftFrame;
		private ImageView leftImage;
		private TextView leftName;
		private TextView leftPrice;
		private TextView leftTag;
		private TextView rightTag;
		private ImageView leftRemove;
		private LinearLayout rightLayout;
		private FrameLayout rightFrame;
		private ImageView rightImage;
		private TextView rightName;
		private TextView rightPrice;
		private ImageView rightRemove;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CollectViewHolder holder;
		// Only a null convertView inflates a new row; recycled rows get their holder back through
		// getTag. Because of that, each bind below resets visibility, enabled state, tags and
		// listeners for the halves it fills.
		if (convertView == null) {
			 holder = new CollectViewHolder();
			 convertView = inflater.inflate(R.layout.collect_cell, null);
			 holder.leftLayout = (LinearLayout)convertView.findViewById(R.id.collect_item_layout1);
			 holder.leftFrame = (FrameLayout) convertView.findViewById(R.id.collect_item_frame1);
			 holder.leftImage = (ImageView)convertView.findViewById(R.id.collect_item_image1);
			 holder.leftName = (TextView)convertView.findViewById(R.id.collect_item_text1);
			 holder.leftPrice = (TextView)convertView.findViewById(R.id.collect_item_price1);
			 holder.leftTag = (TextView) convertView.findViewById(R.id.seller_goodtype1);
			 holder.leftRemove = (ImageView)convertView.findViewById(R.id.collect_item_remove1);
			 holder.rightLayout = (LinearLayout)convertView.findViewById(R.id.collect_item_layout2);
			 holder.rightFrame = (FrameLayout) convertView.findViewById(R.id.collect_item_frame2);
			 holder.rightImage = (ImageView)convertView.findViewById(R.id.collect_item_image2);
			 holder.rightName = (TextView)convertView.findViewById(R.id.collect_item_text2);
			 holder.rightPrice = (TextView)convertView.findViewById(R.id.collect_item_price2);
			 holder.rightTag = (TextView) convertView.findViewById(R.id.seller_goodtype2);
			 holder.rightRemove = (ImageView)convertView.findViewById(R.id.collect_item_remove2);
			 convertView.setTag(holder); 
		}else{
        	holder = (CollectViewHolder)convertView.getTag();       
        }
		
		prefs = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		prefs.getString("imageType", "mind");
				
		// Row n has a right item only when index 2n+1 exists. With 5 items, rows 0 and 1 are full,
		// and row 2 goes to the else branch with item 4 alone.
		if(position * 2 + 1 < items.size()){
			final GoodsSummary leftItem =items.get(position*2);
			final GoodsSummary rightItem =items.get(position*2+1);
			holder.rightLayout.setVisibility(View.VISIBLE);
			// Only modes 1 and 2 set the enabled state and the remove buttons; any other value
			// leaves them as the recycled row had them.
			if(mode == 1){
				holder.leftLayout.setEnabled(true);
				holder.rightLayout.setEnabled(true);
				holder.leftRemove.setVisibility(View.GONE);
				holder.rightRemove.setVisibility(View.GONE);
			}else if(mode == 2){
				holder.leftLayout.setEnabled(false);
				holder.rightLayout.setEnabled(false);
				holder.leftRemove.setVisibility(View.VISIBLE);
				holder.rightRemove.setVisibility(View.VISIBLE);
			}
			holder.leftName.setText(leftItem.goodsName);
			holder.rightName.setText(rightItem.goodsName);
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			// The left image URL is the string from Query.root(context) followed by goodsImg.
			imageLoader.displayImage(com.ZalteZa.model.Query.root(context)+leftItem.goodsImg, holder.leftImage,
						BuyerApp.displayOptions);
			// A right item without an image gets the empty-image picture in place of a recycled one.
			if(rightItem.goodsImg != null){
				imageLoader.displayImage(com.ZalteZa.model.Query.root(context)+rightItem.goodsImg, holder.rightImage,
						BuyerApp.displayOptions);
			}else{
				imageLoader.displayImage(null, holder.rightImage, BuyerApp.displayOptions);
			}

			holder.leftPrice.setText(leftItem.summary);

			holder.rightPrice.setText(rightItem.summary);

			holder.leftRemove.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Message msg1 = new Message();
					msg1.what = 1;
					// recordId is parsed with Integer.valueOf, so a non-numeric id throws
					// NumberFormatException at click time. arg2 is the left item's index 2n; for
					// example, row 2 gives 4.
					msg1.arg1 = Integer.valueOf(leftItem.recordId);
					msg1.arg2 = position * 2;
					handler.handleMessage(msg1);
				}
			});
			holder.rightRemove.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Message msg1 = new Message();
					msg1.what = 1;
					msg1.arg1 = Integer.valueOf(rightItem.recordId);
					// arg2 is the right item's index 2n+1; for example, row 2 gives 5.
					msg1.arg2 = position * 2 + 1;
					handler.handleMessage(msg1);
				}
			});
			// goodsType 1 and goodsType 2 each show their own short tag text, and any other type
			// hides the tag with GONE.
			if(leftItem.goodsType ==1){
				holder.leftTag.setText("团");
				holder.leftTag.setVisibility(View.VISIBLE);
			}else if(leftItem.goodsType ==2){
				holder.leftTag.setText("秒");
				holder.leftTag.setVisibility(View.VISIBLE);
			}else{
				holder.leftTag.setVisibility(View.GONE);
			}
			if(rightItem.goodsType ==1){
				holder.rightTag.setText("团");
				holder.rightTag.setVisibility(View.VISIBLE);
			}else if(rightItem.goodsType ==2){
				holder.rightTag.setText("秒");
				holder.rightTag.setVisibility(View.VISIBLE);
			}else{
				holder.rightTag.setVisibility(View.GONE);
			}
			// Listeners are set in both modes, but in mode 2 the layout is disabled and does not
			// deliver clicks, which leaves the remove buttons as the active controls.
			holder.leftLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(context,ProductDetailActivity.class);
					intent.putExtra("good_id", leftItem.goodsId);
					context.startActivity(intent);				
				}
				
			});
			holder.rightLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(context,ProductDetailActivity.class);
					intent.putExtra("good_id", rightItem.goodsId);
					context.startActivity(intent);	
					
				}
				
			});
		}else{
			// This is the last row of an odd-length list: only the left half is bound, and the
			// right half turns INVISIBLE so the left keeps its width.
			final GoodsSummary item = items.get(position * 2);
			holder.rightLayout.setVisibility(View.INVISIBLE);
			if(mode == 1){
				holder.leftLayout.setEnabled(true);
				holder.leftRemove.setVisibility(View.GONE);
			}else if(mode == 2){
				holder.leftLayout.setEnabled(false);
				holder.leftRemove.setVisibility(View.VISIBLE);
			}
			if(item.goodsType ==1){
				holder.leftTag.setText("团");
				holder.leftTag.setVisibility(View.VISIBLE);
			}else if(item.goodsType ==2){
				holder.leftTag.setText("秒");
				holder.leftTag.setVisibility(View.VISIBLE);
			}else{
				holder.leftTag.setVisibility(View.GONE);
			}
				
			holder.leftName.setText(item.goodsName);
			holder.leftPrice.setText(item.summary);
			imageLoader.displayImage(com.ZalteZa.model.Query.root(context)+item.goodsImg, holder.leftImage, BuyerApp.displayOptions);	
			
			holder.leftRemove.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Message msg1 = new Message();
					msg1.what = 1;
					msg1.arg1 = Integer.valueOf(item.recordId);
					msg1.arg2 = position * 2;
					handler.handleMessage(msg1);
				}
			});
			holder.leftLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(context,ProductDetailActivity.class);
					intent.putExtra("good_id", item.goodsId);
					context.startActivity(intent);
				}
				
			});
		}

		return convertView;
	}

}
