/*
 * Appends a UserMessage for each element of content.data and replaces page with one built from
 * content.page.
 */
package com.telvevex.parser;

import com.telvevex.object.UserMessage;
import com.telvevex.object.PageInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListResponse {
    public ArrayList<UserMessage> items = new ArrayList<UserMessage>();
    public PageInfo page;

    public void parseList(JSONObject job) throws JSONException {
        if (job == null)
            return;

        JSONObject contentObj = job.optJSONObject("content");
        // A missing content object is replaced by an empty one, so the reply still parses: nothing
        // is added to items, and page is built from an absent "page" value.
        if (contentObj == null)
            contentObj = new JSONObject();
        JSONArray arr = contentObj.optJSONArray("data");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                UserMessage message = new UserMessage();
                message.parseMessage(obj);
                items.add(message);
            }
        }

        JSONObject pageObj = contentObj.optJSONObject("page");
        PageInfo pi = new PageInfo();
        pi.parsePageInfo(pageObj);
        page = pi;
    }
}
