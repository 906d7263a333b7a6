/*
 * Edits a free-text order remark. The current remark arrives in the "remark" extra and is shown in
 * the input, and Save returns the edited text to the caller under the same key with RESULT_OK. The
 * back arrow finishes without setting a result.
 */
package com.telvevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.telvevex.R;

public class InvoiceActivity extends BaseActivity implements View.OnClickListener {

	private ImageView invoiceBack;
	private Button saveButton;
	private EditText remarkInput; // 备注

	private TextView titleText;

	private String remark = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice);
		remark = getIntent().getStringExtra("remark");
		invoiceBack = (ImageView) findViewById(R.id.invoice_back);
		titleText = (TextView) findViewById(R.id.text);
		titleText.setText("备注");
		invoiceBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		saveButton = (Button) findViewById(R.id.invoice_save);
		saveButton.setOnClickListener(this);

		remarkInput = (EditText) findViewById(R.id.invoice_taitou);

		// A missing or empty remark leaves the field blank and shows the hint instead.
		if (remark != null && !remark.equals("")) {
			remarkInput.setText(remark);
		} else {
			remarkInput.setHint("请输入备注");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invoice_save:
			Intent intent = new Intent();
			// The text is returned even when it is empty, so the caller can clear an earlier
			// remark.
			intent.putExtra("remark", remarkInput.getText().toString());
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}
}
