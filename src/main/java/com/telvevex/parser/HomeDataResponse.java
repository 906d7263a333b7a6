/*
 * Reads the top-level "status" into an ApiResult and "data" into a HomeData through parseHome.
 * status is assigned before data is parsed, so if parseHome throws, status is already updated
 * while data keeps its old value.
 */
package com.telvevex.parser;

import com.telvevex.object.ApiResult;
import com.telvevex.object.HomeData;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeDataResponse {

    public ApiResult status;
    public HomeData data;

    public void parseResult(JSONObject job) throws JSONException {
        if (job == null)
            return;

        ApiResult res = new ApiResult();
        res.fromJson(job.optJSONObject("status"));
        status = res;

        HomeData item = new HomeData();
        item.parseHome(job.optJSONObject("data"));
        data = item;
    }
}
