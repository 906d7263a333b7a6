/*
 * Pays one order. onCreate reads "order_sn" and "payment_list" from the extras, fills the list and
 * registers this screen as the OrderManager's reply listener. A tap calls getStepPay with the
 * order number and the pay_code of the tapped row. onReply then reads the step_pay answer. The
 * payments field is both the adapter's data and the list the click handler indexes, so a row's
 * position always points at the method it shows.
 */
package com.telvevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;
import com.telvevex.adapter.PaymentAdapter;
import com.telvevex.data.OrderManager;
import com.telvevex.object.PAYMENT;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays an existing order: lists the payment methods handed over ("payment_list"), and a tap asks
 * the server to pay "order_sn" that way. A paid answer closes the screen; WeChat Pay goes on to
 * the WeChat pay screen and the order stays unpaid until WeChat says otherwise.
 */
public class PayActivity extends BaseActivity implements ReplyListener {

	private OrderManager orderManager;
	private ArrayList<PAYMENT> payments = new ArrayList<PAYMENT>();
	private String orderSn;

	/**
	 * The extra comes back as a Serializable, so it is cast to ArrayList<PAYMENT> without a check.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		((TextView) findViewById(R.id.top_view_text)).setText("订单支付");
		findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Callers must start this screen with extras. Without them getExtras gives null, and the
		// next line fails.
		Bundle bundle = getIntent().getExtras();
		orderSn = bundle.getString("order_sn");
		ArrayList<PAYMENT> list = (ArrayList<PAYMENT>) bundle.getSerializable("payment_list");
		// With no list passed, payments stays empty and the screen shows no methods to tap.
		if (list != null) {
			payments.addAll(list);
		}
		((TextView) findViewById(R.id.pay_order_sn)).setText("订单号：" + orderSn);

		orderManager = new OrderManager(this);
		// The listener must be registered before the first tap, or the step_pay reply would reach
		// no one.
		orderManager.addResponseListener(this);

		ListView listView = (ListView) findViewById(R.id.pay_list);
		listView.setAdapter(new PaymentAdapter(this, payments));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is used against payments, the same list the adapter shows.
				orderManager.getStepPay(orderSn, payments.get(position).pay_code);
			}
		});
	}

	@Override
	public void onReply(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// The manager can answer other requests too, so only replies whose URL ends with the
		// step_pay action are handled.
		if (url.endsWith("c=app_order&m=step_pay")) {
			JSONObject content = jo.getJSONObject("content");
			// optString gives "" when the field is missing, so a reply without a status is not
			// treated as paid.
			if (content.optString("order_status").equals("3")) {
				com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(this, "支付成功");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// RESULT_OK tells a caller that started this screen for a result that the order is
				// now paid.
				setResult(RESULT_OK);
				finish();
			} else if (content.optString("pay_code").equals("wxpay")) {
				// The wxpay screen opens on top, and this screen stays open. Any other pay code
				// gets no visible response.
				startActivity(new Intent(this, com.ZalteZa.wxpay.PayActivity.class));
			}
		}
	}
}
