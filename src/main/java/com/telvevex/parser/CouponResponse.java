/*
 * Holds the results of several coupon and account replies, and each method fills its own fields
 * from the "content" object. parseCouponCounts stores four counters and sorts coupons into three
 * status lists plus a detail list. parseAccount and parseList both append UserInfo entries to the
 * same list, with different readers, so using one instance for both mixes the two kinds of entry.
 * parseInfo replaces account.
 */
package com.telvevex.parser;

import com.telvevex.object.Coupon;
import com.telvevex.object.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券
 *
 */

public class CouponResponse {
    public UserInfo account;
    public ArrayList<UserInfo> list = new ArrayList<UserInfo>();
    public ArrayList<Coupon> canUsedCoupons = new ArrayList<Coupon>();
    public ArrayList<Coupon> timeExpiredCoupons = new ArrayList<Coupon>();
    public ArrayList<Coupon> usedCoupons = new ArrayList<Coupon>();
    public ArrayList<Coupon> coupons = new ArrayList<Coupon>();
    public int canUsedNum;
    public int usedNum;
    public int timeExpiredNum;
    public int cardNum;
    public String userAccount;

    public void parseInfo(JSONObject job) throws JSONException {
        if (job == null)
            return;

        UserInfo item = new UserInfo();
        item.fromJson(job.optJSONObject("content"));
        account = item;
    }

    public void parseCouponCounts(JSONObject job) throws JSONException {
        if (job == null)
            return;
        JSONObject contentObj = job.optJSONObject("content");
        // The counters come straight from server fields and are not derived from the lists. optInt
        // gives 0 for a missing key, so a counter can differ from the size of the matching list.
        canUsedNum = contentObj.optInt("can_used_num");
        usedNum = contentObj.optInt("used_num");
        timeExpiredNum = contentObj.optInt("time_expired_num");
        cardNum = contentObj.optInt("card_num");

        // Each of the four arrays is optional, and a missing one leaves its list unchanged.
        JSONArray canObj = contentObj.optJSONArray("can_used_coupons");
        JSONArray timeObj = contentObj.optJSONArray("time_expired_coupons");
        JSONArray usedObj = contentObj.optJSONArray("used_coupons");
        JSONArray dataObj = contentObj.optJSONArray("data");
        if (canObj != null) {
            for (int i = 0; i < canObj.length(); i++) {
                JSONObject obj = canObj.getJSONObject(i);
                Coupon item = new Coupon();
                item.fromJson(obj);
                canUsedCoupons.add(item);
            }
        }
        if (timeObj != null) {
            for (int i = 0; i < timeObj.length(); i++) {
                JSONObject obj = timeObj.getJSONObject(i);
                Coupon item = new Coupon();
                item.fromJson(obj);
                timeExpiredCoupons.add(item);
            }
        }
        if (usedObj != null) {
            for (int i = 0; i < usedObj.length(); i++) {
                JSONObject obj = usedObj.getJSONObject(i);
                Coupon item = new Coupon();
                item.fromJson(obj);
                usedCoupons.add(item);
            }
        }
        if (dataObj != null) {
            for (int i = 0; i < dataObj.length(); i++) {
                JSONObject obj = dataObj.getJSONObject(i);
                Coupon item = new Coupon();
                // Entries under "data" are read with fromDetailJson, unlike the three status
                // arrays, which use fromJson.
                item.fromDetailJson(obj);
                coupons.add(item);
            }
        }
    }

    public void parseAccount(JSONObject job) throws JSONException {
        if (job == null)
            return;
        JSONObject contentObj = job.optJSONObject("content");
        JSONArray useObj = contentObj.optJSONArray("user");

        // "user" must be a non-empty array. Only the "account" of its first element is kept.
        userAccount = useObj.getJSONObject(0).optString("account");

        JSONArray listObj = contentObj.optJSONArray("list");
        if (listObj != null) {
            for (int i = 0; i < listObj.length(); i++) {
                JSONObject obj = listObj.getJSONObject(i);
                UserInfo item = new UserInfo();
                // Entries here are read with fromRebateJson and appended to list without clearing
                // it first.
                item.fromRebateJson(obj);
                list.add(item);
            }
        }
    }

    public void parseList(JSONObject job) throws JSONException {
        if (job == null)
            return;
        JSONObject contentObj = job.optJSONObject("content");
        JSONArray listObj = contentObj.optJSONArray("list");
        if (listObj != null) {
            for (int i = 0; i < listObj.length(); i++) {
                JSONObject obj = listObj.getJSONObject(i);
                UserInfo item = new UserInfo();
                // Entries here are read with fromCardJson and go into the same list that
                // parseAccount fills.
                item.fromCardJson(obj);
                list.add(item);
            }
        }
    }

}
