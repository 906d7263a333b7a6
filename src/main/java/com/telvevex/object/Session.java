/*
 * Holds a user id and session id; getInstance lazily creates one shared instance, while fromJson
 * fills whichever instance it is called on.
 */
package com.telvevex.object;

import org.json.JSONObject;

public class Session {
    public String uid;
    public String sid;

    private static Session ss = null;

    public static Session getInstance() {
        if (ss == null) {
            ss = new Session();
        }
        return ss;
    }

    public void fromJson(JSONObject jo) {
        if (jo != null) {
            uid = jo.optString("uid");
            sid = jo.optString("sid");
        }
    }
}
