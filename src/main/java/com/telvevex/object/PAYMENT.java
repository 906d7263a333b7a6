/*
 * Serializable payment method whose code and name are read from and written back to JSON; is_cod
 * is neither parsed nor written, so a round trip drops it.
 */
package com.telvevex.object;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PAYMENT implements Serializable{
    public String pay_code;
    public String pay_name;
    public String is_cod;

    public void fromJson(JSONObject jo) {
        if (jo != null) {
            pay_code = jo.optString("pay_code");
            pay_name = jo.optString("pay_name");
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("pay_code", pay_code);
        jo.put("pay_name", pay_name);
        return jo;
    }
}
