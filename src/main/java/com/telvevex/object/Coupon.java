/*
 * Holds a coupon or promotional activity, filled by one of three parsers for different reply
 * shapes. These are a listed coupon whose description carries a bracketed tag prefix, a detail
 * reply giving a title and a QR code link, and an activity entry used for checkout discounts.
 */
package com.telvevex.object;

import org.json.JSONObject;

public class Coupon {
    public String amount;
    public String shopName;
    public String startTime;
    public String endTime;
    public String actDesc;
    public String actTag;
    public String actType;
    public String couponSn;
    public String qrcodeUrl;
    public String actId;

    public void fromJson(JSONObject jo) {
        if (jo != null) {
            // "act_desc" is "[tag]description"
            String actD = jo.optString("act_desc");
            // Input "[new]20 off" gives actTag "[new]" and actDesc "20 off"; without a "]" actTag
            // is "" and actDesc the whole text.
            int tagEnd = actD.indexOf("]") + 1;
            actTag = actD.substring(0, tagEnd);
            actDesc = actD.substring(tagEnd);
            amount = jo.optString("amount");
            startTime = jo.optString("start_time");
            endTime = jo.optString("end_time");
            shopName = jo.optString("shop_name");
        }
    }

    /**
     * Requires nested "pjson" and "base_info" objects; if either is missing, the chained call
     * dereferences null and throws NullPointerException. The title text is stored in amount.
     */
    public void fromDetailJson(JSONObject jo) {
        if (jo != null) {
            amount = jo.optJSONObject("pjson").optJSONObject("base_info").optString("title");
            qrcodeUrl = jo.optString("qrcode_url");
        }
    }

    public void fromActJson(JSONObject jo) {
        if (jo != null) {
            actDesc = jo.optString("act_desc");
            amount = jo.optString("amount");
            actType = jo.optString("act_type");
            couponSn = jo.optString("coupon_sn");
            actId = jo.optString("act_id");
        }
    }

}
