/*
 * Holds a timestamped note; content is read from the "context" key, not "content".
 */
package com.telvevex.object;

import org.json.JSONObject;

public class Note {
    public String time;
    public String content;

    public void fromJson(JSONObject jo) {
        if (jo != null) {
            time = jo.optString("time");
            content = jo.optString("context");
        }
    }

}
