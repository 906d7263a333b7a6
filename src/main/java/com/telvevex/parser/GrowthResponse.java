package com.telvevex.parser;

import com.telvevex.object.Comment2;
import com.telvevex.object.PageInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrowthResponse {
    public ArrayList<Comment2> growthList = new ArrayList<Comment2>();
    public Comment2 growth;
    public PageInfo page;

    /**
     * Reads "growth" and its nested "grade" unchecked, so both must be present. The total and the
     * grade name are stored in reserved1 and reserved2 of a Comment2.
     */
    public void parseGrowth(JSONObject job) throws JSONException {
        if (job == null)
            return;

        Comment2 comment = new Comment2();
        JSONObject contentObj = job.optJSONObject("content");
        JSONArray arr = contentObj.optJSONArray("growth_list");

        JSONObject gObj = contentObj.optJSONObject("growth");
        comment.reserved1 = gObj.optString("growth");
        JSONObject grade = gObj.optJSONObject("grade");
        comment.reserved2 = grade.optString("grade_name");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                Comment2 item = new Comment2();
                item.parseComment(obj);
                growthList.add(item);
            }
        }
        // growth is assigned only after the list parses. A failure inside the loop leaves growth
        // unchanged and growthList partly filled.
        growth = comment;

        JSONObject pageObj = contentObj.optJSONObject("page");
        PageInfo pi = new PageInfo();
        pi.parsePageInfo(pageObj);
        page = pi;
    }
}
