/*
 * Parses goods replies. parseDetail builds one Goods from the content object, while parseGoodsList
 * appends a summary Goods for each element of content, which in that reply is an array rather than
 * an object.
 */
package com.telvevex.parser;

import com.telvevex.object.Goods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsResponse {
    public ArrayList<Goods> goodsList = new ArrayList<Goods>();
    public Goods detail;

    /**
     * Replaces detail with a Goods read from "content".
     */
    public void parseDetail(JSONObject job) throws JSONException {
        if (job == null)
            return;

        Goods goods = new Goods();
        goods.parseDetail(job.optJSONObject("content"));
        detail = goods;
    }

    public void parseGoodsList(JSONObject job) throws JSONException {
        if (job == null)
            return;

        // "content" must be an array here. Each element goes through parseSummary and is appended,
        // so lists from repeated calls accumulate.
        JSONArray contentObj = job.optJSONArray("content");
        for (int i = 0; i < contentObj.length(); i++) {
            JSONObject obj = contentObj.getJSONObject(i);
            Goods goods = new Goods();
            goods.parseSummary(obj);
            goodsList.add(goods);
        }
    }
}
