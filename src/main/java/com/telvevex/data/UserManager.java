/*
 * Wraps the app's account-related server calls, such as profile, growth records, messages,
 * balance, gift-card recharge, coupons and regions, and keeps each reply's results in public
 * fields for callers to read. Each public method builds a JSON body, usually with the token stored
 * under "uid" in the "userInfo" preferences. It passes the body to buildParams with a
 * module/action pair and sends it with an anonymous RequestCallback. That callback always calls b
 * first, stores the parsed data in this object's fields, and calls a only after the fields are
 * updated. Several fields, such as pageInfo and rechargeList, are written by more than one method,
 * so they hold whichever reply arrived last.
 */
package com.telvevex.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.telvevex.R;
import com.telvevex.object.GrowthRecord;
import com.telvevex.object.Coupon;
import com.telvevex.object.UserMessage;
import com.telvevex.object.PageInfo;
import com.telvevex.object.Region;
import com.telvevex.object.UserInfo;
import com.telvevex.parser.CouponResponse;
import com.telvevex.parser.GrowthResponse;
import com.telvevex.parser.MessageListResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.androidquery.callback.AjaxStatus;

public class UserManager extends com.ZalteZa.model.BaseModel {
	/**
	 * Source of the request token: each method that sends "token" reads it from the "uid" key
	 * here, falling back to an empty string when none is stored.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	// 优惠券与余额
	public int couponAvailableCount;
	/**
	 * The coupon counts and balance are written only by getCouponInfo and getMyBalance,
	 * respectively, and keep their last values until those run again.
	 */
	public int couponUsedCount;
	public int couponExpiredCount;
	/**
	 * Filled from the reply's cardNum, alongside the wxCoupons list below.
	 */
	public int wxCouponCount;
	public String balance;
	/**
	 * getCouponInfo replaces these four lists only when the reply carries a non-empty list for
	 * them, so an empty category leaves the previous entries in place.
	 */
	public ArrayList<Coupon> couponsAvailable = new ArrayList<Coupon>();
	public ArrayList<Coupon> couponsUsed = new ArrayList<Coupon>();
	public ArrayList<Coupon> couponsExpired = new ArrayList<Coupon>();
	public ArrayList<Coupon> wxCoupons = new ArrayList<Coupon>();

	/**
	 * loadGrowthPage appends to this list and refreshGrowthList replaces it, so callers should
	 * refresh once before paging forward.
	 */
	public ArrayList<GrowthRecord> growthList = new ArrayList<>();
	/**
	 * getMsgList always clears this list before filling it, while loadMsgPage appends the next
	 * page to it.
	 */
	public ArrayList<UserMessage> messageList = new ArrayList<>();
	/**
	 * Shared by getMyBalance and getRechargeList; each clears and refills it, so it shows the most
	 * recent of the two replies.
	 */
	public ArrayList<UserInfo> rechargeList = new ArrayList<>();
	/**
	 * Set by getUserInfo only when the reply's code is 0.
	 */
	public UserInfo userDetail;
	public GrowthRecord growthInfo;
	/**
	 * Written by both the growth and the message page calls, so it describes whichever list was
	 * loaded last.
	 */
	public PageInfo pageInfo;
	/**
	 * The regions of the last getRegionList reply: provinces, a province's cities or a city's districts.
	 */
	public List<Region> regionList = new ArrayList<Region>();

	public UserManager(Context context) {
		super(context);
		// Private preferences file shared with whatever code stores the "uid" token read below.
		prefs = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}

