/*
 * Lets the buyer enter how many points to spend on an order and returns the number under "point"
 * with RESULT_OK. onCreate works out the usable maximum from the order total, the fee and the
 * point balance, all taken from the intent. onClick checks the entry against those limits before
 * returning it. A failed check shows a toast, resets the input to "0" and keeps the screen open.
 */
package com.telvevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.view.ToastView;
import com.telvevex.R;

/**
 * 输入积分
 *
 */
public class PointActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backImage;
	private TextView titleText;
	private TextView balanceText;
	private Button saveButton;
	private EditText pointInput;

	/**
	 * Half of (totalPrice minus fee), rounded down to whole units and multiplied by 100, so it is
	 * always a multiple of 100.
	 */
	private float maxDeduction;
	private int totalPoints;
	private float totalPrice;
	private float fee;
	private int maxUsable;
	/**
	 * Points already chosen earlier, used to prefill the input.
	 */
	private int previousPoints;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.invoice_save:
				// An empty input counts as 0, which returns 0 and means no points are used.
				int usedPoints = 0;
				if (pointInput.getText() != null && !pointInput.getText().toString().equals("")) {
					// The input allows digits only; a value beyond int range is more than any balance.
					try {
						usedPoints = Integer.valueOf(pointInput.getText().toString());
					} catch (NumberFormatException e) {
						usedPoints = Integer.MAX_VALUE;
					}
				}
				if (usedPoints == 0) { //不使用积分
					Intent data = new Intent();
					data.putExtra("point", usedPoints);
					this.setResult(RESULT_OK, data);
					finish();
				} else if (usedPoints > totalPoints) {
					ToastView toast = new ToastView(this, "积分不足");
					toast
							.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					pointInput.setText("0");
				} else if (usedPoints % 100 != 0 || usedPoints < 100) {
					ToastView toast = new ToastView(this, "积分数量必须是大于100的整数");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					pointInput.setText("0");
				} else if (usedPoints > maxUsable) {
					ToastView toast = new ToastView(this, "本次可以使用 " + maxUsable + " 积分");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					pointInput.setText("0");
				} else {
					Intent data = new Intent();
					float thisTime = Float.valueOf(pointInput.getText().toString());
					float after = (maxDeduction - thisTime / 100) * 100;
					after = (float) (Math.round(after)) / 100;
					// The text is parsed again; by this point it has passed every check, so it is
					// a valid int.
					data.putExtra("point", Integer.valueOf(pointInput.getText().toString()));
					this.setResult(RESULT_OK, data);
					finish();
				}
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_layout);

		Intent intent = getIntent();
		previousPoints = intent.getIntExtra("point", 0);//已使用的积分
		// "pointAll" must be a decimal string; Integer.valueOf throws if it is missing or not a
		// number.
		totalPoints = Integer.valueOf(intent.getStringExtra("pointAll"));//总可用积分
		fee = intent.getFloatExtra("fee", 0.0f);        //运费
		totalPrice = intent.getFloatExtra("totalPrice", 0.0f);
		// For example, totalPrice 57.8 and fee 10 give (47.8)/2 = 23.9, which floors to 23, so the
		// result is 2300.
		maxDeduction = (float) (Math.floor((totalPrice - fee) / 2) * 100);

		this.backImage = (ImageView) this.findViewById(R.id.invoice_back);
		this.titleText = (TextView) this.findViewById(R.id.text);
		this.balanceText = (TextView) findViewById(R.id.balance_text);

		this.backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		saveButton = (Button) findViewById(R.id.invoice_save);
		saveButton.setOnClickListener(this);
		pointInput = (EditText) this.findViewById(R.id.balance_use);
		pointInput.setInputType(InputType.TYPE_CLASS_NUMBER);

		// Because maxDeduction is already a multiple of 100, this equals maxDeduction.
		int pointMaxDeduction = (int) Math.floor(maxDeduction / 100) * 100;

		// Below 100 means (totalPrice - fee)/2 is under 1; for example, 1.5/2 floors to 0, so no
		// points can be used.
		if (maxDeduction < 100) {
			maxUsable = 0;
		} else if (totalPoints < pointMaxDeduction) {
			int points = totalPoints;
			// Integer division already drops the remainder; for example, a balance of 1250 gives
			// 12 and then 1200.
			int hundreds = (int) Math.floor(points / 100);
			maxUsable = hundreds * 100;
		} else {
			maxUsable = (int) Math.floor(maxDeduction / 100) * 100;
		}
		this.balanceText.setText("您有 " + totalPoints + " 积分,本次可以使用 " + maxUsable + " 积分");
		// A previous value of 0 leaves the input empty instead of showing "0".
		if (previousPoints != 0) {
			pointInput.setText(previousPoints + "");
		}

	}

}
