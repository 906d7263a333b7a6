/*
 * Shows a list of Coupon entries as bonus cards. Every call fills the tag, amount, description,
 * shop and validity range into a freshly inflated row. The type given to the constructor decides
 * the card's look: any value other than 1 swaps in the bouns_used background.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvevex.R;
import com.telvevex.object.Coupon;

import java.util.List;

public class BonusAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private List<Coupon> bonuses;
	
	/**
	 * These public fields point at the child views of whichever row was bound last, because
	 * getView overwrites them on every call.
	 */
	public TextView typeText;
	public TextView amountText;
	public TextView contentText;
	public TextView shopText;
	public TextView timeText;
	public LinearLayout bonusLayout;
	public LinearLayout rootLayout;
	private int type;
	private Context context;
	public BonusAdapter(List<Coupon>plans,Context context,int type){
		bonuses = plans;
		 inflater = LayoutInflater.from(context);
		 this.type = type;
		 this.context = context;
	}
	@Override
	public int getCount() {
		return bonuses.size();
	}

	@Override
	public Object getItem(int position) {
		return bonuses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so nothing from a
		// previous item carries over.
		convertView = inflater.inflate(R.layout.bouns_cell_layout, null);
		typeText  =  (TextView)convertView.findViewById(R.id.bouns_type);
		amountText = (TextView)convertView.findViewById(R.id.bouns_amount);
		contentText = (TextView)convertView.findViewById(R.id.bouns_text);
		shopText = (TextView)convertView.findViewById(R.id.bouns_shop);
		timeText = (TextView)convertView.findViewById(R.id.bouns_time);
		bonusLayout = (LinearLayout)convertView.findViewById(R.id.bouns_layout);
		rootLayout = (LinearLayout)convertView.findViewById(R.id.layout);
		Coupon coupon = bonuses.get(position);
		typeText.setText(coupon.actTag);
		amountText.setText("￥ "+coupon.amount);
		contentText.setText(coupon.actDesc);
		// A shop name that is null or the literal text "null" shows as an empty line.
		if(coupon.shopName!=null&&!coupon.shopName.equals("null"))
			shopText.setText(coupon.shopName);
		else
			shopText.setText("");
		// Start and end times are joined with a hyphen and no spaces.
		timeText.setText(coupon.startTime+ "-"+coupon.endTime);
		// Type 1 keeps the layout's own background; every other value, such as 0 or 2, gets the
		// bouns_used drawable.
		if(type != 1){
			Drawable drawable = context.getResources().getDrawable(R.drawable.bouns_used);
			bonusLayout.setBackgroundDrawable(drawable);
		}
		return convertView;
	}

}
