/*
 * Shows the details of one return for the order number passed in the "orderSN" extra. onCreate
 * starts the return-info request on an OrderManager, registers this activity as its listener, then
 * binds the views. onReply copies fields of the first loaded order into those views. Tapping the
 * logistics row opens ReturnLogisticsActivity for the same order number.
 */
package com.telvevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;
import com.telvevex.data.OrderManager;

import org.json.JSONObject;

public class ReturnStepThreeActivity extends BaseActivity implements ReplyListener{
	private ImageView backButton;
	private TextView titleText;
	
	private TextView orderNumberText,timeText,moneyText,addressText,nameText;
	private TextView mobileText, logisticsText,logisticsNumText;
	private TextView numText, totalText, shopText;
	
	private OrderManager orderLoader;
	private String orderSn;
	
	private LinearLayout logisticsLayout;
	
	/**
	 * Ignores url, json and response and reads only orderLoader.orders, so the loader must hold at
	 * least one order before calling back. The views it writes to must already be bound in
	 * onCreate.
	 */
	@Override
	public void onReply(String url, JSONObject json, AjaxStatus response)
	{
	    orderNumberText.setText(orderLoader.orders.get(0).orderSn);
	    timeText.setText(orderLoader.orders.get(0).addTime);
	    addressText.setText(orderLoader.orders.get(0).address);
	    nameText.setText(orderLoader.orders.get(0).consignee);
	    mobileText.setText(orderLoader.orders.get(0).mobile);
	    totalText.setText(orderLoader.orders.get(0).goodsAmount);
	    // Shows how many returned-goods entries the order has; for example, three entries display
	    // as 3.
	    numText.setText(String.valueOf(orderLoader.orders.get(0).returnGoods.size()));
	    shopText.setText(orderLoader.orders.get(0).shopName);
	    logisticsText.setText(orderLoader.orders.get(0).shippingName);
	    logisticsNumText.setText(orderLoader.orders.get(0).shippingNo);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.return_stepthree_layout);
		// Is null if the launching intent omitted the extra, and is passed on unchanged to the
		// request and to the logistics screen.
		orderSn=this.getIntent().getStringExtra("orderSN");
		orderLoader=new OrderManager(this);
		orderLoader.addResponseListener(this);
		orderLoader.getReturnInfo(orderSn);
		
		backButton= (ImageView) findViewById(R.id.top_view_back);
	
		
		titleText=(TextView) findViewById(R.id.top_view_text);
		orderNumberText=(TextView) findViewById(R.id.return_order);
		timeText=(TextView) findViewById(R.id.return_time);
		moneyText= (TextView) findViewById(R.id.return_money);
		addressText=(TextView) findViewById(R.id.return_address);
		nameText=(TextView) findViewById(R.id.return_name);
		mobileText=(TextView) findViewById(R.id.return_mobile);
		
		logisticsLayout=(LinearLayout) findViewById(R.id.return_layout_logistics);
		numText=(TextView) findViewById(R.id.return_num);
		totalText=(TextView) findViewById(R.id.return_total);
		shopText=(TextView) findViewById(R.id.return_shop);
		logisticsText=(TextView) findViewById(R.id.return_logistics);
		logisticsNumText=(TextView) findViewById(R.id.return_logistics_num);
		
		// The order number is forwarded unchanged so that the logistics screen shows the same
		// return.
		logisticsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(ReturnStepThreeActivity.this,ReturnLogisticsActivity.class);
				intent.putExtra("orderSN", orderSn);
				startActivity(intent);
			}
		});
		titleText.setText("退货");
	}
}
