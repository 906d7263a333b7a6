/*
 * Edits a WeChat ID on the shared invoice layout. The incoming remark extra pre-fills the field,
 * save returns the text as remark with RESULT_OK, and the back button finishes without setting a
 * result, so the caller receives RESULT_CANCELED.
 */
package com.telvevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.telvevex.R;

public class WxNameActivity extends BaseActivity implements View.OnClickListener {

	private EditText wxNameEdit;
	private ImageView backButton;
	private Button saveButton;
	private TextView titleText;
	private String remark = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.invoice_save:
				Intent intent = new Intent();
				intent.putExtra("remark", wxNameEdit.getText().toString());
				this.setResult(RESULT_OK, intent);
				finish();
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice);

		Intent intent = getIntent();
		remark = intent.getStringExtra("remark");

		backButton = (ImageView) findViewById(R.id.invoice_back);
		titleText = (TextView) findViewById(R.id.text);

		titleText.setText("微信号");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		saveButton = (Button) findViewById(R.id.invoice_save);
		saveButton.setOnClickListener(this);

		wxNameEdit = (EditText) findViewById(R.id.invoice_taitou);
		// getStringExtra returns null when the extra is absent, so both a null and an empty remark
		// fall back to the hint.
		if (remark != null && !remark.equals("")) {
			wxNameEdit.setText(remark);
		} else {
			wxNameEdit.setHint("请输入微信号");
		}
	}
}
