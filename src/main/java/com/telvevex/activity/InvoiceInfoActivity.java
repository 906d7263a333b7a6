/*
 * Lets the user choose an invoice title for an order or add a new one. The caller passes a
 * "payment" JSON, which CheckoutResponse parses into the stored invoices for the list, plus the
 * current inv_type, inv_content and inv_payee. Tapping a row updates invoiceType and payee, and
 * Save returns them. Adding a title calls CartModel.saveInvoice, and onReply returns the new
 * invoice's id with the typed title. Both routes finish with RESULT_OK and the same three extras.
 */
package com.telvevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;
import com.telvevex.adapter.InvoiceAdapter;
import com.telvevex.data.CartModel;
import com.telvevex.object.Invoice;
import com.telvevex.parser.CheckoutResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceInfoActivity extends BaseActivity implements
		View.OnClickListener, ReplyListener {

	private ImageView backButton;
	private Button saveButton;
	private ListView invoiceList;
	private TextView addInvoiceButton;
	private EditText payeeInput;

	private ArrayList<Invoice> invoices = new ArrayList<Invoice>();
	private InvoiceAdapter adapter;

	/**
	 * These start at -1 and are overwritten from the intent in onCreate; -1 is also the default
	 * when an extra is missing.
	 */
	private int invoiceType = -1;
	private int invoiceContent = -1;
	private String payee = ""; // 发票抬头

	private CartModel presenter;

	private RadioButton radio1, radio2, radio3, radio4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice_manage);
		invoiceList = (ListView) findViewById(R.id.invoice_list_content);

		Intent intent = getIntent();
		String payment = intent.getStringExtra("payment");
		invoiceType = intent.getIntExtra("inv_type", -1);
		invoiceContent = intent.getIntExtra("inv_content", -1);
		payee = intent.getStringExtra("inv_payee");

		presenter = new CartModel(InvoiceInfoActivity.this);
		presenter.addResponseListener(this);

		// Stored invoices come from the "payment" JSON via CheckoutResponse.parseBuyNow. A
		// JSONException is only logged, which leaves the list empty.
		try {
			JSONObject paymentObj = new JSONObject(payment);
			CheckoutResponse parser = new CheckoutResponse();
			parser.parseBuyNow(paymentObj);
			ArrayList<Invoice> storedInvoices = parser.detail.invoices;
			// When no invoices are stored, the list view is hidden.
			if (storedInvoices != null && storedInvoices.size() > 0) {
				invoices.clear();
				invoices.addAll(storedInvoices);
			} else {
				invoiceList.setVisibility(View.GONE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		addInvoiceButton = (TextView) findViewById(R.id.add_invoice);
		backButton = (ImageView) findViewById(R.id.invoice_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		saveButton = (Button) findViewById(R.id.invoice_save);
		saveButton.setOnClickListener(this);

		addInvoiceButton.setOnClickListener(this);

		payeeInput = (EditText) findViewById(R.id.invoice_taitou);

		radio1 = (RadioButton) findViewById(R.id.radio_1);
		radio2 = (RadioButton) findViewById(R.id.radio_2);
		radio3 = (RadioButton) findViewById(R.id.radio_3);
		radio4 = (RadioButton) findViewById(R.id.radio_4);

		// The adapter shares the invoices list and receives the incoming invoiceType.
		adapter = new InvoiceAdapter(InvoiceInfoActivity.this, invoices,
				invoiceType);
		invoiceList.setAdapter(adapter);
		invoiceList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						adapter.selectedPosition = position;
						adapter.notifyDataSetChanged();
						// After a tap, inv_type carries the chosen invoice's id and inv_payee its
						// title. invoiceContent is never changed on this screen and goes back as
						// it came.
						invoiceType = invoices.get(position).id;
						payee = invoices.get(position).invoiceTitle;
					}
				});

	}

	/**
	 * These are fields rather than locals so onReply can return the title that was typed before
	 * the asynchronous save.
	 */
	String typeCode = "";
	String payeeText = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invoice_save:
			Intent intent = new Intent();
			intent.putExtra("inv_type", invoiceType);
			intent.putExtra("inv_content", invoiceContent);
			intent.putExtra("inv_payee", payee);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.add_invoice:
			// The first checked radio sets the code. If none is checked, the code keeps its last
			// value, which is "" at first.
			if (radio1.isChecked()) {
				typeCode = "1";
			} else if (radio2.isChecked()) {
				typeCode = "2";
			} else if (radio3.isChecked()) {
				typeCode = "3";
			} else if (radio4.isChecked()) {
				typeCode = "4";
			}
			payeeText = payeeInput.getText().toString();
			// An empty title only shows a toast and sends no request.
			if (payeeText.equals("")) {
				Toast.makeText(this, "抬头不能为空", Toast.LENGTH_SHORT).show();
			} else {
				presenter.saveInvoice(payeeText, typeCode);
			}
			break;
		}
	}

	@Override
	public void onReply(String url, JSONObject data, AjaxStatus res_data) {
		// Every reply is handled as the save result, since saveInvoice is this screen's only
		// request. For example, a content object whose id is 7 returns inv_type 7, with payeeText
		// as inv_payee.
		JSONObject content = data.optJSONObject("content");
		invoiceType = content.optInt("id");
		Intent intent = new Intent();
		intent.putExtra("inv_type", invoiceType);
		intent.putExtra("inv_content", invoiceContent);
		intent.putExtra("inv_payee", payeeText);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
