/*
 * Each server reply for a cart change comes back to onReply, and onReply starts a new
 * getCartGoodsList; the list reply then calls refreshCartView, which recomputes the footer.
 * CartAdapter sends row actions to the activity as Handler messages. The balance button packs the
 * selected goods' ids and quantities into a Bundle for CheckOutActivity, and the cart is fetched
 * again when that screen returns. The uid stored in the "userInfo" preferences decides whether any
 * request is made at all.
 */
package com.telvevex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListViewCart;
import com.telvevex.R;
import com.telvevex.adapter.CartAdapter;
import com.telvevex.data.AddressManager;
import com.telvevex.data.CartModel;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Shows the signed-in user's cart, keeps the footer total in step with the selected goods and
 * hands the selected goods to checkout. It listens for network replies through onReply(String,
 * JSONObject, AjaxStatus) and for list pull-to-refresh through onRefresh(int) and onLoadMore(int).
 */
public class ShoppingCartActivity extends BaseActivity implements 
ReplyListener, XListViewCart.IXListViewListener{
	
	private FrameLayout emptyView;
	private LinearLayout contentView, bottomLayout;
	private XListViewCart cartList;
	private TextView totalText;
	private FrameLayout balanceButton;
	private ImageView backButton;
	
	private CartModel cartModel;
	private CartAdapter cartAdapter;
	private AddressManager addressModel;
	/**
	 * Public because refreshCartView gives it to the adapter, so it has to exist before the first
	 * list reply is handled.
	 */
	public Handler handler;
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_cart);
		emptyView = (FrameLayout) findViewById(R.id.shop_car_null);
		contentView = (LinearLayout) findViewById(R.id.shop_car_isnot);
		// The uid check below reads this file to decide between the empty view and a server fetch.
		preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		cartList = (XListViewCart) findViewById(R.id.shop_car_list);
		cartList.setPullLoadEnable(false);
		cartList.setRefreshTime();
		cartList.setXListViewListener(this, 1);
		totalText = (TextView) findViewById(R.id.shop_car_footer_total);
		balanceButton = (FrameLayout) findViewById(R.id.shop_car_footer_balance);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		balanceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
		         // Built as two parallel lists, so goodsIds[k] and goodsNumbers[k] describe the
		         // same item.
		         ArrayList<String> goodsIds = new ArrayList<String>();
		         ArrayList<String> goodsNumbers = new ArrayList<String>();
		         for (int i = 0; i < cartModel.cartGoods.size(); i++) {
					// goods flagged 1 are not selected and stay out of the order
					if (cartModel.cartGoods.get(i).extraCount != 1) {
						goodsIds.add(cartModel.cartGoods.get(i).goodsId);
						goodsNumbers.add(cartModel.cartGoods.get(i).goodsNumber);
						// Quantities are strings, so a non-numeric goodsNumber throws here. The
						// first selected item that exceeds stock stops the whole checkout: with
						// goodsNumber "5" and prdNumber 3, the toast shows and nothing is sent,
						// even when other items are fine.
						if (Integer.valueOf(cartModel.cartGoods.get(i).goodsNumber) > cartModel.cartGoods.get(i).prdNumber) {
							com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(ShoppingCartActivity.this, cartModel.cartGoods.get(i).goodsName + " 库存不足");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							return;
						}
					}
		         }
		         // Reached when the cart is empty or every item carries extraCount 1.
		         if (goodsIds.size() == 0) {
		        	 com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(ShoppingCartActivity.this, "没有选中商品");
		        	 toast.setGravity(Gravity.CENTER, 0, 0);
		        	 toast.show();
		        	 return;
		         }
		         Intent intent = new Intent(ShoppingCartActivity.this, CheckOutActivity.class);
		         Bundle bundle = new Bundle();
		         // The ids and quantities travel as two separate extras, and the receiver has to
		         // pair them by index.
		         bundle.putStringArrayList("list1", goodsIds);
		         bundle.putStringArrayList("list2", goodsNumbers);
		         intent.putExtras(bundle);
		         // Request code 1 makes onActivityResult refetch the cart when checkout returns.
		         startActivityForResult(intent, 1);
			}
		});
		// The model is built before the uid check, so the handler below can still refer to it for
		// a signed-out user.
		if(cartModel == null){
			cartModel = new CartModel(this);
		}
		// An empty or missing uid means no one is signed in. The empty view shows, no request goes
		// out, and the list stays unfilled.
		if(preferences.getString("uid", "").equals("")){
			emptyView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		}
		else{
			// The listener is registered before the request so that the reply reaches onReply.
			cartModel.addResponseListener(this);
	        cartModel.getCartGoodsList();
		}
		// The adapter posts row actions here. Delete and quantity changes go to the server, and
		// the matching reply in onReply(String, ...) reloads the cart. A total update only recomputes
		// the footer.
		handler = new Handler(){
			@Override
			public void handleMessage(Message message){
				// arg1 and arg2 go to the model unchanged, and the adapter decides what they hold.
				if (message.what == CartAdapter.messageRemove) {
					cartModel.deleteGoods(message.arg1);
				}
				if (message.what == CartAdapter.messageQuantity) {
					cartModel.changeGoodsNumber(message.arg1, message.arg2);
				}
				if (message.what == CartAdapter.messageChecked) {
					updateTotalPrice();
				}
			}
		};
		backButton = (ImageView) findViewById(R.id.top_view_back);
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				finish();
		    	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	/**
	 * Runs after each list reply. An empty list shows the empty view and hides the footer.
	 * Otherwise the total is recomputed first. The adapter is created only once over
	 * cartModel.cartGoods and is only notified later, so it stays bound to that same list object.
	 */
	public void refreshCartView(){
		if(cartModel.cartGoods.size() == 0){
			emptyView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}
		else{
			bottomLayout.setVisibility(View.VISIBLE);
			updateTotalPrice();
			contentView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			if(cartAdapter == null){
				cartAdapter = new CartAdapter(this, cartModel.cartGoods);
			}
			cartList.setAdapter(cartAdapter);
			cartAdapter.notifyDataSetChanged();
			cartAdapter.handler = handler;
		}
	}

	@Override
	public void onRefresh(int listId){
		// Pull-to-refresh refetches the whole list. Load-more, onLoadMore(int), stays empty
		// because pull-load is disabled in onCreate.
		cartModel.getCartGoodsList();
	}

	@Override
	public void onLoadMore(int listId){
	}

	@Override
	public void onReply(String url, JSONObject jSon, AjaxStatus response) {
		// Replies are told apart only by how the request URL ends. A list reply also ends the
		// pull-to-refresh animation and stamps the refresh time.
		if(url.endsWith("c=app_cart&m=get_cart_goods_list")){
			cartList.stopRefresh();
			cartList.setRefreshTime();
			refreshCartView();
		}
		else if(url.endsWith("c=app_cart&m=delete_goods")){
			// A delete does not edit the local list; the whole cart is fetched again, and the
			// total follows from that.
			reloadCart();
		}
		else if(url.endsWith("/cart/update")){
			reloadCart();
		}
		else if(url.endsWith("/flow/checkOrder")){
		}
		else if(url.endsWith("c=app_user&m=get_all_user_addr")){
			if(addressModel.addressList.size() == 0){
				Intent intent = new Intent(this, NewAddressActivity.class);
				startActivity(intent);
			}
			else{
				Intent intent = new Intent(this, CheckOutActivity.class);
		        startActivityForResult(intent, 1);
			}
		}
		else if(url.endsWith("/order/pay")){
		}
		else if(url.endsWith("c=app_cart&m=chenge_goods_number")){
			reloadCart();
		}
	}
	
	/**
	 * Sums the line prices of items whose extraCount is not 1. Without tiers a line is goodsPrice
	 * × goodsNumber, for example "12.5" × "3" = 37.5. With tiers the price comes from a tier whose
	 * inclusive minNum..maxNum range holds the quantity, and an item that no tier covers adds 0.
	 */
	public void updateTotalPrice() {
		 float totalPrice = 0.0F;
		 for (int i = 0; i < cartModel.cartGoods.size(); i++) {
			 if (this.cartModel.cartGoods.get(i).extraCount != 1) {
				 if (this.cartModel.cartGoods.get(i).wholesaleList.size() == 0) {
					 float shopPrice = Float.valueOf(this.cartModel.cartGoods.get(i).goodsPrice);
					 totalPrice += Integer.valueOf(this.cartModel.cartGoods.get(i).goodsNumber).intValue() * shopPrice;
				 } else {
					 // tiered pricing: the tier whose range holds the quantity sets the price
					 float tempPrice = 0.0F;
					 for (int j = 0; j < this.cartModel.cartGoods.get(i).wholesaleList.size(); j++) {
						 if ( (this.cartModel.cartGoods.get(i).wholesaleList.get(j).minNum <= Integer.valueOf(this.cartModel.cartGoods.get(i).goodsNumber).intValue()) && (Integer.valueOf(this.cartModel.cartGoods.get(i).goodsNumber).intValue() <= this.cartModel.cartGoods.get(i).wholesaleList.get(j).maxNum)) {
							 // A later matching tier overwrites an earlier one. For quantity 10
							 // with tiers 1–9 at 8.00 and 10–99 at 7.00, only the second matches,
							 // giving 70.00.
							 tempPrice = Float.valueOf(this.cartModel.cartGoods.get(i).wholesaleList.get(j).salePrice) * Integer.valueOf(this.cartModel.cartGoods.get(i).goodsNumber).intValue();
						 }
					 }
					 totalPrice += tempPrice;
				 }
			 }
		 }
		 // Always two decimals, so 37.5 shows as 37.50 followed by the currency suffix.
		 DecimalFormat df = new DecimalFormat("0.00");
		 totalText.setText(df.format(totalPrice)+"元");
	}
	
	/**
	 * Both a delete and a quantity change end here and refetch the full list, not a single row.
	 */
	public void reloadCart() {
		cartModel.getCartGoodsList();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code, cancel included, triggers a refetch after a request-code-1 return.
		if (requestCode == 1) {
			this.cartModel.getCartGoodsList();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
