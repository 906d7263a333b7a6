package com.telvevex.parser;

import com.telvevex.object.ApiResult;
import com.telvevex.object.LoginInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountResponse {

    public ApiResult status;
    public LoginInfo data;

    /**
     * Same layout as HomeDataResponse. Status is read from "status" and login data from "data", both
     * at top level.
     */
    public void parseResult(JSONObject job) throws JSONException {
        if (job == null)
            return;

        ApiResult res = new ApiResult();
        res.fromJson(job.optJSONObject("status"));
        status = res;

        LoginInfo info = new LoginInfo();
        info.fromJson(job.optJSONObject("data"));
        data = info;


    }
}
