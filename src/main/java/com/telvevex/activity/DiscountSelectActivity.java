/*
 * Lets the user pick one discount for a checkout and hands the choice back to the calling activity
 * as a result. The caller supplies the checkout JSON in the "discount" string extra.
 * CheckoutResponse parses it, and the parsed detail's discount list backs the ListView. Tapping a
 * row returns RESULT_OK with that coupon's actId, amount, actType and couponSn. Tapping the
 * discount text returns RESULT_OK with id and money "0". Back finishes without setting a result,
 * so the caller gets RESULT_CANCELED.
 */
package com.telvevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.telvevex.R;
import com.telvevex.adapter.DiscountSelectAdapter;
import com.telvevex.object.Coupon;
import com.telvevex.parser.CheckoutResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountSelectActivity extends BaseActivity{
	
	private ListView listView;
	private DiscountSelectAdapter adapter;
	private ImageView backView ;
	private TextView discountText;
	/**
	 * Starts empty, so the adapter and the row click handler still get a list when the extra is
	 * missing or cannot be parsed.
	 */
	private ArrayList<Coupon> coupons = new ArrayList<Coupon>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_select_layout);
		listView = (ListView)findViewById(R.id.list);
		backView = (ImageView)findViewById(R.id.back);
		discountText = (TextView)findViewById(R.id.discount_text);
		
		String productJson;
		Intent intent= this.getIntent();
		productJson = intent.getStringExtra("discount");
		// A buy_now value of 2 parses the JSON as a buy-now checkout; any other value, including a
		// missing extra (default 0), parses it as a cart checkout.
		int buyNow=intent.getIntExtra("buy_now",0);
		
		// With no "discount" extra the list stays empty and nothing is parsed.
		if(productJson!=null){
			CheckoutResponse checkoutResponse = new CheckoutResponse();
			try {
				if(buyNow==2){
					checkoutResponse.parseBuyNow(new JSONObject(productJson));
				}else{
					checkoutResponse.parseCheckout(new JSONObject(productJson));
				}
				
				// Assigned only after parsing succeeds. If either parse throws JSONException, the
				// stack trace is printed and the empty list is kept.
				coupons = checkoutResponse.detail.discounts;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		
		adapter = new DiscountSelectAdapter(DiscountSelectActivity.this,coupons);
		listView.setAdapter(adapter);
		
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// position indexes the same coupons list the adapter was given, so the tapped row
				// and the returned coupon match.
				intent.putExtra("id", coupons.get(position).actId);
				intent.putExtra("money", coupons.get(position).amount);
				intent.putExtra("act_type", coupons.get(position).actType);
				intent.putExtra("coupon_sn",coupons.get(position).couponSn);
				setResult(Activity.RESULT_OK, intent);
				finish();
				
			}
		});
		
		// Choosing no discount returns zero id and amount
		discountText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				intent.putExtra("id", "0");
				intent.putExtra("money", "0");
				// Only id and money are set here; the caller finds no act_type or coupon_sn extras
				// in this result.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
	
}
