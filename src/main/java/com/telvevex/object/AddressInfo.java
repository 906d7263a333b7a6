/*
 * Holds one delivery address and fills it from a JSON object whose snake_case keys map one-to-one
 * onto the fields; a null object leaves every field untouched.
 */
package com.telvevex.object;

import org.json.JSONObject;

public class AddressInfo {
    public int isDefault;
    public String cityName;
    public String consignee;
    public String mobile;
    public String zipcode;
    public String cityCode;
    public int addressId;
    public String provinceName;
    public String districtName;
    public String email;
    public String address;
    public String provinceCode;
    public String districtCode;
    public String phone;
    public String userId;

    public void fromJson(JSONObject jo) {
        if (jo != null) {
            isDefault = jo.optInt("is_default");
            cityName = jo.optString("city_name");
            consignee = jo.optString("consignee");
            mobile = jo.optString("mobile");
            zipcode = jo.optString("zipcode");
            cityCode = jo.optString("city_code");
            addressId = jo.optInt("address_id");
            provinceName = jo.optString("province_name");
            districtName = jo.optString("district_name");
            email = jo.optString("email");
            address = jo.optString("address");
            provinceCode = jo.optString("province_code");
            districtCode = jo.optString("district_code");

            // userId is set only when "user_id" is present, so an earlier value survives input
            // without that key, while every other field is overwritten with empty text or 0.
            if(jo.has("user_id"))
                userId = jo.optString("user_id");
        }
    }

}
