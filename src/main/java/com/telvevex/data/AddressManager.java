/*
 * Each public method builds a JSONObject of its fields and passes it to send with the module, the
 * action and whether to show a wait dialog. send adds the "token" and posts the request. Its
 * callback first calls b with every reply. On code 0 it refills addressList (for the list action
 * only) and calls a. Any other code toasts the server's "message". Replies are handled in the
 * callback after the request returns, so callers must read addressList from their listener, not
 * right after calling.
 */
package com.telvevex.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.telvevex.R;
import com.telvevex.object.AddressInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.androidquery.callback.AjaxStatus;

/**
 * The user's address book and the delivery regions: lists, saves, deletes and marks the default
 * address, and turns region names into codes. Every request sends the stored "uid" as its token.
 */
public class AddressManager extends com.ZalteZa.model.BaseModel {
	/**
	 * The "userInfo" preferences, read on each request for the "uid" sent as the token.
	 */
	private SharedPreferences prefs;

	/**
	 * Refilled only when a get_all_user_addr reply has code 0. Other actions leave it as it was.
	 */
	public List<AddressInfo> addressList = new ArrayList<AddressInfo>(); // 收货地址列表
	public AddressInfo selectedAddress; // 当前地址

	public AddressManager(Context context) {
		super(context);
		prefs = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/**
	 * 获取收货地址列表
	 */
	public void getAddressList() {
		// Sends no fields of its own, only the token.
		send("app_user", "get_all_user_addr", new JSONObject(), true);
	}

	/**
	 * 配送地区
	 */
	public void fetchDeliverAreas() {
		// No wait dialog. The reply fills nothing here; only listeners receive it.
		send("app_index", "get_deliver_areas", new JSONObject(), false);
	}

	/**
	 * 删除地址
	 */
	public void deleteAddress(String addressId) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("address_id", addressId);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		send("app_user", "addr_del", jo, true);
	}

	/**
	 * 设为默认地址
	 */
	public void setDefaultAddress(String addressId) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("address_id", addressId);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		send("app_user", "addr_set_default", jo, true);
	}

	/**
	 * 保存地址，addressId 为空时新建
	 */
	public void saveAddress(String addressId, String consignee, String mobile, String address, int provinceId, int cityId,
			int districtId, String zipcode, String email) {
		JSONObject jo = new JSONObject();
		try {
			// put with a null value removes the key, so a null addressId sends no "address_id" at
			// all.
			jo.put("address_id", addressId);
			jo.put("consignee", consignee);
			jo.put("mobile", mobile);
			jo.put("address", address);
			// The region codes go as numbers, as loadRegionCode's reply would give them.
			jo.put("province_code", provinceId);
			jo.put("city_code", cityId);
			jo.put("district_code", districtId);
			jo.put("zipcode", zipcode);
			jo.put("email", email);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		send("app_user", "addr_save", jo, true);
	}

	/**
	 * 地区名称转编号
	 */
	public void loadRegionCode(String provinceName, String cityName, String districtName) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("province_name", provinceName);
			jo.put("city_name", cityName);
			jo.put("district_name", districtName);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// No wait dialog, so the name-to-code lookup doesn't block the form.
		send("app_good", "get_region", jo, false);
	}

	/**
	 * action is final because the callback uses it to decide whether the reply is the address
	 * list.
	 */
	private void send(String module, final String action, JSONObject jo, boolean wait) {
		com.ZalteZa.model.RequestCallback<JSONObject> cb = new com.ZalteZa.model.RequestCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// b receives every reply, even a null one, before any check.
				AddressManager.this.b(url, json, status);
				// A null json ends handling here: no toast, no listeners, and addressList is
				// unchanged.
				if (json == null) {
					return;
				}
				try {
					if (json.getInt("code") == 0) {
						if (action.equals("get_all_user_addr")) {
							// The list is cleared only after a successful reply, so a failed
							// reload keeps the old entries. A missing "content" leaves it empty.
							addressList.clear();
							JSONArray list = json.optJSONArray("content");
							for (int i = 0; list != null && i < list.length(); i++) {
								AddressInfo info = new AddressInfo();
								info.fromJson(list.getJSONObject(i));
								addressList.add(info);
							}
						}
						AddressManager.this.a(url, json, status);
					} else {
						// Any nonzero code shows the server's text. A reply without "message"
						// throws here and ends in the catch below.
						Toast.makeText(AddressManager.this.context, json.getString("message"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// A reply without "code" ends up here, so neither a toast nor the listeners
					// run.
					e.printStackTrace();
				}
			}
		};
		try {
			// The token goes into the caller's object. A missing "uid" sends an empty token.
			jo.put("token", prefs.getString("uid", ""));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// The URL carries the module and action. buildParams receives the same pair and the JSON
		// body.
		cb.url("c=" + module + "&m=" + action).type(JSONObject.class).params(buildParams(module, action, jo.toString())); // 接口信息
		if (wait) {
			// The dialog is passed to progress, which shows it while the request is out.
			com.ZalteZa.view.WaitDialog dialog = new com.ZalteZa.view.WaitDialog(context, context.getResources().getString(R.string.hold_on));
			query.progress(dialog.dialog).send(cb); // 发送到服务器
		} else {
			query.send(cb);
		}
	}
}
