/*
 * Builds a LogisticsInfo from the reply's "content" object and replaces item with it; a null job
 * leaves item unchanged.
 */
package com.telvevex.parser;

import com.telvevex.object.LogisticsInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsResponse {
    public LogisticsInfo item;

    public void parseItem(JSONObject job) throws JSONException {
        if (job == null)
            return;

        LogisticsInfo item = new LogisticsInfo();
        item.fromJson(job.optJSONObject("content"));
        this.item = item;
    }
}
