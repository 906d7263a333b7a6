/*
 * A settings screen whose account entries open their own screens, or send a signed-out user to
 * sign-in first. uid comes from the "userInfo" preferences in onCreate and is read again when
 * sign-in returns with request code 15; an empty uid counts as signed out. The exit entry asks for
 * confirmation, then blanks uid and sid both in the preferences and in Session and starts
 * MainActivity with clear flags. Leaving with back sets RESULT_OK unless a sign-in was started
 * from here.
 */
package com.telvevex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.model.ReplyListener;
import com.ZalteZa.view.ConfirmDialog;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;
import com.telvevex.object.Session;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener, ReplyListener {

	private TextView titleText;
	private TextView mobileText;
	private LinearLayout mobileLayout;
	private LinearLayout officialWebLayout;
	private Button exitButton;
	private ImageView backButton;
	private LinearLayout forgotPasswordLayout;
	private LinearLayout modInfoLayout;
	private LinearLayout bankInfoLayout;

	private SharedPreferences userPrefs;
	private SharedPreferences.Editor prefsEditor;
	private String uid;
	private boolean autoLogin = true;
	/**
	 * Set when any entry sends the user to sign-in and never cleared in this class. From then on,
	 * back finishes without setting a result.
	 */
	private boolean loginPending = false;
	private ConfirmDialog exitDialog;

	/**
	 * This screen sends no requests, so there is nothing to handle here.
	 */
	@Override
	public void onReply(String url, JSONObject rootObject, AjaxStatus data) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Request 15 is the sign-in started from onClick. uid is reloaded whatever the result code
		// is, so a cancelled sign-in leaves it empty.
		case 15:
			userPrefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			prefsEditor = userPrefs.edit();
			uid = userPrefs.getString("uid", "");
			break;
		}
	}

	@Override
	public void onBackPressed(){
		// The result is RESULT_OK with an empty Intent, and it is set only while loginPending is
		// false.
		if(!loginPending)
			setResult(RESULT_OK, new Intent());

		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			onBackPressed();
			break;
		case R.id.forgot_password:
			// The three account entries share one rule. When signed out, they start SigninActivity
			// for result 15 and set loginPending; when signed in, they open their own screen
			// directly.
			if (uid.equals("")) {
				startActivityForResult(new Intent(SettingActivity.this, SigninActivity.class), 15);
				overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
				loginPending = true;
			} else {
				startActivity(new Intent(SettingActivity.this, ForgottenPasswordActivity.class));
			}
			break;
		case R.id.mod_info:
			if (uid.equals("")) {
				startActivityForResult(new Intent(SettingActivity.this, SigninActivity.class), 15);
				overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
				loginPending = true;
			} else {
				startActivity(new Intent(SettingActivity.this, UserInfoActivity.class));
			}
			break;
		case R.id.bank_info:
			if (uid.equals("")) {
				startActivityForResult(new Intent(SettingActivity.this, SigninActivity.class), 15);
				overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
				loginPending = true;
			} else {
				startActivity(new Intent(SettingActivity.this, BankInfoActivity.class));
			}
			break;
		case R.id.setting_official_web:
			// The address and title are passed to WebViewActivity in the "weburl" and "webtitle"
			// extras.
			Intent intent = new Intent(this, WebViewActivity.class);
			String urlString = "http://www.mall.example";
			String titleString = "官方网站";
			intent.putExtra("weburl", urlString);
			intent.putExtra("webtitle", titleString);
			startActivity(intent);
			break;
		case R.id.setting_exitLogin:

			Resources res = getBaseContext().getResources();
			String exitString = res.getString(R.string.exit);
			String ensureExit = res.getString(R.string.ensure_exit);

			exitDialog = new ConfirmDialog(this, exitString, ensureExit);
			exitDialog.a();
			exitDialog.d.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitDialog.b();
					// Empty uid and sid are stored with commit, which writes synchronously, before
					// the same values are read back into Session. This keeps the in-memory session
					// matching the stored one.
					prefsEditor.putString("uid", "");
					prefsEditor.putString("sid", "");
					prefsEditor.commit();
					Session.getInstance().uid = userPrefs.getString("uid", "");
					Session.getInstance().sid = userPrefs.getString("sid", "");
					Intent intent = new Intent(SettingActivity.this, MainActivity.class);
					// This activity finishes right after starting MainActivity.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				}
			});
			exitDialog.e.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitDialog.b();
				}
			});

			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		userPrefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		prefsEditor = userPrefs.edit();
		uid = userPrefs.getString("uid", "");

		titleText = (TextView) findViewById(R.id.top_view_text);
		titleText.setText(getBaseContext().getResources().getString(R.string.setting));
		backButton = (ImageView) findViewById(R.id.top_view_back);
		backButton.setOnClickListener(this);
		forgotPasswordLayout = (LinearLayout) findViewById(R.id.forgot_password);
		forgotPasswordLayout.setOnClickListener(this);
		bankInfoLayout = (LinearLayout) findViewById(R.id.bank_info);
		bankInfoLayout.setOnClickListener(this);
		modInfoLayout = (LinearLayout) findViewById(R.id.mod_info);
		modInfoLayout.setOnClickListener(this);
		mobileLayout = (LinearLayout) findViewById(R.id.setting_mobile_layout);
		mobileLayout.setOnClickListener(this);
		mobileText = (TextView) findViewById(R.id.setting_mobile);
		officialWebLayout = (LinearLayout) findViewById(R.id.setting_official_web);
		exitButton = (Button) findViewById(R.id.setting_exitLogin);
		officialWebLayout.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		mobileText.setText("contact@mall.example");

		// The exit button is shown only when a uid is stored.
		if (userPrefs.getString("uid", "").equals("")) {
			exitButton.setVisibility(View.GONE);
		} else {
			exitButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
