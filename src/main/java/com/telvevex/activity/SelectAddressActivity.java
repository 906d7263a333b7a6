/*
 * Shows the delivery regions to choose from. onCreate reads an optional "city" extra, stores the
 * device id in AppUtils, registers with an AddressManager and requests the delivery areas. onReply
 * parses the returned content array into provinces with their cities and gives them to a new
 * AreaAdapter. hasCity is set in onCreate before the request is sent, so the reply already sees
 * its final value when it builds the adapter.
 */
package com.telvevex.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.d;
import cn.jpush.android.api.f;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.AppUtils;
import com.telvevex.R;
import com.telvevex.adapter.AreaAdapter;
import com.telvevex.data.AddressManager;
import com.telvevex.object.Region;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddressActivity extends BaseActivity implements ReplyListener {

	private AreaAdapter areaAdapter;
	private AddressManager presenter;
	private String city;

	private TextView titleText;
	private TextView cityText;
	private ImageView backButton;
	private ListView provinceList;

	private boolean hasCity = false;

	/** 获取设备ID */
	public static String readDeviceId(ContextWrapper context) {
		String deviceId = ((TelephonyManager) context.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		return deviceId;
	}

	@Override
	public void onReply(String url, JSONObject rootObject, AjaxStatus status) throws JSONException {
		// Only the delivery-areas response is handled. getJSONArray throws JSONException, which
		// propagates to the caller, when "content" is missing.
		if (url.endsWith("c=app_index&m=get_deliver_areas")) {
			JSONArray contentArray = rootObject.getJSONArray("content");
			ArrayList<Region> regions = Region.parseProvincesWithCities(contentArray);
			// A new adapter is built for each reply and carries hasCity as it was set in onCreate.
			areaAdapter = new AreaAdapter(hasCity, SelectAddressActivity.this, regions);

			provinceList.setAdapter(areaAdapter);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_address_layout);

		Intent intent = getIntent();
		city = intent.getStringExtra("city");

		titleText = (TextView) findViewById(R.id.top_view_text);
		cityText = (TextView) findViewById(R.id.city_name);
		provinceList = (ListView) findViewById(R.id.province_list);

		backButton = (ImageView) findViewById(R.id.top_view_back);
		// The back arrow is hidden, so the top bar offers no way back from this screen.
		backButton.setVisibility(View.GONE);

		String deviceId = readDeviceId(SelectAddressActivity.this);
		AppUtils.setDeviceId(deviceId);

		d.a(getApplicationContext(), AppUtils.getDeviceId(), null, new f() {
			@Override
			public void a(int responseCode, String alias, Set<String> tags) {
			}
		});

		// Without a "city" extra, the city text keeps its layout value and hasCity stays false.
		if (city != null) {
			cityText.setText(city);
			hasCity = true;
		}

		String title = "选择配送地区";
		titleText.setText(title);

		presenter = new AddressManager(SelectAddressActivity.this);
		presenter.addResponseListener(this);

		// Sent after the callback is registered, so the response reaches onReply(String, ...).
		presenter.fetchDeliverAreas();
	}
}
