/*
 * Lets the user view and edit bank withdrawal details, confirmed by an SMS code. onCreate wires
 * the views, creates a UserAccount for SMS requests and a UserManager that fetches the user
 * profile. onReply fills the form when the profile arrives and closes the screen after the save
 * reply. Pressing the SMS button requests a code and starts a Timer whose ticks go to a Handler
 * that counts down the button text. submitBankInfo checks every field and writes the values into
 * the shared userDetail object before sending it.
 */
package com.telvevex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;
import com.telvevex.data.UserAccount;
import com.telvevex.data.UserManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BankInfoActivity extends BaseActivity implements OnClickListener, ReplyListener{
	private TextView smsButton;
	
	private ImageView backButton;
	private TextView submitButton;
	
	private EditText checkCodeInput;
	private EditText passwordInput;
	private EditText bankCardInput;
	private EditText bankInput;
	private EditText bankNameInput;
	
	private Timer smsTimer;
	private TimerTask smsTimerTask;

	private UserAccount smsCodeManager;
	private UserManager userInfoManager; 
	
	/**
	 * Created on the main thread when the activity is built, so messages sent from the Timer
	 * thread are handled here, where changing views is allowed. The count lives only in the button
	 * text. "60" is set before the first tick, which fires at once and shows 59. The tick that
	 * reads 1 cancels the timer and restores the button, about 59 seconds later.
	 */
	private Handler countdownHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			int value = Integer.valueOf(smsButton.getText().toString());
			
			if (value == 1) {
				smsTimer.cancel();
				smsButton.setText("");
				smsButton.setEnabled(true);
			}else {
				value -= 1;
				smsButton.setText(""+value);
			}
		};	
	};
	
	public void updateBankInfo(){
		
		// The profile fields can hold the literal text "null", which is shown as an empty field
		// instead of that word.
		if (userInfoManager.userDetail.bankNo.equals("null")) {
			bankCardInput.setText("");
		}else {
			bankCardInput.setText(userInfoManager.userDetail.bankNo);
		}
		
		if (userInfoManager.userDetail.shopBank.equals("null")) {
			bankInput.setText("");
		}else {
			bankInput.setText(userInfoManager.userDetail.shopBank);
		}
		
		if (userInfoManager.userDetail.bankUserName.equals("null")) {
			bankNameInput.setText("");
		}else {
			bankNameInput.setText(userInfoManager.userDetail.bankUserName);
		}
		
		
	}
	
	@Override
	public void onReply(String url, JSONObject rawData,AjaxStatus responseData) {
		// Replies from both managers come through this one listener and are told apart by how the
		// request URL ends.
		if(url.endsWith("c=app_user&m=get_user_info")){
			updateBankInfo();
		}else if (url.endsWith("c=app_user&m=edit_user_detail")) {
			Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
			finish();
		}
		
	}
	
	public void submitBankInfo(){
		
		// Fields are checked in this order, and only the first empty one is reported.
		if (bankNameInput.getText().toString().equals("")) {
			Toast.makeText(this, "开户行姓名不能为空", Toast.LENGTH_SHORT).show();
		}else if (bankInput.getText().toString().equals("")) {
			Toast.makeText(this, "开户行不能为空", Toast.LENGTH_SHORT).show();
		}else if (bankCardInput.getText().toString().equals("")) {
			Toast.makeText(this, "开户行卡号不能为空", Toast.LENGTH_SHORT).show();
		}else if (passwordInput.getText().toString().equals("")) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}else if (checkCodeInput.getText().toString().equals("")) {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
		}else {

			userInfoManager.userDetail.bankUserName  	= bankNameInput.getText().toString();
			userInfoManager.userDetail.shopBank 	= 	bankInput.getText().toString();
			userInfoManager.userDetail.bankNo 	= 	bankCardInput.getText().toString();
			userInfoManager.userDetail.withdrawPasswd 	= 	passwordInput.getText().toString();
			// The SMS code travels to the server in the profile's remark field.
			userInfoManager.userDetail.remark 	= 	checkCodeInput.getText().toString();
			// The shared profile object is changed in place before the request is made, so the
			// local copy already holds the new values.
			userInfoManager.setUserInfo(userInfoManager.userDetail,1);			
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_back:
			finish();
			break;
		case R.id.bank_submit:
			submitBankInfo();
			break;
		case R.id.get_sms:
		{
			// Keeping the button disabled until the countdown ends stops a second timer from being
			// started over the first.
			smsButton.setEnabled(false);
			smsCodeManager.requestSmsCode(userInfoManager.userDetail.mobile, 1);
			smsButton.setText("60");
			smsTimer = new Timer();
			smsTimerTask = new TimerTask() {
								
				@Override
				public void run() {
					BankInfoActivity.this.countdownHandler.sendEmptyMessage(0);
				}
			};
			// A zero delay with a 1000 ms period gives one tick per second, starting immediately.
			smsTimer.schedule(smsTimerTask, 0, 1000);
		}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_info_layout);
		
		smsButton = (TextView)findViewById(R.id.get_sms);
		backButton = (ImageView)findViewById(R.id.user_back);
		submitButton = (TextView)findViewById(R.id.bank_submit);
		
		checkCodeInput = (EditText)findViewById(R.id.info_check);
		passwordInput = (EditText)findViewById(R.id.info_password);
		bankCardInput = (EditText)findViewById(R.id.info_bank_card);
		bankInput = (EditText)findViewById(R.id.info_bank);
		bankNameInput = (EditText)findViewById(R.id.info_bank_name);
		smsButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		smsCodeManager = new UserAccount(this);
		smsCodeManager.addResponseListener(this);
		
		userInfoManager = new UserManager(this);
		userInfoManager.addResponseListener(this);
		userInfoManager.getUserInfo();
		
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops further ticks after the activity is gone; smsTimer is still null
		// if no code was ever requested.
		if (smsTimer != null) {
			smsTimer.cancel();
		}
		super.onDestroy();
	}
}
