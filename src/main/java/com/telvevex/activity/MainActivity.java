package com.telvevex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ZalteZa.model.Query;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;
import com.telvevex.data.HomeDataManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: the tab fragments' container above the bottom tab bar (TabsFragment). The tab
 * bar gives its handler through setHandler; the extra "tab"="4" asks it for the profile tab. At the
 * start it checks for an update and offers a version other than its own.
 */
public class MainActivity extends FragmentActivity implements ReplyListener {

	private Handler handler;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		if ("4".equals(getIntent().getStringExtra("tab"))) {
			// Message 4 goes to the tab bar's handler, which reaches this activity through
			// setHandler.
			handler.sendEmptyMessage(4);
		}
		HomeDataManager updates = new HomeDataManager(this);
		updates.addResponseListener(this);
		updates.checkUpdate();
	}

	/** The update check's reply: a version other than this app's is offered; OK opens its download. */
	@Override
	public void onReply(String url, JSONObject json, AjaxStatus status) throws JSONException {
		// Every reply to this listener is read as the update check. A reply without content or
		// version throws JSONException.
		JSONObject content = json.getJSONObject("content");
		String version = content.getString("version");
		try {
			// Only an exact match with this app's versionName suppresses the offer. Any other
			// string is offered, lower ones too.
			if (version.equals(getPackageManager().getPackageInfo(getPackageName(), 0).versionName)) {
				return;
			}
		} catch (android.content.pm.PackageManager.NameNotFoundException ex) {
			// If this app's own package info cannot be read, no dialog is shown.
			return;
		}
		// The server's url is taken as a path under Query.root.
		final String download = Query.root(this) + content.getString("url");
		final com.ZalteZa.view.ConfirmDialog dialog = new com.ZalteZa.view.ConfirmDialog(this, "发现新版本", "新版本 " + version + " 已发布，是否下载？");
		dialog.a();
		dialog.d.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.b();
				// The download link is handed to whatever app handles ACTION_VIEW for it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(download)));
			}
		});
		dialog.e.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.b();
			}
		});
	}
}
