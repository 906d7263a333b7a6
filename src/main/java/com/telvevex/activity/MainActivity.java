package com.telvevex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.telvevex.R;
import com.telvevex.data.HomeDataManager;

/**
 * The main screen: the tab fragments' container above the bottom tab bar (TabsFragment). The tab
 * bar gives its handler through setHandler; the extra "tab"="4" asks it for the profile tab.
 */
public class MainActivity extends FragmentActivity {

	private Handler handler;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		if ("4".equals(getIntent().getStringExtra("tab"))) {
			handler.sendEmptyMessage(4);
		}
		new HomeDataManager(this).checkUpdate();
	}
}
