/*
 * Registers a new account by phone number. The get-code button asks UserAccount for an SMS code,
 * and the register button validates the form before sending the phone, password and code. When the
 * SMS reply arrives, the get-code button is disabled and a Timer posts to countdownHandler once a
 * second, counting the label down from 60 on the main thread. The register reply finishes with
 * username and password extras, which the sign-in screen reads back into its inputs.
 */
package com.telvevex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;
import com.telvevex.data.UserAccount;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SignupActivity extends BaseActivity implements
		View.OnClickListener, ReplyListener {
	/**
	 * Set in onCreate; onClick reads the validation messages from it.
	 */
	Resources resources;
	private ImageView backButton;
	private Button registerButton;
	private EditText nameInput, password1Input, password2Input, codeInput;
	private String phone, password, confirmPassword, verificationCode;
	
	private Button getCodeButton;

	private Timer countdownTimer;
	private TimerTask countdownTask;
	// counts the get-code button down once a second, then re-enables it
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int next = Integer.valueOf(getCodeButton.getText().toString());
			// The countdown stops at 1, not 0: the label goes 2 → 1, and the next tick restores
			// the prompt text and enables the button.
			if (next == 1) {
				countdownTimer.cancel();
				getCodeButton.setText("获取验证码");
				getCodeButton.setEnabled(true);
			} else {
				getCodeButton.setText(String.valueOf((next - 1)));
			}
		};
	};

	private UserAccount signupModel;
	private ArrayList<String> signupFields = new ArrayList<String>();
	private boolean submitEnabled = true;

	/**
	 * phone and password come from the fields captured in onClick, while the code is read from the
	 * input again here.
	 */
	public void submitRegistration() {
		if (!this.submitEnabled)
			return;
		hideKeyboard();
		signupModel.register(phone, password, codeInput.getText().toString());
	}

	@Override
	public void onReply(String url, JSONObject jSon, AjaxStatus response) {
		// The sign-up fields reply is accepted but does nothing.
		if (url.endsWith("/user/signupFields")) {
		} else if (url.endsWith("c=app_user&m=register_user")) {
			// 注册成功
			com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(SignupActivity.this, "注册成功");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			Intent result = new Intent();
			// The phone number is returned as the user name.
			result.putExtra("username", phone);
			result.putExtra("password", password);
			setResult(RESULT_OK, result);
			finish();
		} else if(url.endsWith("c=app_user&m=get_sms_code")){
			// Cancelling the old timer keeps a second code request from running two countdowns at
			// once.
			if (countdownTimer != null) {
				countdownTimer.cancel();
			}
			getCodeButton.setEnabled(false);
			getCodeButton.setText("60");
			countdownTimer = new Timer();
			countdownTask = new TimerTask() {
				
				@Override
				public void run() {
					countdownHandler.sendEmptyMessage(0);
				}
			};
			// No initial delay, so the first tick follows at once and the label goes from 60 to 59
			// right away.
			countdownTimer.schedule(countdownTask, 0, 1000);
		}
		else if (url.endsWith("c=app_user&m=login")) {
			// A login reply closes this screen with a "login" = true result, the same as the
			// sign-in screen does.
			Intent result = new Intent();
			result.putExtra("login", true);
			this.setResult(RESULT_OK, result);
			this.finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
	}

	public void hideKeyboard() {
		nameInput.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
		imm.hideSoftInputFromWindow(this.nameInput.getWindowToken(), 0);   
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.register_back:
			finish();
			break;
		case R.id.register_getcode:
			phone = this.nameInput.getText().toString();
			// The number must have at least 10 characters and pass isValidPhone. Otherwise no SMS request
			// is sent.
			if(phone.length() < 10 || !ForgottenPasswordActivity.isValidPhone(phone)){
				Toast.makeText(SignupActivity.this, "手机号码不合法", Toast.LENGTH_LONG).show();
			}else {
				signupModel.requestSmsCode(phone, 0);
			}
			break;
		case R.id.register_register:
			phone = this.nameInput.getText().toString();
			password = this.password1Input.getText().toString();
			confirmPassword = this.password2Input.getText().toString();
			verificationCode = codeInput.getText().toString();
			String user_name_cannot_be_empty = resources.getString(R.string.user_name_cannot_be_empty);
			String password_cannot_be_empty = resources.getString(R.string.password_cannot_be_empty);
			String password_not_match = resources.getString(R.string.password_not_match);
			String code_cannot_be_empty = resources.getString(R.string.code_cannot_be_empty);
			// The checks run in a fixed order (empty phone, phone length, empty password, empty
			// code, password length, match), and only the first failure is shown.
			if ("".equals(phone)) {
				com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(SignupActivity.this, user_name_cannot_be_empty);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			// The phone is held to the user-name limits of 2–20 characters here. The at-least-10
			// check and isValidPhone apply only to the SMS request.
			if(phone.length() < 2){
				com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(SignupActivity.this, resources.getString(R.string.username_too_short));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			if(phone.length() > 20){
				com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(SignupActivity.this, resources.getString(R.string.username_too_long));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			if ("".equals(password)) {
				com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(SignupActivity.this, password_cannot_be_empty);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			if ("".equals(verificationCode)) {
				com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(SignupActivity.this, code_cannot_be_empty);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			if(password.length() < 6){
				com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(SignupActivity.this, resources.getString(R.string.password_too_short));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			if (password.length() > 20) {
				com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(SignupActivity.this, resources.getString(R.string.password_too_long));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			// The confirmation must match exactly, so case and trailing spaces count.
			if (!password.equals(confirmPassword)) {
				com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(SignupActivity.this, password_not_match);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			submitRegistration();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		// Loaded before any click can reach onClick, which depends on it.
		resources = this.getBaseContext().getResources();
		this.backButton = ((ImageView) findViewById(R.id.register_back));
		this.registerButton = ((Button) findViewById(R.id.register_register));
		this.nameInput = ((EditText) findViewById(R.id.register_name));
		this.password1Input = ((EditText) findViewById(R.id.register_password1));
		this.password2Input = ((EditText) findViewById(R.id.register_password2));
		codeInput = ((EditText) findViewById(R.id.register_code));
		getCodeButton = (Button) findViewById(R.id.register_getcode);
		backButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		
		signupModel = new UserAccount(this);
		// Registered once, so the SMS-code, register and login replies all reach onReply.
		signupModel.addResponseListener(this);
	}
}
