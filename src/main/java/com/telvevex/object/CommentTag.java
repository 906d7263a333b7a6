/*
 * Holds a review tag's id and name, read from either of two JSON key layouts; type is set by
 * neither parser.
 */
package com.telvevex.object;

import org.json.JSONObject;

public class CommentTag {

    public String name;
    public String id;
    public int type;

    public void fromJson(JSONObject jo) {
        if (jo != null) {
            id = jo.optString("commtag_id");
            name = jo.optString("commtag_name");
        }
    }
    public void fromAltJson(JSONObject jo) {
        if (jo != null) {
            id = jo.optString("tid");
            name = jo.optString("commtag");
        }
    }

}
