package com.ZalteZa.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telvevex.R;

/**
 * Shows the web page of the extra "weburl" in the app, under the title of the extra "webtitle".
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		((TextView) findViewById(R.id.webview_title)).setText(getIntent().getStringExtra("webtitle"));
		WebView webView = (WebView) findViewById(R.id.webview);
		// Scripts are off by default in a WebView; this turns them on.
		webView.getSettings().setJavaScriptEnabled(true);
		// With a client set, tapped links load in this view rather than in another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("weburl"));
	}
}
