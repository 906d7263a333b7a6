/*
 * Carries the status of an API reply (success flag, error code and error text) read from a JSON
 * object; null input changes nothing.
 */
package com.telvevex.object;

import org.json.JSONObject;

public class ApiResult {
    public int succeed;
    public String errorDesc;
    public int errorCode;

    public void fromJson(JSONObject jo) {
        if (jo != null) {
            succeed = jo.optInt("succeed");
            errorCode = jo.optInt("error_code");
            errorDesc = jo.optString("error_desc");
        }

    }
}
