/*
 * Runs as a chain of requests and replies. onCreate starts buy-now or a cart fetch. The cart reply
 * picks the chosen lines and starts checkout. The checkout reply sets the goods total, a default
 * payment, the goods rows and the address, and showAddress asks for the delivery fee, whose reply
 * sets fee. Each side screen returns through onActivityResult under request codes 2 to 10, and the
 * totals are redrawn. payable() is the one derived amount: it is used for display, for the
 * submitted total and as a limit for the balance screen. The confirm reply ends the screen.
 */
package com.telvevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;
import com.telvevex.data.AddressManager;
import com.telvevex.data.CartModel;
import com.telvevex.object.AddressInfo;
import com.telvevex.object.OrderGoods;
import com.telvevex.object.PAYMENT;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order confirmation. From the cart ("list1" goods ids, "list2" counts) it finds the chosen cart
 * lines and checks them out; from buy now (goods_id, goods_number, prd_id, price, goods_name, label,
 * imgUrl) it checks out the one goods. The address, payment, coupon, invoice, remark, WeChat ID,
 * points, balance and WeChat card are picked on their own screens; submitting creates the order
 * and, when money is still due, opens PayActivity. Result 17 tells the cart to reload.
 */
public class CheckOutActivity extends BaseActivity implements ReplyListener, View.OnClickListener {

	private CartModel cartModel;
	private AddressManager addressManager;
	/**
	 * True when a goods_id extra is present. It picks confirmBuyNowOrder over confirmOrderNew on
	 * submit and adds the buy_now flag for the coupon screen.
	 */
	private boolean buyNow;
	private ArrayList<String> goodsIds, goodsNumbers;
	private String goodsId, goodsNumber, prdId;

	private TextView consigneeText, addressText, totalText, feeText, payText;
	private TextView paymentText, discountText, invoiceText, remarkText, wxNameText, pointText, balanceText, wxCardText;
	private LinearLayout goodsLayout;

