/*
 * Shows one order's details from a JSON string in the "order" extra, parsed into an OrderInfo.
 * Text fields are filled, one row is inflated per goods item, and two action buttons are set up
 * from the order's status flags. Those buttons confirm receipt or cancel through a dialog, open
 * payment, comment or logistics screens, or ask OrderManager for return info. onReply sends the
 * user on based on which request URL answered. After a cancel or receipt it reopens the tabbed
 * order list with the tab and position this screen received. After a return-info request it opens
 * the return screen for the reported step.
 */
package com.telvevex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvevex.BuyerApp;
import com.telvevex.R;
import com.telvevex.data.OrderManager;
import com.telvevex.object.PAYMENT;
import com.telvevex.object.OrderInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderListDetailActivity extends BaseActivity implements ReplyListener {

	public TextView stateText;
	public TextView receiverText;
	public TextView mobileText;
	public TextView addressText;
	public TextView indentText;
	public TextView timeText;
	public TextView payText;
	public TextView priceText;
	public TextView freightText;
	public TextView shopNameText;
	public TextView expressText;
	public TextView expressNumberText;
	public TextView orderText;
	public Button logisticsButton;
	public Button checkButton;
	public Button okButton;
	public ImageView shopImage;
	public ImageView backImage;
	private LinearLayout tradeBodyLayout;
	private LinearLayout mainOrderLayout;
	private RelativeLayout cartLayout;
	/**
	 * Set from the parsed order in onCreate; the logistics, comment and return-step screens
	 * receive it as an extra.
	 */
	private String orderSn;
	private String orderJson = "";
	private OrderManager presenter;

	/*dialog*/
	public Button dialogOkButton;
	public Button dialogCancelButton;
	public TextView dialogTitleText;
	public TextView dialogMessageText;

	// main_order
	private LinearLayout couponLayout;            //代金券
	private LinearLayout discountLayout;          //优惠金额
	private LinearLayout balanceLayout;           //预存款
	private LinearLayout pointLayout;             //积分
	public TextView couponText;
	public TextView discountText;
	public TextView balanceText;
	public TextView pointText;

	/**
	 * Read from the launching intent and sent back to OrderGoodsViewPagerActivity after a cancel
	 * or receipt.
	 */
	private int currentTab;
	private int position;
	/**
	 * Forwarded unchanged to PayActivity when the pay button is used.
	 */
	private ArrayList<PAYMENT> paymentList;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/*确认收货和取消订单*/
	public void showActionDialog(final String orderSn, final String action, String message) {

		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window gets the custom layout, because AlertDialog
		// installs its default content when first shown, and that would replace a layout set
		// earlier.
		dialog.show();
		Window window = dialog.getWindow();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window interact with the soft keyboard.
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.order_goods_dialog_layout);

		dialogOkButton = (Button) window.findViewById(R.id.order_goods_dialog_ok);
		dialogCancelButton = (Button) window
				.findViewById(R.id.order_goods_dialog_cancel);
		dialogTitleText = (TextView) window.findViewById(R.id.order_goods_title);
		dialogMessageText = (TextView) window.findViewById(R.id.order_goods_message);
		if (action != null && action.equals("确认收货")) {
			dialogTitleText.setText(action);
			dialogMessageText.setText(message);
		}
		dialogOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (action != null && action.equals("确认收货")) { //确认收货
					// The result of the request arrives later in onReply, which moves on to the
					// order list.
					presenter.confirmReceipt(orderSn);
					dialog.dismiss();
				} else if (action != null && action.equals("取消订单")) {// 取消订单
					presenter.cancelOrder(orderSn);
					dialog.dismiss();
				}

			}
		});

		dialogCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	@Override
	public void onReply(String url, JSONObject json, AjaxStatus status) {
		// Responses are told apart only by the suffix of the request URL.
		if (url.endsWith("c=app_order&m=step_cancel_s") || url.endsWith("c=app_order&m=step_receive")) {
			Intent intent = new Intent(OrderListDetailActivity.this, OrderGoodsViewPagerActivity.class);
			Bundle extras = new Bundle();
			extras.putInt("current", currentTab);
			// A position of 10 or more is not forwarded, so the receiver reads the default 0; for
			// example, 12 is dropped while 3 is passed.
			if (position < 10) extras.putInt("position", position);
			intent.putExtras(extras);
			startActivity(intent);
		} else if (url.endsWith("c=app_order&m=return_order")) { //退货
			// The "step" value inside "content" picks the return screen: "1" ReturnActivity, "2"
			// step two, "3" step three, "4" step four. Any other value opens nothing.
			JSONObject jsonObject = json.optJSONObject("content");
			String step = jsonObject.optString("step");
			if (step.equals("1")) {
				Intent intent = new Intent(OrderListDetailActivity.this, ReturnActivity.class);
				intent.putExtra("orderSN", orderSn);
				startActivity(intent);
			} else if (step.equals("2")) {
				Intent intent = new Intent(OrderListDetailActivity.this, ReturnStepTwoActivity.class);
				intent.putExtra("orderSN", orderSn);
				startActivity(intent);
			} else if (step.equals("4")) {
				Intent intent = new Intent(OrderListDetailActivity.this, ReturnStepFourActivity.class);
				intent.putExtra("orderSN", orderSn);
				startActivity(intent);
			} else if (step.equals("3")) {
				Intent intent = new Intent(OrderListDetailActivity.this, ReturnStepThreeActivity.class);
				intent.putExtra("orderSN", orderSn);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_layout);
		Bundle extras = this.getIntent().getExtras();
		// Assumes the intent always has extras holding the order JSON under "order".
		orderJson = extras.getString("order");
		currentTab = extras.getInt("current");
		position = extras.getInt("position");

		paymentList = (ArrayList<PAYMENT>) extras.getSerializable("payment_list");
		final OrderInfo orderInfo = new OrderInfo();
		try {
			orderInfo.parseOrder(new JSONObject(orderJson));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		presenter = new OrderManager(this);
		presenter.addResponseListener(this);
		stateText = (TextView) this.findViewById(R.id.order_goods_state);
		receiverText = (TextView) this.findViewById(R.id.order_goods_receivename);
		mobileText = (TextView) this.findViewById(R.id.order_goods_mobile);
		addressText = (TextView) this.findViewById(R.id.order_goods_address);
		logisticsButton = (Button) this.findViewById(R.id.order_goods_btn_ogistics);
		indentText = (TextView) this.findViewById(R.id.order_goods_indent);
		timeText = (TextView) this.findViewById(R.id.order_goods_time);
		payText = (TextView) this.findViewById(R.id.order_goods_pay);
		priceText = (TextView) this.findViewById(R.id.order_goods_price);
		freightText = (TextView) this.findViewById(R.id.order_goods_detail_freight);
		shopNameText = (TextView) this.findViewById(R.id.shop_name);
		expressText = (TextView) this.findViewById(R.id.order_goods_express);
		checkButton = (Button) this.findViewById(R.id.trade_item_check);
		okButton = (Button) this.findViewById(R.id.trade_item_ok);
		expressNumberText = (TextView) this.findViewById(R.id.order_goods_expressnumber);
		couponText = (TextView) this.findViewById(R.id.main_order_coupon);
		discountText = (TextView) this.findViewById(R.id.main_order_discount);
		balanceText = (TextView) this.findViewById(R.id.main_order_balance);
		pointText = (TextView) this.findViewById(R.id.main_order_point);
		orderText = (TextView) this.findViewById(R.id.main_order);
		shopImage = (ImageView) this.findViewById(R.id.shop_image);
		backImage = (ImageView) this.findViewById(R.id.order_goods_frag_image_back);
		tradeBodyLayout = (LinearLayout) this.findViewById(R.id.trade_item_body);
		mainOrderLayout = (LinearLayout) this.findViewById(R.id.main_order_layout);
		couponLayout = (LinearLayout) this.findViewById(R.id.coupon_layout);
		discountLayout = (LinearLayout) this.findViewById(R.id.discount_layout);
		balanceLayout = (LinearLayout) this.findViewById(R.id.balance_layout);
		pointLayout = (LinearLayout) this.findViewById(R.id.point_layout);
		cartLayout = (RelativeLayout) this.findViewById(R.id.order_goods_cart);
		/*返回*/
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		Double moneyValue = Double.valueOf(orderInfo.moneyPaid);
		// The "0.00" pattern always shows two decimals; for example, a paid value of 12.5 is shown
		// as "12.50".
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		String orderMoney = decimalFormat.format(moneyValue);

		orderSn = orderInfo.orderSn;
		stateText.setText(orderInfo.orderStatusName);
		receiverText.setText(orderInfo.consignee);
		mobileText.setText(orderInfo.mobile);
		addressText.setText(orderInfo.address);
		indentText.setText(orderInfo.orderSn);
		timeText.setText(orderInfo.addTime);
		payText.setText(orderInfo.payName);

		// 优惠代金券
		if (orderInfo.discountPrice.equals("0.00")) {
			couponLayout.setVisibility(View.GONE);
		} else {
			couponText.setText(orderInfo.discountPrice + "元");
		}
		if (orderInfo.discount.equals("0.00")) {
			discountLayout.setVisibility(View.GONE);
		} else {
			discountText.setText(orderInfo.discount + "元");
		}
		// useAccount and scoreDiscount are numeric, so any zero value hides their rows.
		if (orderInfo.useAccount == 0.0) {
			balanceLayout.setVisibility(View.GONE);
		} else {
			balanceText.setText(orderInfo.useAccount + "元");
		}
		if (orderInfo.scoreDiscount == 0) {
			pointLayout.setVisibility(View.GONE);
		} else {
			pointText.setText(orderInfo.scoreDiscount + "积分");
		}

		// Reads the first goods item, so the order must contain at least one. Goods type 3 shows
		// the total as points instead of money.
		if (orderInfo.goods.get(0).goodsType == 3) {
			priceText.setText(orderInfo.scoreDiscount + "积分");
		} else {
			priceText.setText("¥" + orderMoney);
		}
		freightText.setText(orderInfo.shippingFee);

		// An empty shipping name hides both the express section and the logistics button;
		// otherwise the button opens tracking with the order number, express number and name.
		if (orderInfo.shippingName.equals("")) {
			cartLayout.setVisibility(View.GONE);
			logisticsButton.setVisibility(View.GONE);
		} else {
			expressText.setText(orderInfo.shippingName);
			expressNumberText.setText(orderInfo.shippingNo);
			logisticsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderListDetailActivity.this, OrderGoodsCartActivity.class);
					intent.putExtra("orderSN", orderSn);
					intent.putExtra("express", orderInfo.shippingNo);
					intent.putExtra("express_name", orderInfo.shippingName);
					startActivity(intent);
				}
			});
		}

		// Each goods item gets its own inflated row, appended to tradeBodyLayout in list order.
		for (int i = 0; i < orderInfo.goods.size(); i++) {
			LayoutInflater inflater = LayoutInflater.from(OrderListDetailActivity.this);
			View convertView = inflater.inflate(R.layout.trade_body, null);
			ImageView img = (ImageView) convertView.findViewById(R.id.trade_body_image);
			TextView body = (TextView) convertView.findViewById(R.id.trade_body_text);
			TextView tradeTotal = (TextView) convertView.findViewById(R.id.trade_body_total);
			TextView tradeNum = (TextView) convertView.findViewById(R.id.trade_body_num);
			TextView tradeSpec = (TextView) convertView.findViewById(R.id.trade_body_spec);
			tradeBodyLayout.addView(convertView);
			// The image URL is the server root from Query.root joined with the item's relative
			// image path.
			imageLoader.displayImage(com.ZalteZa.model.Query.root(this) + orderInfo.goods.get(i).imgUrl, img, BuyerApp.displayOptions);
			// The loop index is copied into a final variable so each row's click opens the product
			// it shows.
			final int index = i;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderListDetailActivity.this, ProductDetailActivity.class);
					intent.putExtra("good_id", orderInfo.goods.get(index).goodsId);
					startActivity(intent);
				}
			});
			tradeTotal.setText("¥ " + orderInfo.goods.get(i).goodsPrice);
			tradeNum.setText("x " + orderInfo.goods.get(i).goodsNumber);
			body.setText(orderInfo.goods.get(i).goodsName);
			tradeSpec.setText(orderInfo.goods.get(i).prdDesc);

		}

		// Only the first matching branch sets up okButton, in this order: confirm receipt,
		// payStatus, unpaid online sub-order, comment. When none match, the button is hidden.
		if (orderInfo.confirmStatus.equals("1")) { //确认收货
			okButton.setVisibility(View.VISIBLE);
			okButton.setBackgroundResource(R.drawable.button_all_red);
			okButton.setText("确认收货");
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					showActionDialog(orderInfo.orderSn, "确认收货", "是否确认收货");
				}
			});
		} else if (orderInfo.payStatus.equals("1")) {
			okButton.setVisibility(View.VISIBLE);
			okButton.setText("付款");
			ColorStateList red = getResources().getColorStateList(R.color.red);
			okButton.setTextColor(red);
			okButton.setBackgroundResource(R.drawable.button_around_red);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderListDetailActivity.this, PayActivity.class);
					Bundle payBundle = new Bundle();
					payBundle.putString("m_order_sn", orderInfo.subOrderSn);
					payBundle.putString("main_order_sn", orderInfo.mainOrderSn);
					payBundle.putString("order_sn", orderInfo.orderSn);
					payBundle.putSerializable("payment_list", paymentList);
					intent.putExtras(payBundle);
					startActivity(intent);
				}
			});
		} else if (orderInfo.orderStatusName.equals("待付款") && !orderInfo.payName.equals("货到付款") && !orderInfo.mainOrderSn.equals(orderInfo.orderSn)) {
			okButton.setVisibility(View.VISIBLE);
			okButton.setText("付款");
			ColorStateList red = getResources().getColorStateList(R.color.red);
			okButton.setTextColor(red);
			okButton.setBackgroundResource(R.drawable.button_around_red);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderListDetailActivity.this, PayActivity.class);
					Bundle payBundle = new Bundle();
					payBundle.putString("m_order_sn", orderInfo.subOrderSn);
					payBundle.putString("main_order_sn", orderInfo.mainOrderSn);
					payBundle.putString("order_sn", orderInfo.orderSn);
					payBundle.putSerializable("payment_list", paymentList);
					intent.putExtras(payBundle);
					startActivity(intent);
				}
			});
		} else if (orderInfo.commentStatus.equals("1")) {
			okButton.setVisibility(View.VISIBLE);
			okButton.setText("评价");
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderListDetailActivity.this, TakeCommentActivity.class);
					intent.putExtra("orderSn", orderSn);
					startActivity(intent);
				}
			});
		} else {
			okButton.setVisibility(View.GONE);
		}

		// checkButton follows the same first-match rule: the cancel flag, then the unpaid
		// sub-order test, then the return flag, else hidden.
		if (orderInfo.cancelStatus.equals("1")) { //取消订单
			checkButton.setVisibility(View.VISIBLE);
			checkButton.setText("取消订单");
			checkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showActionDialog(orderInfo.orderSn, "取消订单", null);
				}
			});
		} else if (orderInfo.orderStatusName.equals("待付款") && !orderInfo.payName.equals("货到付款") && !orderInfo.mainOrderSn.equals(orderInfo.orderSn)) {
			checkButton.setVisibility(View.VISIBLE);
			checkButton.setText("取消订单");
			checkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showActionDialog(orderInfo.orderSn, "取消订单", null);
				}
			});
		} else if (orderInfo.returnStatus.equals("1")) { //退货
			checkButton.setVisibility(View.VISIBLE);
			checkButton.setText("退/换货");
			checkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Does not open a screen directly; it asks for return info, and onReply picks
					// the screen from the returned step.
					presenter.getReturnInfo(orderInfo.orderSn);
				}
			});

		} else {
			checkButton.setVisibility(View.GONE);
		}
	}
}
