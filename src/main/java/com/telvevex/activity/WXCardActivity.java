/*
 * Lets the user enter a WeChat card number and returns a discount to the calling activity through
 * setResult. onCreate reads the current amount, totalPrice and card number from the intent, and
 * the first save sends the card to CartModel.getWxCard. onReply then either returns a plain card's
 * amount at once or, for a member card with points, reveals wxCardLayout so that a second save
 * returns the discount together with the points used. A reply with a non-zero code returns an
 * empty card number and shows the server message.
 */
package com.telvevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;
import com.telvevex.data.CartModel;

import org.json.JSONException;
import org.json.JSONObject;

public class WXCardActivity extends BaseActivity implements View.OnClickListener, ReplyListener {

	private EditText cardEdit, pointEdit;
	private ImageView backButton;
	private Button saveButton;
	private TextView titleText, wxText, hintText;
	private CartModel wxCardModel;
	/**
	 * Discount in currency units, taken from the intent and then from de_discount or amount in a
	 * reply.
	 */
	private float amount = 0f;
	private String wxCardNo, type, placeholder = "";
	/**
	 * Points balance as text from the member-card reply, read by the points check on save.
	 */
	private String bonus;
	private float totalPrice, pointsUsed;
	private LinearLayout wxCardLayout;

	@Override
	public void onReply(String url, JSONObject jo, AjaxStatus bni) throws JSONException {
		// On success the content type decides the path. A member_card with bonus "0" only shows a
		// toast, any other member_card keeps the form open for points, and every other type closes
		// with the amount and the typed card number.
		if (jo.getInt("code") == 0) {
			JSONObject content = jo.optJSONObject("content");
			type = content.optString("type");
			if (type.equals("member_card")) {
				bonus = content.optString("bonus");
				if (bonus.equals("0")) {
					Toast.makeText(this, "未满足使用卡券条件", Toast.LENGTH_LONG).show();
				} else {
					amount = Float.valueOf(content.optString("de_discount")).floatValue();
					wxText.setVisibility(View.VISIBLE);
					wxText.setText("微信卡券折扣减" + amount + " 元");
					hintText.setText("您有" + bonus + "积分，每10积分可抵扣1元");
					wxCardLayout.setVisibility(View.VISIBLE);
				}
			} else {
				amount = Float.valueOf(content.optString("amount")).floatValue();
				wxCardNo = cardEdit.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("amount", amount);
				intent.putExtra("wxCard", wxCardNo);
				this.setResult(RESULT_OK, intent);
				finish();
			}
		} else {
			// Failure still returns RESULT_OK, but with an empty wxCard; the toast is raised after
			// finish, using this activity as its context.
			Intent intent = new Intent();
			intent.putExtra("wxCard", "");
			this.setResult(RESULT_OK, intent);
			finish();
			Toast.makeText(this, jo.getString("message"), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.invoice_save:
				// Second save, once wxCardLayout is shown: the typed points are divided by 10 and
				// floored, so 25 becomes 2, and the result must not exceed bonus/10, so a bonus of
				// 30 allows up to 3. An empty field counts as 0, and wxCardBonus carries the
				// floored value rather than the raw points.
				if (wxCardLayout.isShown()) {
					wxCardNo = cardEdit.getText().toString();
					Intent intent = new Intent();
					if (pointEdit.getText().toString().equals("")) {
						pointsUsed = 0;
					} else {
						pointsUsed = (float) Math.floor(Double.valueOf(pointEdit.getText().toString()) / 10);
					}

					if (pointsUsed > Float.valueOf(bonus) / 10) {
						Toast.makeText(this, "您没有足够的积分", Toast.LENGTH_LONG).show();
					} else {
						intent.putExtra("amount", amount);
						intent.putExtra("wxCard", wxCardNo);
						intent.putExtra("wxCardBonus", pointsUsed);
						intent.putExtra("card_type", 1);
						this.setResult(RESULT_OK, intent);
						finish();
					}
				} else {
					// First save asks the server about the card against the order total, and the
					// answer comes back in onReply.
					wxCardModel.getWxCard(totalPrice, cardEdit.getText().toString());
				}
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice);

		Intent intent = getIntent();
		amount = intent.getFloatExtra("amount", 0);
		totalPrice = intent.getFloatExtra("totalPrice", 0);
		wxCardNo = intent.getStringExtra("wxCard");

		wxCardModel = new CartModel(this);
		wxCardModel.addResponseListener(this);

		backButton = (ImageView) findViewById(R.id.invoice_back);
		titleText = (TextView) findViewById(R.id.text);
		wxText = (TextView) findViewById(R.id.wx_text);
		hintText = (TextView) findViewById(R.id.wx_card_hint);
		wxCardLayout = (LinearLayout) findViewById(R.id.wxcard_layout);

		titleText.setText("微信卡券");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		saveButton = (Button) findViewById(R.id.invoice_save);
		saveButton.setText("确认");
		saveButton.setOnClickListener(this);

		cardEdit = (EditText) findViewById(R.id.invoice_taitou);
		pointEdit = (EditText) findViewById(R.id.wx_card_point);
		// A non-zero incoming amount means a card was already applied, so its discount and number
		// are shown again.
		if (amount != 0) {
			wxText.setVisibility(View.VISIBLE);
			wxText.setText("微信卡券折扣减" + amount + " 元");
			cardEdit.setText(wxCardNo);
		} else {
			cardEdit.setHint("请输入微信卡券号");
		}
	}
}