	/**
	 * Fetches the signed-in user's details into userDetail, showing a wait dialog while the
	 * request runs.
	 */
	public void getUserInfo() {
		com.ZalteZa.model.RequestCallback<JSONObject> returnsCallback = new com.ZalteZa.model.RequestCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				UserManager.this.b(url, jsonObject, status);
				Log.w("tree", "getUserInfo " + jsonObject);
				try {
					CouponResponse response = new CouponResponse();
					response.parseInfo(jsonObject);
					if (jsonObject != null) {
						// Code 0 marks success; any other code shows the server's message as a
						// long toast and leaves userDetail unchanged. A reply without "code"
						// throws JSONException, which is only printed.
						if (jsonObject.getInt("code") == 0) {
							userDetail = response.account;
							UserManager.this.a(url, jsonObject, status);
						} else {
							Toast.makeText(UserManager.this.context,
									jsonObject.getString("message"), Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Any JSONException while building the body returns before a request is sent, so no
		// callback runs; every method below follows this pattern.
		JSONObject postDate = new JSONObject();
		try {
			postDate.put("token", prefs.getString("uid", ""));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		String module = "app_user";
		String action = "get_user_info";
		// Produces "c=app_user&m=get_user_info"; the same module and action strings are passed
		// again to buildParams.
		String url = "c=" + module + "&m=" + action;
		returnsCallback.url(url).type(JSONObject.class)
				.params(buildParams(module, action, postDate.toString()));
		// The dialog is bound to the query through progress, so it shows for this request only.
		com.ZalteZa.view.WaitDialog mProgressDialog = new com.ZalteZa.view.WaitDialog(context,
				context.getResources().getString(R.string.hold_on));
		query.progress(mProgressDialog.dialog).send(returnsCallback);
	}

	// 成长值列表（加载下一页）
	public void loadGrowthPage(int page) {
		// Loads the next page of growth records, 10 per page, without a wait dialog, and appends
		// them to growthList.
		com.ZalteZa.model.RequestCallback<JSONObject> returnsCallback = new com.ZalteZa.model.RequestCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				UserManager.this.b(url, jsonObject, status);
				Log.w("tree", "getGrowthList " + jsonObject);
				if (jsonObject != null) {
					try {
						GrowthResponse response = new GrowthResponse();
						response.parseGrowth(jsonObject);
						growthInfo = response.growth;
						pageInfo = response.page;
						ArrayList<GrowthRecord> items = response.growthList;
						// An empty or missing page leaves growthList unchanged, but growthInfo and
						// pageInfo are still replaced and a is still called.
						if (items != null && items.size() > 0) {
							growthList.addAll(items);
						}
						// Unlike getUserInfo, no "code" check is made here, so a is called for any
						// non-null reply that parses.
						UserManager.this.a(url, jsonObject, status);
					} catch (JSONException e) {
					}
				}
			}
		};
		JSONObject postDate = new JSONObject();
		try {
			postDate.put("token", prefs.getString("uid", ""));
			postDate.put("rows_per_page", 10);
			// The argument is the last page already loaded: passing 2 requests page 3, that is,
			// records 21 to 30 at 10 rows per page.
			postDate.put("page", page + 1);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		String module = "app_user";
		String action = "growth_list";
		String url = "c=" + module + "&m=" + action;
		returnsCallback.url(url).type(JSONObject.class)
				.params(buildParams(module, action, postDate.toString()));
		query.send(returnsCallback);
	}

	// 成长值列表（刷新第一页）
	public void refreshGrowthList() {
		// Reloads the first page of growth records with a wait dialog.
		com.ZalteZa.model.RequestCallback<JSONObject> returnsCallback = new com.ZalteZa.model.RequestCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				UserManager.this.b(url, jsonObject, status);
				Log.w("tree", "getGrowthList " + jsonObject);
				if (jsonObject != null) {
					try {
						GrowthResponse response = new GrowthResponse();
						response.parseGrowth(jsonObject);
						growthInfo = response.growth;
						pageInfo = response.page;
						ArrayList<GrowthRecord> items = response.growthList;
						// growthList is cleared only when the new first page has records, so an
						// empty reply keeps the old records instead of emptying the list.
						if (items != null && items.size() > 0) {
							growthList.clear();
							growthList.addAll(items);
						}
						UserManager.this.a(url, jsonObject, status);
					} catch (JSONException e) {
					}
				}
			}
		};
		JSONObject postDate = new JSONObject();
		try {
			postDate.put("token", prefs.getString("uid", ""));
			postDate.put("rows_per_page", 10);
			postDate.put("page", 1);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		String module = "app_user";
		String action = "growth_list";
		String url = "c=" + module + "&m=" + action;
		returnsCallback.url(url).type(JSONObject.class)
				.params(buildParams(module, action, postDate.toString()));
		com.ZalteZa.view.WaitDialog mProgressDialog = new com.ZalteZa.view.WaitDialog(context,
				context.getResources().getString(R.string.hold_on));
		query.progress(mProgressDialog.dialog).send(returnsCallback);
	}

	// 消息列表（加载下一页）
	public void loadMsgPage(int page, int acti) {
		// Loads the next page of messages, 10 per page, without a dialog, and appends them to
		// messageList; acti narrows the listing only when it is 3.
		com.ZalteZa.model.RequestCallback<JSONObject> returnsCallback = new com.ZalteZa.model.RequestCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				UserManager.this.b(url, jsonObject, status);
				Log.w("tree", "getMsgListMore " + jsonObject);
				if (jsonObject != null) {
					try {
						MessageListResponse response = new MessageListResponse();
						response.parseList(jsonObject);
						pageInfo = response.page;
						ArrayList<UserMessage> items = response.items;
						if (items != null && items.size() > 0) {
							messageList.addAll(items);
						}
						UserManager.this.a(url, jsonObject, status);
					} catch (JSONException e) {
					}
				}
			}
		};
		JSONObject postDate = new JSONObject();
		try {
			postDate.put("token", prefs.getString("uid", ""));
			postDate.put("rows_per_page", 10);
			// As with growth paging, page is the last page loaded, so 1 fetches page 2.
			postDate.put("page", page + 1);
			// acti is sent only for the value 3; any other value is left out of the body, so the
			// plain listing is requested.
			if (acti == 3) {
				postDate.put("acti", 3);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		String module = "app_user";
		String action = "msg_list";
		String url = "c=" + module + "&m=" + action;
		returnsCallback.url(url).type(JSONObject.class)
				.params(buildParams(module, action, postDate.toString()));
		query.send(returnsCallback);
	}

	// 消息列表
	public void getMsgList(int acti) {
		// Loads the first page of messages with a wait dialog, replacing messageList.
		com.ZalteZa.model.RequestCallback<JSONObject> returnsCallback = new com.ZalteZa.model.RequestCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				UserManager.this.b(url, jsonObject, status);
				Log.w("tree", "getMsgList " + jsonObject);
				if (jsonObject != null) {
					try {
						MessageListResponse pagedResponse = new MessageListResponse();
						pagedResponse.parseList(jsonObject);
						pageInfo = pagedResponse.page;
						ArrayList<UserMessage> items = pagedResponse.items;
						// Cleared before the emptiness check, so a reply with no items empties the
						// list, unlike refreshGrowthList.
						messageList.clear();
						if (items != null && items.size() > 0) {
							messageList.addAll(items);
						}
						UserManager.this.a(url, jsonObject, status);
					} catch (JSONException e) {
					}
				}
			}
		};
		JSONObject postDate = new JSONObject();
		try {
			postDate.put("token", prefs.getString("uid", ""));
			postDate.put("rows_per_page", 10);
			postDate.put("page", 1);
			if (acti == 3) {
				postDate.put("acti", 3);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		String module = "app_user";
		String action = "msg_list";
		String url = "c=" + module + "&m=" + action;
		returnsCallback.url(url).type(JSONObject.class)
				.params(buildParams(module, action, postDate.toString()));
		com.ZalteZa.view.WaitDialog mProgressDialog = new com.ZalteZa.view.WaitDialog(context,
				context.getResources().getString(R.string.hold_on));
		query.progress(mProgressDialog.dialog).send(returnsCallback);
	}

	// 对所选消息执行批量操作
	public void getMsgListByIds(int acti, JSONArray msgIds) {
		// Sends a batch operation, chosen by acti, for the message ids in msgIds to the same
		// msg_list action used for listing. The reply is not parsed and messageList is not
		// touched, so callers reload the list themselves.
		com.ZalteZa.model.RequestCallback<JSONObject> returnsCallback = new com.ZalteZa.model.RequestCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				UserManager.this.b(url, jsonObject, status);
				Log.w("tree", "getMsgList " + jsonObject);
				if (jsonObject != null) {
					try {
						// a is declared to throw JSONException, which is why this call sits inside
						// a try block with no JSON parsing in it.
						UserManager.this.a(url, jsonObject, status);
					} catch (JSONException e) {
					}
				}
			}
		};
		JSONObject postDate = new JSONObject();
		try {
			postDate.put("token", prefs.getString("uid", ""));
			// Unlike the listing calls, acti is sent for every value, together with the ids under
			// "cbx_list".
			postDate.put("acti", acti);
			postDate.put("cbx_list", msgIds);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		String module = "app_user";
		String action = "msg_list";
		String url = "c=" + module + "&m=" + action;
		returnsCallback.url(url).type(JSONObject.class)
				.params(buildParams(module, action, postDate.toString()));
		com.ZalteZa.view.WaitDialog mProgressDialog = new com.ZalteZa.view.WaitDialog(context,
				context.getResources().getString(R.string.hold_on));
		query.progress(mProgressDialog.dialog).send(returnsCallback);
	}

	// 修改用户信息
	public void setUserInfo(UserInfo userInfo,int transType) {
		// Updates the user's record through edit_user_detail. transType 1 changes the withdrawal
		// account; any other value sends the profile fields. The server's message is shown as a
		// toast on failure.
		com.ZalteZa.model.RequestCallback<JSONObject> returnsCallback = new com.ZalteZa.model.RequestCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				UserManager.this.b(url, jsonObject, status);
				try {

					Log.w("tree", "setUserInfo" + jsonObject);
					if (jsonObject != null) {
						if (jsonObject.getInt("code") == 0) {
							UserManager.this.a(url, jsonObject, status);
						} else {
							Toast.makeText(UserManager.this.context,
									jsonObject.getString("message"), Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		JSONObject postDate = new JSONObject();
		try {
			postDate.put("token", prefs.getString("uid", ""));
			if (transType == 1) {//修改提现账户
				// The withdrawal-account branch sends type 3 and the fixed code "ceep", together
				// with the bank fields and the SMS code carried in userInfo.remark.
				postDate.put("type", 3);
				postDate.put("code", "ceep");
				postDate.put("bank_user_name", userInfo.bankUserName);//真实姓名
				postDate.put("shop_bank", userInfo.shopBank);//开户银行
				postDate.put("bank_no", userInfo.bankNo);//账户号码
				postDate.put("withdraw_passwd", userInfo.withdrawPasswd);//提现密码
				// withdrawPasswd must not be null, since getBytes is called on it. The raw value
				// goes under withdraw_passwd and the result of a.a over its bytes goes under
				// withdraw_passwds.
				postDate.put("withdraw_passwds", com.ZalteZa.wxpay.a.a(userInfo.withdrawPasswd.getBytes()));
				postDate.put("sms_code", userInfo.remark);//短信验证码

			} else {//其他只修改其中某些信息
				// Every profile field is put, not only the changed ones. With org.json, putting a
				// null value removes the key, so null fields are left out of the body.
				postDate.put("email", userInfo.email);//用户邮箱
				postDate.put("user_id", userInfo.userId);//用户ID
				postDate.put("real_name", userInfo.realName);//用户真实姓名
				postDate.put("username", userInfo.username);//用户昵称
				postDate.put("birthday_year", userInfo.birthdayYear);//生日(年)
				postDate.put("birthday_month", userInfo.birthdayMonth);//生日(月)
				postDate.put("birthday_day", userInfo.birthdayDay);//生日(日)
				postDate.put("sex", userInfo.sex);//性别
				postDate.put("province_code", userInfo.provinceCode);//用户所在省级地区
				postDate.put("city_code", userInfo.cityCode);//用户所在市级地区
				postDate.put("district_code", userInfo.districtCode);//用户所在区县
				postDate.put("address", userInfo.address);//联系地址
				postDate.put("marital_status", userInfo.maritalStatus);//婚姻状况
				postDate.put("monthly_income", userInfo.monthlyIncome);
				postDate.put("cid", userInfo.cid);//身份证号码
				postDate.put("education", userInfo.education);//学历
				postDate.put("industry_info", userInfo.industryInfo);//行业
				postDate.put("user_avatar", userInfo.userAvatar);//用户头像
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		String module = "app_user";
		String action = "edit_user_detail";
		String url = "c=" + module + "&m=" + action;
		returnsCallback.url(url).type(JSONObject.class)
				.params(buildParams(module, action, postDate.toString()));
		com.ZalteZa.view.WaitDialog mProgressDialog = new com.ZalteZa.view.WaitDialog(context, context.getResources().getString(R.string.hold_on));
		query.progress(mProgressDialog.dialog).send(returnsCallback);
	}

	// 礼品卡充值
	public void cardRecharge(String cardSn, String withdrawPasswd) {
		// Recharges the account with a gift card number, confirmed by the withdrawal password,
		// showing a wait dialog.
		com.ZalteZa.model.RequestCallback<JSONObject> returnsCallback = new com.ZalteZa.model.RequestCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				UserManager.this.b(url, jsonObject, status);
				try {

					// Logged through query instead of Log, unlike most handlers here.
					UserManager.this.query.log("tree", "cardRecharge " + jsonObject);
					if (jsonObject != null) {
						// The reply is not parsed into any field; callers learn the outcome from a
						// or from the failure toast.
						if (jsonObject.getInt("code") == 0) {
							UserManager.this.a(url, jsonObject, status);
						} else {
							Toast.makeText(UserManager.this.context,
									jsonObject.getString("message"), Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		JSONObject postDate = new JSONObject();
		try {
			postDate.put("token", prefs.getString("uid", ""));
			postDate.put("card_sn", cardSn);//礼品卡号
			postDate.put("withdraw_passwd", withdrawPasswd);//提现密码
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		String module = "app_user";
		String action = "card_recharge";
		String url = "c=" + module + "&m=" + action;
		returnsCallback.url(url).type(JSONObject.class)
				.params(buildParams(module, action, postDate.toString()));
		com.ZalteZa.view.WaitDialog mProgressDialog = new com.ZalteZa.view.WaitDialog(context,
				context.getResources().getString(R.string.hold_on));
		query.progress(mProgressDialog.dialog).send(returnsCallback);
	}

	// 头像上传
	public void uploadAvatar(byte[] avatar) {
		// Uploads avatar image bytes through the app_user upload action.
		com.ZalteZa.model.RequestCallback<JSONObject> returnsCallback = new com.ZalteZa.model.RequestCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				UserManager.this.b(url, jsonObject, status);
				try {
					Log.w("tree", "upload   " + jsonObject);
					if (jsonObject != null) {
						if (jsonObject.getInt("code") == 0) {
							UserManager.this.a(url, jsonObject, status);
						} else {
							Toast.makeText(UserManager.this.context,
									jsonObject.getString("message"), Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		JSONObject postDate = new JSONObject();
		try {
			// elname names the upload field for the server; the body also carries the token.
			postDate.put("elname", "upload");
			postDate.put("token", prefs.getString("uid", ""));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		String module = "app_user";
		String action = "upload";
		String url = "c=" + module + "&m=" + action;
		returnsCallback.url(url).type(JSONObject.class)
				.params(this.buildParams(module, action, postDate, avatar));
		com.ZalteZa.view.WaitDialog mProgressDialog = new com.ZalteZa.view.WaitDialog(context,
				context.getResources().getString(R.string.hold_on));
		query.progress(mProgressDialog.dialog).send(returnsCallback);
	}

	// 重置密码
	public void resetPassword(String mobile, String smsCode, String userPwd, String userPwdReput) {
		// Completes a password reset for a mobile number with its SMS code. No token is sent, and
		// no wait dialog is shown.
		com.ZalteZa.model.RequestCallback<JSONObject> returnsCallback = new com.ZalteZa.model.RequestCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				UserManager.this.b(url, jsonObject, status);
				try {
					Log.w("tree", "new pwd   " + jsonObject);
					if (jsonObject != null) {
						if (jsonObject.getInt("code") == 0) {
							UserManager.this.a(url, jsonObject, status);
						} else {
							Toast.makeText(UserManager.this.context,
									jsonObject.getString("message"), Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		JSONObject postDate = new JSONObject();
		try {
			postDate.put("mobile", mobile);
			postDate.put("user_pwd", userPwd);
			// Both entries of the new password are sent as given; nothing here checks that they
			// match.
			postDate.put("user_pwd_reput", userPwdReput);
			postDate.put("sms_code", smsCode);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		String module = "app_user";
		String action = "reset_pwd_finish";
		String url = "c=" + module + "&m=" + action;
		returnsCallback.url(url).type(JSONObject.class)
				.params(buildParams(module, action, postDate.toString()));
		query.send(returnsCallback);
	}

	// 申请提现
	public void askWithdraw(String account, String withdrawPasswd) {
		// Submits the account and withdrawal password to the withdraw_passwd action, with a wait
		// dialog.
		com.ZalteZa.model.RequestCallback<JSONObject> returnsCallback = new com.ZalteZa.model.RequestCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				UserManager.this.b(url, jsonObject, status);
				Log.w("tree", "askWithdraw " + jsonObject);
				try {
					if (jsonObject != null) {
						if (jsonObject.getInt("code") == 0) {
							UserManager.this.a(url, jsonObject, status);
						} else {
							// The failure toast appends a request to check that the password is
							// correct, after the server's message.
							Toast.makeText(UserManager.this.context,
									jsonObject.getString("message") + ",请确认密码是否正确", Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
				}
			}
		};
		JSONObject postDate = new JSONObject();
		try {
			postDate.put("token", prefs.getString("uid", ""));
			postDate.put("account", account);
			postDate.put("withdraw_passwd", withdrawPasswd);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		String module = "app_user";
		String action = "withdraw_passwd";
		String url = "c=" + module + "&m=" + action;
		returnsCallback.url(url).type(JSONObject.class)
				.params(buildParams(module, action, postDate.toString()));
		com.ZalteZa.view.WaitDialog mProgressDialog = new com.ZalteZa.view.WaitDialog(context,
				context.getResources().getString(R.string.hold_on));
		query.progress(mProgressDialog.dialog).send(returnsCallback);
	}

	// 获取我的余额
	public void getMyBalance() {
		// Fetches the account balance and its recharge records into balance and rechargeList.
		com.ZalteZa.model.RequestCallback<JSONObject> returnsCallback = new com.ZalteZa.model.RequestCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				UserManager.this.b(url, jsonObject, status);
				CouponResponse response;
				try {
					response = new CouponResponse();
					// Parsing runs before the null check; a JSONException at this stage is printed
					// and ends the callback before any field changes.
					response.parseAccount(jsonObject);
					Log.w("tree", "getMyBalance " + jsonObject);
					if (jsonObject == null) {
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				try {
					// The balance is stored as the string from userAccount, and its list replaces
					// rechargeList as a whole.
					balance = response.userAccount;
					ArrayList<UserInfo> items = response.list;
					rechargeList.clear();
					rechargeList.addAll(items);
					UserManager.this.a(url, jsonObject, status);
				} catch (JSONException e) {
				}
			}
		};
		JSONObject postDate = new JSONObject();
		try {
			postDate.put("token", prefs.getString("uid", ""));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		String module = "app_user";
		String action = "user_account";
		String url = "c=" + module + "&m=" + action;
		returnsCallback.url(url).type(JSONObject.class)
				.params(buildParams(module, action, postDate.toString()));
		com.ZalteZa.view.WaitDialog mProgressDialog = new com.ZalteZa.view.WaitDialog(context, context.getResources().getString(R.string.hold_on));
		query.progress(mProgressDialog.dialog).send(returnsCallback);
	}

	// 获取礼品卡充值列表
	public void getRechargeList() {
		// Fetches gift-card recharge records into rechargeList with a wait dialog. It shares that
		// list with getMyBalance.
		com.ZalteZa.model.RequestCallback<JSONObject> returnsCallback = new com.ZalteZa.model.RequestCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				UserManager.this.b(url, jsonObject, status);
				CouponResponse response;
				try {
					response = new CouponResponse();
					response.parseList(jsonObject);
					UserManager.this.query.log("tree", "getRechargeList " + jsonObject);
					if (jsonObject == null) {
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				try {
					ArrayList<UserInfo> items = response.list;
					rechargeList.clear();
					rechargeList.addAll(items);
					UserManager.this.a(url, jsonObject, status);
				} catch (JSONException e) {
				}
			}
		};
		JSONObject postDate = new JSONObject();
		try {
			postDate.put("token", prefs.getString("uid", ""));
			// Only rows_per_page is sent, with no page number, so one request returns up to 100
			// records.
			postDate.put("rows_per_page", 100);//每页行数
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		String module = "app_user";
		String action = "get_card_recharge_list";
		String url = "c=" + module + "&m=" + action;
		returnsCallback.url(url).type(JSONObject.class)
				.params(buildParams(module, action, postDate.toString()));
		com.ZalteZa.view.WaitDialog mProgressDialog = new com.ZalteZa.view.WaitDialog(context,
				context.getResources().getString(R.string.hold_on));
		query.progress(mProgressDialog.dialog).send(returnsCallback);
	}

	// 优惠券
	public void getCouponInfo() {
		// Fetches coupon counts and the four coupon lists, with a wait dialog.
		com.ZalteZa.model.RequestCallback<JSONObject> returnsCallback = new com.ZalteZa.model.RequestCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				UserManager.this.b(url, jsonObject, status);
				CouponResponse response;
				try {
					response = new CouponResponse();
					response.parseCouponCounts(jsonObject);
					UserManager.this.query.log("tree", "getCouponInfo " + jsonObject);
					if (jsonObject == null) {
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				try {
					// The four counts are always overwritten from the reply, even when the
					// matching list below is kept.
					couponAvailableCount = response.canUsedNum;
					couponUsedCount = response.usedNum;
					couponExpiredCount = response.timeExpiredNum;
					wxCouponCount = response.cardNum;
					ArrayList<Coupon> can_used_list = response.canUsedCoupons;
					ArrayList<Coupon> time_expired_list = response.timeExpiredCoupons;
					ArrayList<Coupon> used_list = response.usedCoupons;
					ArrayList<Coupon> coupons = response.coupons;
					// Each list is replaced only when the reply has entries for it. For example,
					// if usedNum drops to 0 with an empty list, couponUsedCount becomes 0 while
					// couponsUsed keeps its earlier entries.
					if (can_used_list != null && can_used_list.size() > 0) {
						couponsAvailable.clear();
						couponsAvailable.addAll(can_used_list);
					}
					if (time_expired_list != null && time_expired_list.size() > 0) {
						couponsExpired.clear();
						couponsExpired.addAll(time_expired_list);
					}
					if (used_list != null && used_list.size() > 0) {
						couponsUsed.clear();
						couponsUsed.addAll(used_list);
					}
					if (coupons != null && coupons.size() > 0) {
						wxCoupons.clear();
						wxCoupons.addAll(coupons);
					}
					UserManager.this.a(url, jsonObject, status);
				} catch (JSONException e) {
				}
			}
		};
		JSONObject postDate = new JSONObject();
		try {
			postDate.put("token", prefs.getString("uid", ""));
			// This action takes "rows", not the "rows_per_page" key used elsewhere. Asking for
			// 1000 on page 1 loads the lists in one request; type is fixed at 1.
			postDate.put("rows", 1000);//每页行数
			postDate.put("page", 1);
			postDate.put("type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		String module = "app_user";
		String action = "coupon_list";
		String url = "c=" + module + "&m=" + action;
		returnsCallback.url(url).type(JSONObject.class)
				.params(buildParams(module, action, postDate.toString()));
		com.ZalteZa.view.WaitDialog mProgressDialog = new com.ZalteZa.view.WaitDialog(context,
				context.getResources().getString(R.string.hold_on));
		query.progress(mProgressDialog.dialog).send(returnsCallback);
	}

	// 地区列表（type 1 省，2 市，3 区县）
	public void getRegionList(final int type, int parentId) {
		// Loads one level of regions under parentId into regionList. type must be final because
		// the callback reads it.
		com.ZalteZa.model.RequestCallback<JSONObject> returnsCallback = new com.ZalteZa.model.RequestCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				UserManager.this.b(url, jsonObject, status);
				try {
					if (jsonObject != null) {
						if (jsonObject.getInt("code") == 0) {
							JSONArray content = jsonObject.getJSONArray("content");
							// type 1 selects parseProvinces and 2 selects parseCityNames; every
							// other value, such as 3 or 0, falls through to parseDistricts.
							// regionList is reassigned rather than cleared, so a list a caller
							// already holds keeps the earlier regions.
							regionList = type == 1 ? Region.parseProvinces(content)
									: type == 2 ? Region.parseCityNames(content) : Region.parseDistricts(content);
							UserManager.this.a(url, jsonObject, status);
						} else {
							Toast.makeText(UserManager.this.context,
									jsonObject.getString("message"), Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// No token is sent, and the module is app_index rather than app_user.
		JSONObject postDate = new JSONObject();
		try {
			postDate.put("type", type);
			postDate.put("parent_id", parentId);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		String module = "app_index";
		String action = "get_region_list";
		String url = "c=" + module + "&m=" + action;
		returnsCallback.url(url).type(JSONObject.class)
				.params(buildParams(module, action, postDate.toString()));
		// Sent without a wait dialog, unlike most calls here.
		query.send(returnsCallback);
	}
}