	/**
	 * totalPrice comes from the checkout reply. fee comes from the delivery-fee reply and is reset
	 * to 0 while there is no address.
	 */
	private float totalPrice, fee;
	private PAYMENT payment;
	/**
	 * An actId of "0" means no coupon and shows as 不使用.
	 */
	private String actId = "0", actType = "", couponSn = "";
	private float discountMoney;
	/**
	 * An invType of -1 means no invoice.
	 */
	private int invType = -1, invContent = -1;
	private String invPayee = "";
	private String remark = "", weChat = "";
	/**
	 * A count of points, which payable() turns into money at 100 points per yuan.
	 */
	private int point;
	private float balance;
	private float wxAmount, wxCardBonus;
	private String wxCard = "";
	/**
	 * The id returned by the address list. It is matched only after the address list reloads.
	 */
	private int chosenAddressId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkout);
		((ImageView) findViewById(R.id.top_view_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.top_view_text)).setText("确认订单");
		consigneeText = (TextView) findViewById(R.id.checkout_consignee);
		addressText = (TextView) findViewById(R.id.checkout_address_text);
		goodsLayout = (LinearLayout) findViewById(R.id.checkout_goods);
		totalText = (TextView) findViewById(R.id.checkout_total);
		feeText = (TextView) findViewById(R.id.checkout_fee);
		payText = (TextView) findViewById(R.id.checkout_pay);
		paymentText = (TextView) findViewById(R.id.checkout_payment);
		discountText = (TextView) findViewById(R.id.checkout_discount);
		invoiceText = (TextView) findViewById(R.id.checkout_invoice);
		remarkText = (TextView) findViewById(R.id.checkout_remark);
		wxNameText = (TextView) findViewById(R.id.checkout_wxname);
		pointText = (TextView) findViewById(R.id.checkout_point);
		balanceText = (TextView) findViewById(R.id.checkout_balance);
		wxCardText = (TextView) findViewById(R.id.checkout_wxcard);
		// All these rows and the submit button go through the one onClick switch.
		int[] rows = { R.id.checkout_address, R.id.checkout_payment, R.id.checkout_discount, R.id.checkout_invoice,
				R.id.checkout_remark, R.id.checkout_wxname, R.id.checkout_point, R.id.checkout_balance,
				R.id.checkout_wxcard, R.id.checkout_submit };
		for (int row : rows) {
			findViewById(row).setOnClickListener(this);
		}

		cartModel = new CartModel(this);
		cartModel.addResponseListener(this);
		addressManager = new AddressManager(this);
		addressManager.addResponseListener(this);

		Intent intent = getIntent();
		goodsId = intent.getStringExtra("goods_id");
		buyNow = goodsId != null;
		if (buyNow) {
			goodsNumber = intent.getStringExtra("goods_number");
			prdId = intent.getStringExtra("prd_id");
			cartModel.buyNow(goodsId, goodsNumber, prdId, intent.getStringExtra("price"), intent.getStringExtra("goods_name"),
					intent.getStringExtra("label"), intent.getStringExtra("imgUrl"));
		} else {
			goodsIds = intent.getStringArrayListExtra("list1");
			goodsNumbers = intent.getStringArrayListExtra("list2");
			// The cart path fetches the whole cart first, because the chosen lines are matched
			// against it by goods id and count.
			cartModel.getCartGoodsList();
		}
	}

	@Override
	public void onReply(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (url.endsWith("c=app_cart&m=get_cart_goods_list")) {
			checkoutChosenLines();
		} else if (url.endsWith("c=app_order&m=step_checkout_new") || url.endsWith("c=app_order&m=one_click_buy")) {
			// total_price is read as a string that defaults to "0" and is parsed with
			// Float.valueOf.
			totalPrice = Float.valueOf(jo.getJSONObject("content").optString("total_price", "0"));
			// The first payment type becomes the default. If there is none, payment stays null and
			// submit refuses.
			if (cartModel.paymentTypes.size() > 0) {
				payment = cartModel.paymentTypes.get(0);
			}
			// The invoice row shows only when invoiceSwitch is 0.
			findViewById(R.id.checkout_invoice).setVisibility(cartModel.invoiceSwitch == 0 ? View.VISIBLE : View.GONE);
			showGoods();
			showAddress();
		} else if (url.endsWith("c=app_order&m=calc_deliver_fee")) {
			fee = Float.valueOf(jo.getJSONObject("content").optString("fee", "0"));
			showTotals();
		} else if (url.endsWith("c=app_user&m=get_all_user_addr")) {
			// No loop break, so if several addresses share the id, the last one wins. With no
			// match, the previous address stays.
			for (AddressInfo address : addressManager.addressList) {
				if (address.addressId == chosenAddressId) {
					cartModel.address = address;
				}
			}
			showAddress();
		} else if (url.endsWith("c=app_order&m=step_confirm_new") || url.endsWith("c=app_order&m=step_confirm")) {
			JSONObject content = jo.getJSONObject("content");
			// Set before either branch, so the cart reloads whether the order goes on to
			// PayActivity or not.
			setResult(17);
			// "pay" 1: money is still due online (not paid by balance, not cash on delivery)
			if (Float.valueOf(cartModel.moneyPaid) > 0 && "1".equals(content.optString("pay"))) {
				Intent intent = new Intent(this, PayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("m_order_sn", content.optString("m_order_sn"));
				bundle.putString("main_order_sn", content.optString("main_order_sn"));
				bundle.putString("order_sn", content.optString("order_sn"));
				// The payment list travels as a Serializable in the bundle.
				bundle.putSerializable("payment_list", cartModel.paymentTypes);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				toast("下单成功");
			}
			// The confirmation screen closes in both branches, even when PayActivity opens.
			finish();
		}
	}

	/** The cart lines the cart screen chose (same goods and count), grouped by shop. */
	private void checkoutChosenLines() {
		ArrayList<String> shopIds = new ArrayList<String>();
		ArrayList<String> cartIds = new ArrayList<String>();
		ArrayList<OrderGoods> used = new ArrayList<OrderGoods>();
		// Entries of list1 and list2 pair by index. If list1 is null the loop is skipped and
		// checkoutCart gets two empty lists.
		for (int i = 0; goodsIds != null && i < goodsIds.size(); i++) {
			for (OrderGoods goods : cartModel.cartGoods) {
				// used keeps a cart line from matching twice. For example, two chosen entries of
				// goods 7 × 2 take two different cart lines of goods 7 × 2, not the same one
				// twice.
				if (!used.contains(goods) && goods.goodsId.equals(goodsIds.get(i)) && goods.goodsNumber.equals(goodsNumbers.get(i))) {
					used.add(goods);
					// shopIds and cartIds are parallel: index n holds one shop and its
					// comma-joined cart record ids.
					int shop = shopIds.indexOf(goods.shopId);
					if (shop < 0) {
						shopIds.add(goods.shopId);
						cartIds.add(goods.recId);
					} else {
						// For example, recIds 5 and then 9 from the same shop give "5,9".
						cartIds.set(shop, cartIds.get(shop) + "," + goods.recId);
					}
					// Each chosen entry takes at most one cart line. An entry with no matching
					// line is dropped.
					break;
				}
			}
		}
		cartModel.checkoutCart(shopIds, cartIds);
	}

	private void showGoods() {
		goodsLayout.removeAllViews();
		for (OrderGoods goods : cartModel.orderGoods) {
			TextView row = new TextView(this);
			row.setPadding(16, 8, 16, 8);
			// An empty or null spec adds nothing to the row text.
			String spec = goods.goodsSpecs == null || goods.goodsSpecs.equals("") ? "" : " " + goods.goodsSpecs;
			row.setText(goods.goodsName + spec + "  ￥" + goods.goodsPrice + " × " + goods.goodsNumber);
			goodsLayout.addView(row);
		}
	}

	private void showAddress() {
		AddressInfo address = cartModel.address;
		if (address == null) {
			consigneeText.setText("请添加收货地址");
			addressText.setText("");
			// With no address there is no district to price, so the fee counts as 0.
			fee = 0;
		} else {
			consigneeText.setText(address.consignee + "  " + address.mobile);
			addressText.setText(address.provinceName + " " + address.cityName + " " + address.districtName + " " + address.address);
			// The fee arrives in a later reply. Until then the showTotals call below shows the
			// previous fee.
			cartModel.calcDeliverFee(address.districtCode, cartModel.orderGoods);
		}
		showTotals();
	}

	/** What is left to pay: goods and delivery, less coupon, WeChat card, points and balance. */
	private float payable() {
		// Example: total 100 and fee 10, less discount 5, 300 points (3) and balance 20, gives 82.
		// A negative result is clamped to 0.
		float value = totalPrice + fee - discountMoney - wxAmount - wxCardBonus - point / 100f - balance;
		return value < 0 ? 0 : value;
	}

	private void showTotals() {
		DecimalFormat df = new DecimalFormat("0.00");
		totalText.setText("商品金额：￥" + df.format(totalPrice));
		feeText.setText("运费：￥" + df.format(fee));
		payText.setText("实付款：￥" + df.format(payable()));
		paymentText.setText("支付方式：" + (payment == null ? "请选择" : payment.pay_name));
		discountText.setText("优惠券：" + (actId.equals("0") ? "不使用" : "-￥" + df.format(discountMoney)));
		invoiceText.setText("发票：" + (invType == -1 ? "不开发票" : invPayee));
		remarkText.setText("备注：" + remark);
		wxNameText.setText("微信号：" + weChat);
		pointText.setText("积分：" + (point == 0 ? "不使用" : point + " 积分"));
		balanceText.setText("余额：" + (balance == 0 ? "不使用" : "-￥" + df.format(balance)));
		wxCardText.setText("微信卡券：" + (wxCard == null || wxCard.equals("") ? "不使用" : wxCard));
	}

	private void toast(String text) {
		com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(this, text);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.checkout_address:
			intent = new Intent(this, AddressListActivity.class);
			intent.putExtra("mode", 1);
			startActivityForResult(intent, 2);
			break;
		case R.id.checkout_payment:
			intent = new Intent(this, PaymentActivity.class);
			intent.putExtra("payment", cartModel.rawJson);
			startActivityForResult(intent, 3);
			break;
		case R.id.checkout_discount:
			intent = new Intent(this, DiscountSelectActivity.class);
			intent.putExtra("discount", cartModel.rawJson);
			if (buyNow) {
				// The coupon screen gets buy_now only on the buy-now path.
				intent.putExtra("buy_now", 2);
			}
			startActivityForResult(intent, 4);
			break;
		case R.id.checkout_invoice:
			intent = new Intent(this, InvoiceInfoActivity.class);
			intent.putExtra("payment", cartModel.rawJson);
			intent.putExtra("inv_type", invType);
			intent.putExtra("inv_content", invContent);
			intent.putExtra("inv_payee", invPayee);
			startActivityForResult(intent, 5);
			break;
		case R.id.checkout_remark:
			// The remark screen is InvoiceActivity, with the remark passed under the key "remark".
			startActivityForResult(new Intent(this, InvoiceActivity.class).putExtra("remark", remark), 6);
			break;
		case R.id.checkout_wxname:
			// The WeChat ID also travels under "remark", and case 7 reads it back from that key.
			startActivityForResult(new Intent(this, WxNameActivity.class).putExtra("remark", weChat), 7);
			break;
		case R.id.checkout_point:
			intent = new Intent(this, PointActivity.class);
			intent.putExtra("point", point);
			intent.putExtra("pointAll", cartModel.score);
			intent.putExtra("fee", fee);
			// The points screen sees goods plus delivery as its total.
			intent.putExtra("totalPrice", totalPrice + fee);
			startActivityForResult(intent, 8);
			break;
		case R.id.checkout_balance:
			intent = new Intent(this, BalancePayActivity.class);
			intent.putExtra("balance", balance);
			intent.putExtra("balance_pay", cartModel.account);
			// Adds the current balance back so the balance screen sees the amount due before
			// balance. For example, payable 82 with balance 20 passes 102.
			intent.putExtra("totalPrice", payable() + balance);
			startActivityForResult(intent, 9);
			break;
		case R.id.checkout_wxcard:
			intent = new Intent(this, WXCardActivity.class);
			intent.putExtra("amount", wxAmount);
			// The card screen is given the goods total only, without the fee.
			intent.putExtra("totalPrice", totalPrice);
			intent.putExtra("wxCard", wxCard);
			startActivityForResult(intent, 10);
			break;
		case R.id.checkout_submit:
			submit();
			break;
		}
	}

	private void submit() {
		if (cartModel.address == null) {
			toast("请添加收货地址");
			return;
		}
		if (payment == null) {
			toast("请选择支付方式");
			return;
		}
		// The payable amount is sent as a two-decimal string, e.g. "82.00".
		String total = new DecimalFormat("0.00").format(payable());
		if (buyNow) {
			cartModel.confirmBuyNowOrder("", 0, payment.pay_code, prdId, goodsId, goodsNumber, cartModel.address, cartModel.orderGoods,
					invType, invPayee, remark, actId, actType, couponSn, weChat, point, balance, wxCard, wxCardBonus, total, 0, 0);
		} else {
			cartModel.confirmOrderNew("", 1, payment.pay_code, cartModel.address, cartModel.orderGoods, invType, invPayee, remark,
					actId, actType, couponSn, weChat, point, balance, wxCard, wxCardBonus, total, 0, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen, or one with no data, leaves every choice unchanged and skips the
		// redraw.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case 2:
			chosenAddressId = data.getIntExtra("address_id", 0);
			// The chosen address is applied only when the reloaded list arrives in onReply.
			addressManager.getAddressList();
			break;
		case 3:
			try {
				PAYMENT chosen = new PAYMENT();
				// If the returned payment JSON does not parse, the previous payment is kept.
				chosen.fromJson(new JSONObject(data.getStringExtra("payment")));
				payment = chosen;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 4:
			actId = data.getStringExtra("id");
			actType = data.getStringExtra("act_type") == null ? "" : data.getStringExtra("act_type");
			couponSn = data.getStringExtra("coupon_sn") == null ? "" : data.getStringExtra("coupon_sn");
			// The coupon amount arrives as a string and is parsed to a float.
			discountMoney = Float.valueOf(data.getStringExtra("money"));
			break;
		case 5:
			invType = data.getIntExtra("inv_type", -1);
			invContent = data.getIntExtra("inv_content", -1);
			invPayee = data.getStringExtra("inv_payee");
			break;
		case 6:
			remark = data.getStringExtra("remark");
			break;
		case 7:
			weChat = data.getStringExtra("remark");
			break;
		case 8:
			point = data.getIntExtra("point", 0);
			break;
		case 9:
			balance = data.getFloatExtra("balance", 0);
			break;
		case 10:
			wxAmount = data.getFloatExtra("amount", 0);
			wxCard = data.getStringExtra("wxCard");
			wxCardBonus = data.getFloatExtra("wxCardBonus", 0);
			break;
		}
		// Every accepted choice redraws the totals, so payable() reflects it at once. For an
		// address, the redraw comes again when the list and fee replies arrive.
		showTotals();
	}
}
