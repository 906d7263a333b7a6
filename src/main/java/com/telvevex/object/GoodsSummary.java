/*
 * Holds a short product record (name, image, id, record id and type) read from JSON; fromJson
 * never sets summary.
 */
package com.telvevex.object;

import org.json.JSONObject;

public class GoodsSummary {
    public String goodsName;
    public String goodsImg;
    public String goodsId;
    public String recordId;
    public int goodsType;
    public String summary;

    public void fromJson(JSONObject jo) {
        if (jo != null) {
            goodsName = jo.optString("goods_name");
            goodsId = jo.optString("goods_id");
            recordId = jo.optString("id");
            goodsImg = jo.optString("goods_img");
            goodsType = jo.optInt("goods_type");
        }
    }


}
