/*
 * Shows the courier name and tracking number from the intent extras straight away. It then asks
 * OrderManager for the tracking steps by tracking number and order number. The logistics reply
 * replaces the courier name with the one the server returns and binds a new list of steps. The
 * tracking number is never changed by the reply.
 */
package com.telvevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;
import com.telvevex.adapter.OrderCartAdapter;
import com.telvevex.data.OrderManager;

import org.json.JSONObject;

/**
 * 物流跟踪: the courier and tracking number of a shipment, and its tracking steps, newest first.
 */
public class OrderGoodsCartActivity extends BaseActivity implements ReplyListener {
	private TextView titleText;
	private TextView companyText;
	private TextView expressText;
	private ImageView backButton;
	private ListView noteList;
	private OrderManager orderData;
	private OrderCartAdapter adapter;

	@Override
	public void onReply(String url, JSONObject json, AjaxStatus status) {
		if (url.endsWith("c=app_order&m=get_logistics_information")) {
			// Overwrites the express_name extra shown in onCreate with the server's courier name.
			companyText.setText(orderData.logisticsCompany);
			// A new adapter per reply replaces any earlier list of steps.
			adapter = new OrderCartAdapter(orderData.logistics, this);
			noteList.setAdapter(adapter);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_goods_cart_layout);
		Intent intent = getIntent();
		String orderSn = intent.getStringExtra("orderSN");
		String express = intent.getStringExtra("express");

		backButton = (ImageView) findViewById(R.id.top_view_back);
		titleText = (TextView) findViewById(R.id.top_view_text);
		companyText = (TextView) findViewById(R.id.cart_company);
		expressText = (TextView) findViewById(R.id.cart_express_no);
		noteList = (ListView) findViewById(R.id.cart_list);
		titleText.setText("物流信息");
		companyText.setText(intent.getStringExtra("express_name"));
		// Set once from the extra. The reply does not change it.
		expressText.setText(express);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		orderData = new OrderManager(this);
		orderData.addResponseListener(this);
		// Both values go as received. getStringExtra gives null for a missing extra.
		orderData.getLogistics(express, orderSn);
	}
}
