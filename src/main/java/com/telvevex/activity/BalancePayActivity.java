/*
 * Lets the user enter how much account balance to apply to an order and returns that amount to the
 * calling screen. onCreate reads the current balance, the order total and any earlier choice from
 * the launching intent, then caps the usable amount at the smaller of balance and total. onClick
 * checks the entry against both limits and, if it passes, sends it back rounded to two decimals
 * with RESULT_OK.
 */
package com.telvevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.view.ToastView;
import com.telvevex.R;

public class BalancePayActivity extends BaseActivity implements OnClickListener{
	private ImageView backButton;
	private TextView titleText;
	private TextView balanceLabel;
	private Button saveButton;
	private EditText balanceInput;
	
	/**
	 * Amount chosen on an earlier visit, read from the "balance" extra; 0 means none, so the input
	 * field is left empty.
	 */
	private float initialBalance;
	/**
	 * Starts as the order total and is lowered to the balance when that is smaller: balance "30"
	 * with total 25.5 gives 25.5, while balance "20" gives 20.
	 */
	private float maxUsable;
	private String balanceAmount;
	private float totalPrice;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invoice_save:
		{
			// A blank entry or a lone "." is caught first because Float.valueOf would throw
			// NumberFormatException on either in the checks below.
			if (balanceInput.getText().toString().equals("") || balanceInput.getText().toString().equals(".")) {
				ToastView t = new ToastView(this, "");
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}else if(Float.valueOf(balanceInput.getText().toString())>Float.valueOf(balanceAmount)){
				ToastView t = new ToastView(this, "");
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}else if (Float.valueOf(balanceInput.getText().toString())>maxUsable) {
				ToastView t = new ToastView(this, ""+maxUsable+"");
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}else {
				Intent intent = new Intent();
				// Math.round gives whole hundredths: 12.345 becomes 1234.5, rounds to 1235, and
				// dividing by 100 yields 12.35.
				float balanceRound = Math.round(Float.valueOf(balanceInput.getText().toString())*100);
				intent.putExtra("balance",balanceRound/100);
				setResult(Activity.RESULT_OK, intent);// 当点提交按钮时设置回传状态及数据
				finish();
			}
		}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_pay_layout);
		Intent intent = getIntent();
		initialBalance = intent.getFloatExtra("balance", 0);
		balanceAmount = intent.getStringExtra("balance_pay");
		totalPrice = intent.getFloatExtra("totalPrice", 0);
		
		maxUsable = totalPrice;
		backButton = (ImageView)findViewById(R.id.invoice_back);
		titleText = (TextView)findViewById(R.id.text);
		balanceLabel = (TextView)findViewById(R.id.balance_text);
		backButton.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				finish();
			}
		});
				
		saveButton = (Button)findViewById(R.id.invoice_save);
		saveButton.setOnClickListener(this);
		
		balanceInput = (EditText)findViewById(R.id.balance_use);
		balanceInput.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		
		// balanceAmount arrives as a string, so it is parsed each time it is compared.
		if (Float.valueOf(balanceAmount)<maxUsable) {
			maxUsable = Float.valueOf(balanceAmount);
		}
		
		
		
		balanceLabel.setText(""+balanceAmount+" 余额，最多可使用"+maxUsable);
		if (initialBalance != 0) {
			balanceInput.setText(initialBalance+"");
		}
		
	}
}
