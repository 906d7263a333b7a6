/*
 * Reads a growth reply into a summary record, a list of records and page info. The summary
 * GrowthRecord gets only totalGrowth and gradeName, while each growth_list element is parsed by
 * parseRecord into its own GrowthRecord and appended to growthList.
 */
package com.telvevex.parser;

import com.telvevex.object.GrowthRecord;
import com.telvevex.object.PageInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrowthResponse {
    public ArrayList<GrowthRecord> growthList = new ArrayList<GrowthRecord>();
    public GrowthRecord growth;
    public PageInfo page;

    /**
     * Reads "growth" and its nested "grade" unchecked, so both must be present. The total and the
     * grade name are stored in totalGrowth and gradeName of a GrowthRecord.
     */
    public void parseGrowth(JSONObject job) throws JSONException {
        if (job == null)
            return;

        GrowthRecord summary = new GrowthRecord();
        JSONObject contentObj = job.optJSONObject("content");
        JSONArray arr = contentObj.optJSONArray("growth_list");

        JSONObject gObj = contentObj.optJSONObject("growth");
        summary.totalGrowth = gObj.optString("growth");
        JSONObject grade = gObj.optJSONObject("grade");
        summary.gradeName = grade.optString("grade_name");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                GrowthRecord item = new GrowthRecord();
                item.parseRecord(obj);
                growthList.add(item);
            }
        }
        // growth is set only after the list loop. If an element throws JSONException, growth and
        // page keep their previous values, while growthList may already hold some of the new
        // records.
        growth = summary;

        JSONObject pageObj = contentObj.optJSONObject("page");
        PageInfo pi = new PageInfo();
        pi.parsePageInfo(pageObj);
        page = pi;
    }
}
