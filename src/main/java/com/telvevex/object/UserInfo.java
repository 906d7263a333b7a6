/*
 * Holds a user's profile, location, bank details, points and grade, and reuses amount, orderSn and
 * inTime for rebate and card records. fromJson maps flat profile keys, then derives totalScore
 * from a "score" array and reads grade fields from a "grade" object. fromRebateJson and
 * fromCardJson each fill only those three reused fields. Missing text keys become empty text and
 * missing numbers 0 through the opt readers, but fromJson requires the score array and grade
 * object.
 */
package com.telvevex.object;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    /**
     * amount, orderSn and inTime are shared by the rebate and card parsers, and each of them
     * overwrites all three.
     */
    public String amount;
    public String orderSn;
    public String inTime;
    public String sex;

    public String bankNo;
    public String bankUserName;
    public String shopBank;
    public String withdrawPasswd;

    public String userId;

    public int addressName;
    public String userAvatar;
    public String cid;
    public int industryInfo;
    public int maritalStatus;
    public int education;
    public int monthlyIncome;
    public String email;
    public String mobile;
    public String birthdayYear;
    public String birthdayMonth;

    public String birthdayDay;
    public String realName;
    public String address;
    public int provinceCode;
    public int cityCode;
    public int districtCode;
    public String provinceName;
    public String cityName;
    public String districtName;

    public int invoiceSwitch;
    public int commentSwitchFlag;
    public String remark;
    public String totalScore;
    public String growth;
    public String username;
    public String gradeName;
    public String reduce;


    /**
     * Each call overwrites every profile field; a missing key leaves empty text or 0, not the
     * previous value.
     */
    public void fromJson(JSONObject jo) throws JSONException {
        if (jo != null) {
            email = jo.optString("email");
            growth = jo.optString("growth");
            username = jo.optString("username");
            invoiceSwitch = jo.optInt("invoice_switch");
            commentSwitchFlag = jo.optInt("comment_switch_flag");
            sex = jo.optString("sex");
            mobile = jo.optString("mobile");
            birthdayYear = jo.optString("birthday_year");
            birthdayMonth = jo.optString("birthday_month");
            birthdayDay = jo.optString("birthday_day");
            realName = jo.optString("real_name");
            address = jo.optString("address");
            cid = jo.optString("cid");
            industryInfo = jo.optInt("industry_info");
            maritalStatus = jo.optInt("marital_status");
            education = jo.optInt("education");
            monthlyIncome = jo.optInt("monthly_income");
            userAvatar = jo.optString("user_avatar");
            provinceName = jo.optString("province_name");
            userId = jo.optString("user_id");

            cityName = jo.optString("city_name");
            districtName = jo.optString("district_name");
            provinceCode = jo.optInt("province_code");
            cityCode = jo.optInt("city_code");
            districtCode = jo.optInt("district_code");

            addressName = jo.optInt("address_name");
            bankUserName = jo.optString("bank_user_name");
            shopBank = jo.optString("shop_bank");
            bankNo = jo.optString("bank_no");
            withdrawPasswd = jo.optString("withdraw_passwd");

            // total score is the sum of the first two score entries
            JSONArray scores=jo.optJSONArray("score");
            // Requires a "score" array with objects at index 0 and 1: a missing array throws
            // NullPointerException, and a shorter one makes getJSONObject throw JSONException.
            String num1 = scores.getJSONObject(0).optString("score");
            String num2 = scores.getJSONObject(1).optString("score");
            // A second score of "null" text keeps only the first, unchanged, e.g. "40" with "null"
            // gives "40", even if that first one is itself "null".
            if (num2 == null || num2.equals("null")) {
                totalScore = num1;
            } else {
                // Both scores must be integer text, e.g. "40" and "15" give "55", or a "null" first
                // one that counts as 0; anything else throws NumberFormatException.
                int s1 = num1.equals("null") ? 0 : Integer.valueOf(num1);
                int s2 = Integer.valueOf(num2);
                int s3 = s1 + s2;
                totalScore = "" + s3;
            }

            // The "grade" object is required, since without it gradeObj is null and the next line
            // throws NullPointerException.
            JSONObject gradeObj = jo.optJSONObject("grade");
            gradeName = gradeObj.optString("grade_name");
            reduce = gradeObj.optString("reduce");
        }
    }

    /**
     * Fills only the three shared fields from a rebate row: "fanli_money" into amount, plus order
     * number and time.
     */
    public void fromRebateJson(JSONObject jo) {
        if (jo != null) {
            amount = jo.optString("fanli_money");
            orderSn = jo.optString("order_sn");
            inTime = jo.optString("in_time");
        }
    }

    /**
     * Puts "card_amount" into amount, "create_time" into orderSn and "card_sn" into inTime,
     * reusing the rebate fields for card rows.
     */
    public void fromCardJson(JSONObject jo) {
        if (jo != null) {
            amount = jo.optString("card_amount");
            orderSn = jo.optString("create_time");
            inTime = jo.optString("card_sn");
        }
    }
}
