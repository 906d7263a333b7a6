/*
 * Holds one product as shown in listings or review prompts, filled by three parsers: a full
 * listing record, a brief record that zeroes the sales count, and a record paired with the buyer's
 * existing review.
 */
package com.telvevex.object;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsItem {
    public String shopPrice;
    public String goodsName;
    public String goodsNumber;
    public String goodsCode;
    public String goodsImg;
    public String goodsId;
    public int goodsType;

    public int goodsSaleNum;
    public Image promotion;
    public String marketPrice;
    public String thumbnail;
    public int commentType;
    public String commNote;
    public int commStar;
    public String commTags;

    public void fromJson(JSONObject jo) {
        if (jo != null) {
            shopPrice = jo.optString("shop_price");
            goodsName = jo.optString("goods_name");
            goodsNumber = jo.optString("goods_number");
            goodsImg = jo.optString("goods_img");
            goodsId = jo.optString("goods_id");
            goodsType = jo.optInt("goods_type");
            // Shown sales add the real count and "add_sale_num", e.g. 120 and 30 give 150; a
            // missing key counts as 0.
            goodsSaleNum = jo.optInt("goods_sale_num") + jo.optInt("add_sale_num");
        }
    }

    /**
     * type is stored as commentType, and comments is read only when type is 1. In that case it
     * must hold an object at index 0 with a "commtags" array, else NullPointerException results.
     * Other types leave commNote, commStar and commTags unset.
     */
    public void fromJsonWithComments(JSONObject jo, int type, JSONArray comments) {
        if (jo != null) {
            goodsName = jo.optString("goods_name");
            goodsImg = jo.optString("img_url");
            goodsId = jo.optString("goods_id");
            commentType = type;
            if(type == 1) {
                JSONObject commentJO = comments.optJSONObject(0);
                commNote = commentJO.optString("comm_note");
                commStar = commentJO.optInt("commstar");
                // Tag names are joined with two spaces after each, e.g. tags "fast" and "good"
                // give "fast  good  " with a trailing pair.
                StringBuffer commTagBuffer = new StringBuffer();
                JSONArray tags = commentJO.optJSONArray("commtags");
                for (int i = 0; i < tags.length(); i++) {
                    commTagBuffer.append(tags.optJSONObject(i).optString("commtag"));
                    commTagBuffer.append("  ");
                }
                commTags = commTagBuffer.toString();
            }
        }
    }

    public void fromJsonBrief(JSONObject jo) {
        if (jo != null) {
            shopPrice = jo.optString("shop_price");
            goodsName = jo.optString("goods_name");
            goodsNumber = jo.optString("goods_number");
            goodsImg = jo.optString("goods_img");
            goodsId = jo.optString("goods_id");
            goodsSaleNum = 0;
        }
    }

}
