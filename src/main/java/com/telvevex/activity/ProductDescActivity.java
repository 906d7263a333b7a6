/*
 * Shows a product's HTML description, passed in the goods_desc extra, in a WebView under a fixed
 * title with a back button. Links tapped inside the page load in the same WebView rather than
 * being handed to another app. The page opens zoomed out, with zoom controls and JavaScript
 * enabled.
 */
package com.telvevex.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;

import org.json.JSONObject;

public class ProductDescActivity extends BaseActivity implements ReplyListener {
    private TextView titleView;
    private ImageView backButton;

    private WebView descWebView;

    @Override
    public void onReply(String url, JSONObject jo, AjaxStatus status) {
        // A reply whose URL ends with /goods/desc replaces the shown page with an empty document.
        // Every other reply is ignored.
        if (url.endsWith("/goods/desc")) {
            descWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.product_desc);

        Intent intent = getIntent();
        // This is null when the extra is absent, and it is passed straight to the WebView.
        String desc = intent.getStringExtra("goods_desc");

        titleView = (TextView) findViewById(R.id.top_view_text);
        Resources resource = getBaseContext().getResources();
        String titleString = resource.getString(R.string.gooddetail_desc);
        titleView.setText(titleString);

        backButton = (ImageView) findViewById(R.id.top_view_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }

        });

        descWebView = (WebView) findViewById(R.id.help_web);
        // The null base URL leaves relative links and image paths in the HTML with no page to
        // resolve against.
        descWebView.loadDataWithBaseURL(null, desc, "text/html", "utf-8", null);
        descWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView.
                view.loadUrl(url);
                return true;
            }

        });
        // The initial scale is a percentage. Together with the wide viewport and overview mode set
        // below, it makes the page open fitted to the view width.
        descWebView.setInitialScale(25);
        WebSettings webSettings = descWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        descWebView.getSettings().setUseWideViewPort(true);
        descWebView.getSettings().setLoadWithOverviewMode(true);
    }
}
