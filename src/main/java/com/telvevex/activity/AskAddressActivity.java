/*
 * Walks the user down three region levels with one list view and one UserManager. Each
 * getRegionList reply fills regionModel.regionList, and onReply swaps in a new adapter built for
 * the current level. The public on...Selected methods record a choice, raise level and request the
 * child regions. The district choice packs every name and id into the result and closes the
 * screen.
 */
package com.telvevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;
import com.telvevex.adapter.AskAddressAdapter;
import com.telvevex.data.UserManager;

import org.json.JSONObject;

/**
 * The region picker: a province, then one of its cities, then one of its districts. The caller gets
 * the names and ids back: "userinfo" callers with result 113, "ProductDetail" callers with 114
 * (addressName, int area1..area3), the address editor with RESULT_OK (String province_id,
 * city_id, county_id and the names).
 */
public class AskAddressActivity extends BaseActivity implements View.OnClickListener, ReplyListener {

	private TextView titleText;
	private ListView regionListView;
	private UserManager regionModel;
	/**
	 * Starts at 1 to match the first request. onReply reads it when it builds the adapter, so each
	 * selector raises it before it asks for the next list.
	 */
	private int level = 1;
	private String provinceName, cityName;
	private int provinceId, cityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_address);
		titleText = (TextView) findViewById(R.id.top_view_text);
		titleText.setText("选择地区");
		((ImageView) findViewById(R.id.top_view_back)).setOnClickListener(this);
		regionListView = (ListView) findViewById(R.id.ask_address_list);

		regionModel = new UserManager(this);
		regionModel.addResponseListener(this);
		// Level 1 with parent id 0 asks for the top-level list.
		regionModel.getRegionList(1, 0);
	}

	@Override
	public void onReply(String url, JSONObject jo, AjaxStatus status) {
		// Only the region-list reply rebuilds the list. Other replies are ignored.
		if (url.endsWith("c=app_index&m=get_region_list")) {
			// A fresh adapter per reply replaces the previous level's rows.
			regionListView.setAdapter(new AskAddressAdapter(level, this, this, regionModel.regionList));
		}
	}

	public void onProvinceSelected(String name, int id) {
		provinceName = name;
		provinceId = id;
		level = 2;
		regionModel.getRegionList(2, id);
	}

	public void onCitySelected(String name, int id) {
		cityName = name;
		cityId = id;
		level = 3;
		regionModel.getRegionList(3, id);
	}

	public void onDistrictSelected(String name, int id) {
		Intent intent = new Intent();
		// The display name joins the three names with single spaces, e.g. "A B C".
		intent.putExtra("addressName", provinceName + " " + cityName + " " + name);
		intent.putExtra("area1", provinceId);
		intent.putExtra("area2", cityId);
		intent.putExtra("area3", id);
		// The country id is always "1".
		intent.putExtra("country_id", "1");
		// The ids are sent again as strings for the address editor, while area1..area3 carry them
		// as ints.
		intent.putExtra("province_id", provinceId + "");
		intent.putExtra("city_id", cityId + "");
		intent.putExtra("county_id", id + "");
		intent.putExtra("province_name", provinceName);
		intent.putExtra("city_name", cityName);
		intent.putExtra("county_name", name);
		// A missing or unknown tag falls through to RESULT_OK.
		String tag = getIntent().getStringExtra("tag");
		if ("userinfo".equals(tag)) {
			setResult(113, intent);
		} else if ("ProductDetail".equals(tag)) {
			setResult(114, intent);
		} else {
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_view_back) {
			// Leaving here sets no result, so the caller gets Android's default RESULT_CANCELED.
			finish();
		}
	}
}
