/*
 * Holds one product review (text, star rating, author, product name and times) plus its tags, with
 * each "commtags" entry handed to CommentTag.fromJson.
 */
package com.telvevex.object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment {

    public String commentId;
    public String goodsName;
    public String orderTime;
    public String username;
    public String content;
    public String inTime;
    /**
     * Star count from "commstar"; 0 when the key is missing or not numeric.
     */
    public int star;
    public ArrayList<CommentTag> tags = new ArrayList<CommentTag>();

    public void fromJson(JSONObject jo) throws JSONException {
        if (jo != null) {
            content = jo.optString("comm_note");
            commentId = jo.optString("id");
            star = jo.optInt("commstar");
            goodsName = jo.optString("goods_name");
            orderTime = jo.optString("order_time");
            inTime = jo.optString("in_time");
            username = jo.optString("username");

            // Tags are appended, not replaced, so parsing twice into one object repeats them; a
            // missing array leaves the list empty.
            JSONArray tagsJA=jo.optJSONArray("commtags");
            if(tagsJA!=null) {

                for (int i = 0; i < tagsJA.length(); i++) {
                    JSONObject tag = tagsJA.getJSONObject(i);
                    CommentTag commentTag = new CommentTag();
                    commentTag.fromJson(tag);
                    tags.add(commentTag);
                }
            }
        }
    }


}
