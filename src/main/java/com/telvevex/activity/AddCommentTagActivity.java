/*
 * Lets the user type new review tags and saves them through GoodsModel.addCommentTags. The order
 * and goods ids come from the starting intent. When the add_commtag reply arrives, the screen
 * returns RESULT_OK carrying the reply's JSON and the raw text that was typed, then finishes. The
 * back button finishes without a result.
 */
package com.telvevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;
import com.telvevex.data.GoodsModel;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 添加标签: the user types new tags for the goods being reviewed, separated by "，"; they are saved
 * with add_commtag and handed back to the review screen as "jo" (the reply) and "list" (the names).
 */
public class AddCommentTagActivity extends Activity implements ReplyListener {
	private EditText tagEdit;
	private TextView titleText;
	private TextView rightText;
	private LinearLayout rightButton;
	private ImageView backButton;
	private GoodsModel requestApi;
	private String orderSn;
	private String goodId;
	/**
	 * Trimmed input from the last save click; it is returned unsplit as "list".
	 */
	private String tagList;

	@Override
	public void onReply(String url, JSONObject json, AjaxStatus status) {
		// The model may deliver other replies to this listener, so only the add_commtag route is
		// handled.
		if (url.endsWith("c=app_good&m=add_commtag")) {
			Intent data = new Intent();
			data.putExtra("jo", json.toString());
			data.putExtra("list", tagList);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_comment_tag);
		Intent intent = getIntent();
		orderSn = intent.getStringExtra("orderSn");
		goodId = intent.getStringExtra("goodId");

		titleText = (TextView) findViewById(R.id.top_view_text);
		backButton = (ImageView) findViewById(R.id.top_view_back);
		rightButton = (LinearLayout) findViewById(R.id.top_right_button);
		rightText = (TextView) findViewById(R.id.top_right_text);
		tagEdit = (EditText) findViewById(R.id.tag_text);
		titleText.setText("添加标签");
		rightText.setText("保存");
		rightButton.setVisibility(View.VISIBLE);

		requestApi = new GoodsModel(this);
		// Registered before any request is sent, so that the save reply reaches onReply.
		requestApi.addResponseListener(this);

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tagList = tagEdit.getText().toString().trim();
				// Empty input only shows a toast, and nothing is sent.
				if (tagList.equals("")) {
					Toast.makeText(AddCommentTagActivity.this, "请输入标签", Toast.LENGTH_SHORT).show();
				} else {
					// Splits only on the full-width comma "，", so text joined by ASCII commas
					// stays a single tag.
					List<String> tags = Arrays.asList(tagList.split("，"));
					requestApi.addCommentTags(orderSn, goodId, tags);
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
