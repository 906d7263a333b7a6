package com.telvevex.parser;

import com.telvevex.object.Goods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponInfoResponse {
    public ArrayList<Goods> coupons = new ArrayList<Goods>();
    public Goods coupon;

    /**
     * Replaces coupon with a Goods read from "content". Goods is reused here as the coupon model.
     */
    public void parseCoupon(JSONObject job) throws JSONException {
        if (job == null)
            return;

        Goods goods = new Goods();
        goods.parseDetail(job.optJSONObject("content"));
        coupon = goods;
    }

    public void parseCoupons(JSONObject job) throws JSONException {
        if (job == null)
            return;

        // "content" must be an array here, not an object. If it is missing, contentObj is null and
        // the loop throws.
        JSONArray contentObj = job.optJSONArray("content");
        for (int i = 0; i < contentObj.length(); i++) {
            JSONObject obj = contentObj.getJSONObject(i);
            Goods goods = new Goods();
            goods.parseSummary(obj);
            coupons.add(goods);
        }
    }
}
