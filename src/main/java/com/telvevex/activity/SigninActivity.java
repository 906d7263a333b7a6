/*
 * Collects a user name and password, checks their lengths locally and sends them through
 * LoginManager. The login reply closes the screen with a "login" = true result. The register link
 * opens SignupActivity with request code 1, and the username and password it returns are copied
 * back into the inputs, so the user can sign in straight away. The two phone labels open the
 * dialer with their own text as the number, and both the header back button and the hardware Back
 * key close the screen with the slide-up animation.
 */
package com.telvevex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;
import com.telvevex.data.LoginManager;
import com.telvevex.object.Region;

import org.json.JSONObject;

public class SigninActivity extends BaseActivity implements
		View.OnClickListener, ReplyListener {
	private ImageView backButton;
	private Button loginButton;
	private EditText usernameInput, passwordInput;
	private TextView registerLink, forgotPasswordLink;
	private TextView phoneOneText;
	private TextView phoneTwoText;
	private String username, password;
	private String entryFlag = "";
	private LoginManager loginModel;

	/**
	 * Uses the name field's window token, which belongs to the whole window, so the keyboard hides
	 * whichever field has focus.
	 */
	public void hideKeyboard() {
		usernameInput.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(this.usernameInput.getWindowToken(), 0);	
	}
	
	@Override
	public void onReply(String url, JSONObject jSon, AjaxStatus response) {
		// Only the login reply is acted on; any other URL is ignored.
		if (url.endsWith("c=app_user&m=login")) {
			Intent result = new Intent();
			result.putExtra("login", true);
			// The result is set before finish so that the caller receives it.
			this.setResult(RESULT_OK, result);
			this.finish();
			// After a login the Region selection is reset to province 1 and city 1.
			Region.setSelectedProvince(1);
			Region.setSelectedCity(1);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when SignupActivity closes without setting a result, for example through
		// its back button, so the inputs are left as they were.
		if (requestCode == 1) {
			if (data != null) {
				String username = data.getStringExtra("username");
				String password = data.getStringExtra("password");
				usernameInput.setText(username);
				passwordInput.setText(password);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		// The empty-field messages are loaded on every click, including clicks that never use
		// them.
		Context context = getBaseContext();
		Resources resources = context.getResources();
		String user_name_cannot_be_empty = resources.getString(R.string.user_name_cannot_be_empty);
		String password_cannot_be_empty = resources.getString(R.string.password_cannot_be_empty);
		switch (view.getId()) {
		case R.id.login_back:
			finish();
			hideKeyboard();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case R.id.login_login:
			// For example, name "a" with password "secret1" shows the too-short toast, passes both
			// empty checks, and then returns at the combined length check without logging in.
			username = this.usernameInput.getText().toString();
			password = this.passwordInput.getText().toString();
			// Each failed check shows its toast. The empty checks stop at once; a failed length
			// check stops the login request just before it is sent.
			if (username.length() < 2) {
				com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(SigninActivity.this, resources.getString(R.string.username_too_short));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			if (username.length() > 20) {
				com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(	SigninActivity.this, resources.getString(R.string.username_too_long));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			if (password.length() < 6) {
				com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(SigninActivity.this, resources.getString(R.string.password_too_short));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			if (password.length() > 20) {
				com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(SigninActivity.this, resources.getString(R.string.password_too_long));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			if ("".equals(username)) {
				com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(SigninActivity.this, user_name_cannot_be_empty);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			if ("".equals(password)) {
				com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(SigninActivity.this, password_cannot_be_empty);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// Repeats the four length limits above, so a name of 2–20 and a password of 6–20
			// characters are the only inputs that reach the request.
			if (username.length() < 2 || username.length() > 20 || password.length() < 6 || password.length() > 20) {
				return;
			}
			// The keyboard is hidden only after the request is sent. The screen stays open until
			// the login reply arrives.
			loginModel.login(username, password);
			hideKeyboard();
			break;
		case R.id.login_register:
			Intent intent = new Intent(SigninActivity.this, SignupActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.forgot_pw:
			Intent intent1 = new Intent(SigninActivity.this, ForgottenPasswordActivity.class);
			startActivity(intent1);
			break;
		case R.id.tv_phone_one:
		case R.id.tv_phone_two:
			// Both labels share this branch, and the clicked view's id picks which text becomes
			// the number.
			String phone = null;
			if( R.id.tv_phone_one == view.getId()){
				phone = phoneOneText.getText().toString().trim();
			}else{
				phone = phoneTwoText.getText().toString().trim();
			}
			// 点击电话拨号
			Intent phoneIntent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + phone));
			// The dialer is started in a new task.
			phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(phoneIntent);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen; other keys go on to the system.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the launching intent carries no "flag" extra.
		this.entryFlag = getIntent().getStringExtra("flag");
		setContentView(R.layout.signin);
		this.backButton = ((ImageView) findViewById(R.id.login_back));
		this.loginButton = ((Button) findViewById(R.id.login_login));
		this.usernameInput = ((EditText) findViewById(R.id.login_name));
		this.passwordInput = ((EditText) findViewById(R.id.login_password));
		this.registerLink = ((TextView) findViewById(R.id.login_register));
		this.forgotPasswordLink = ((TextView) findViewById(R.id.forgot_pw));
		
		// 电话拨号
		this.phoneOneText = (TextView) findViewById(R.id.tv_phone_one);
		this.phoneTwoText = (TextView) findViewById(R.id.tv_phone_two);
 
		backButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registerLink.setOnClickListener(this);
		forgotPasswordLink.setOnClickListener(this);
		// 电话拨号
		phoneOneText.setOnClickListener(this);
		phoneTwoText.setOnClickListener(this);
		loginModel = new LoginManager(this);
		// Registered once here, so each LoginManager reply in this screen's lifetime goes to
		// onReply.
		loginModel.addResponseListener(this);
	}
}
