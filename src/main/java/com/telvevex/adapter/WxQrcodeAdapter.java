/*
 * Shows Coupon entries as cards, each with a QR code image and an amount text. A new row is
 * inflated on every call, and each qrcodeUrl is loaded through the shared ImageLoader with the
 * app-wide display options.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvevex.BuyerApp;
import com.telvevex.R;
import com.telvevex.object.Coupon;

import java.util.List;

public class WxQrcodeAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	
	private List<Coupon> items;
	
	/**
	 * These fields are overwritten on every bind, so they hold the views of the last row built.
	 */
	public ImageView qrcodeView;
	public TextView totalText;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private int type;
	private Context context;
	public WxQrcodeAdapter(List<Coupon>plans,Context context,int type){
		items = plans;
		 inflater = LayoutInflater.from(context);
		 this.type = type;
		 this.context = context;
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
		convertView = inflater.inflate(R.layout.bouns_wx_cell_layout, null);
		qrcodeView  =  (ImageView)convertView.findViewById(R.id.wx_qrcode);
		totalText = (TextView)convertView.findViewById(R.id.wx_totle);
		Coupon item = items.get(position);
		totalText.setText(item.amount);
		// qrcodeUrl is passed as the full address, without the Query.root prefix that the other
		// adapters add.
		imageLoader.displayImage(item.qrcodeUrl, qrcodeView,
				BuyerApp.displayOptions);
		return convertView;
	}

}
