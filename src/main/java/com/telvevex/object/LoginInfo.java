/*
 * Parses a login reply into new Session and UserInfo objects, each from its own sub-object; a
 * missing sub-object gives an unfilled instance, and this Session is separate from
 * Session.getInstance().
 */
package com.telvevex.object;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo {
    public Session session;
    public UserInfo user;

    public void fromJson(JSONObject jo) throws JSONException {
        if (jo != null) {
            Session session = new Session();
            session.fromJson(jo.optJSONObject("session"));
            this.session = session;

            UserInfo ui = new UserInfo();
            ui.fromJson(jo.optJSONObject("user"));
            user = ui;
        }
    }
}
