/*
 * Parses two kinds of comment reply. parseData appends a Comment for each element of content.data
 * and replaces page. parseComments reads the first element of content.order_completed, in which
 * goods, comment and commtag are parallel arrays: the i-th comment array belongs to the i-th goods
 * entry, and each commtag element becomes one inner list of commTags. Both methods append to their
 * lists, so reusing one instance accumulates results.
 */
package com.telvevex.parser;

import com.telvevex.object.Comment;
import com.telvevex.object.CommentTag;
import com.telvevex.object.GoodsItem;
import com.telvevex.object.PageInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentResponse {
    public ArrayList<Comment> items = new ArrayList<Comment>();
    public PageInfo page;

    public ArrayList<ArrayList<CommentTag>> commTags = new ArrayList<ArrayList<CommentTag>>();
    public ArrayList<CommentTag> comments = new ArrayList<CommentTag>();
    public ArrayList<GoodsItem> goods = new ArrayList<GoodsItem>();

    public void parseData(JSONObject job) throws JSONException {
        if (job == null)
            return;

        JSONObject contentObj = job.optJSONObject("content");
        JSONArray arr = contentObj.optJSONArray("data");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                Comment comm = new Comment();
                comm.fromJson(obj);
                items.add(comm);
            }
        }

        // Once content is read, page is replaced by a new PageInfo built from content.page,
        // whether or not any data entries were found.
        JSONObject pageObj = contentObj.optJSONObject("page");
        PageInfo pi = new PageInfo();
        pi.parsePageInfo(pageObj);
        page = pi;
    }


    public void parseComments(JSONObject job) throws JSONException {
        if (job == null)
            return;

        JSONObject contentObj = job.optJSONObject("content");
        JSONArray orderObj = contentObj.optJSONArray("order_completed");
        // Only the first completed order is read; any further elements of order_completed are
        // ignored.
        JSONObject json = orderObj.getJSONObject(0);

        JSONArray tagsObj = json.optJSONArray("commtag");
        JSONArray commsObj = json.optJSONArray("comment");
        JSONArray goodsObj = json.optJSONArray("goods");
        if (goodsObj != null) {
            for (int i = 0; i < goodsObj.length(); i++) {
                JSONObject obj = goodsObj.getJSONObject(i);
                // The comment array must have at least as many entries as goods, and each entry
                // must itself be an array. Index i pairs goods i with its own comment array.
                JSONArray arr = commsObj.optJSONArray(i);
                GoodsItem goods = new GoodsItem();
                // flag is 1 when this goods already has comment entries
                if (arr.length() == 0) {
                    goods.fromJsonWithComments(obj, 0, arr);
                } else {
                    goods.fromJsonWithComments(obj, 1, arr);
                }
                this.goods.add(goods);
            }
        }

        // Every commtag element, including an empty array, adds one list to commTags, so
        // commTags.size() equals tagsObj.length() and index k lines up with tag group k. For
        // example, [[a,b],[]] yields two lists, of sizes 2 and 0.
        for (int i = 0; i < tagsObj.length(); i++) {
            JSONArray arr = tagsObj.optJSONArray(i);
            ArrayList<CommentTag> comments = new ArrayList<CommentTag>();
            if (arr.length() != 0){
                for (int j = 0; j < arr.length(); j++) {
                    JSONObject obj = arr.getJSONObject(j);
                    CommentTag tag = new CommentTag();
                    tag.fromAltJson(obj);
                    comments.add(tag);
                }
            }
            commTags.add(comments);
        }

    }
}
