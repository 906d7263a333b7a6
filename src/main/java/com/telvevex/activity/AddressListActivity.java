/*
 * Lists the user's addresses, loaded through AddressManager. Each get_all_user_addr reply either
 * shows the empty text or builds a new AddressAdapter over the manager's list. The adapter reports
 * a pick through a Handler message, which this screen turns into RESULT_OK carrying "address_id".
 * Child screens that end with result code 104 cause the list to be fetched again.
 */
package com.telvevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;
import com.telvevex.adapter.AddressAdapter;
import com.telvevex.data.AddressManager;

import org.json.JSONObject;

/**
 * The address book. With the int extra "mode" 1 it picks the delivery address of an order: a tap
 * returns RESULT_OK with "address_id". Otherwise a tap edits the address (request 103; result 104
 * reloads) and "新增收货地址" adds one.
 */
public class AddressListActivity extends BaseActivity implements ReplyListener {

	private AddressManager addressManager;
	private ListView listView;
	private TextView emptyText;
	private int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list);
		// The mode defaults to 0, the edit mode, and it is passed on to the adapter.
		mode = getIntent().getIntExtra("mode", 0);
		((TextView) findViewById(R.id.top_view_text)).setText(mode == 1 ? "选择收货地址" : "收货地址");
		findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.address_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding uses request 105, but onActivityResult checks only the result code, so an
				// add or an edit that returns 104 reloads the list.
				startActivityForResult(new Intent(AddressListActivity.this, NewAddressActivity.class), 105);
			}
		});
		listView = (ListView) findViewById(R.id.address_list);
		emptyText = (TextView) findViewById(R.id.address_empty);
		addressManager = new AddressManager(this);
		addressManager.addResponseListener(this);
		addressManager.getAddressList();
	}

	@Override
	public void onReply(String url, JSONObject jo, AjaxStatus status) {
		if (url.endsWith("c=app_user&m=get_all_user_addr")) {
			// An empty book gets no adapter and shows the empty text instead.
			if (addressManager.addressList.size() == 0) {
				listView.setAdapter(null);
				emptyText.setVisibility(View.VISIBLE);
				return;
			}
			emptyText.setVisibility(View.GONE);
			// A fresh adapter is built on every reply instead of the old one being updated, so it
			// always wraps the current list.
			AddressAdapter adapter = new AddressAdapter(this, this, addressManager.addressList, mode);
			adapter.handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// A message with what 1 carries the chosen address id in arg1; other codes are
					// ignored.
					if (msg.what == 1) {
						Intent data = new Intent();
						data.putExtra("address_id", msg.arg1);
						setResult(RESULT_OK, data);
						finish();
					}
				}
			};
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted here; only result code 104 triggers a reload.
		if (resultCode == 104) {
			addressManager.getAddressList();
		}
	}
}
