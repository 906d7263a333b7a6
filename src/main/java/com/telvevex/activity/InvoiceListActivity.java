/*
 * Manages the user's saved invoice titles. onCreate requests the list through CartModel, and each
 * reply is routed by its URL suffix. A list reply rebuilds the adapter from presenter.invoices,
 * while delete and save replies request the list again, so the screen always redraws from a fresh
 * list. Deletion starts in the adapter, which receives this activity and calls removeInvoice.
 * Adding reads the checked radio and the typed title and calls saveInvoice.
 */
package com.telvevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 发票管理
 */
public class InvoiceListActivity extends BaseActivity implements
		View.OnClickListener, ReplyListener {

	private ImageView backButton;
	private ListView invoiceList;
	private TextView addInvoiceButton;
	private ArrayList<Invoice> invoices = new ArrayList<Invoice>();
	private InvoiceAdapter adapter;
	private EditText payeeInput;

	private int invoiceType = -1;
	private int invoiceContent = -1;
	private String payee = "";

	private CartModel presenter;

	private RadioButton radio1, radio2, radio3, radio4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice_list_layout);
		invoiceList = (ListView) findViewById(R.id.invoice_list_content);

		presenter = new CartModel(InvoiceListActivity.this);
		// Registered before getInvoiceList so the first reply is delivered here.
		presenter.addResponseListener(this);
		presenter.getInvoiceList();

		addInvoiceButton = (TextView) findViewById(R.id.add_invoice);
		backButton = (ImageView) findViewById(R.id.invoice_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		addInvoiceButton.setOnClickListener(this);

		payeeInput = (EditText) findViewById(R.id.invoice_taitou);

		radio1 = (RadioButton) findViewById(R.id.radio_1);
		radio2 = (RadioButton) findViewById(R.id.radio_2);
		radio3 = (RadioButton) findViewById(R.id.radio_3);
		radio4 = (RadioButton) findViewById(R.id.radio_4);

	}

	/**
	 * Sends a delete request for the given invoice id; the list reloads when the invoice_del
	 * response comes back.
	 */
	public void removeInvoice(int invoiceId) {
		presenter.removeInvoice(invoiceId);
	}

	/**
	 * Kept as fields, and onClick overwrites them on each add.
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
			// The first checked radio decides the code. With none checked, the previous code is
			// sent, which is "" at first.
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
			// An empty title shows a toast and sends no request.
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
		if (url.endsWith("c=app_user&m=invoice_list")) {
			// A new adapter is made on each list reply and given this activity so its rows can
			// call removeInvoice.
			adapter = new InvoiceAdapter(InvoiceListActivity.this,
					presenter.invoices, -2, this);
			invoiceList.setAdapter(adapter);
		} else if (url.endsWith("c=app_user&m=invoice_del")) {
			presenter.getInvoiceList();
		} else if (url.endsWith("c=app_order&m=invoice_save")) {
			// The input is cleared only after the save reply arrives, and then the list is fetched
			// again to show the new entry.
			payeeInput.setText("");
			presenter.getInvoiceList();
		}
	}
}
