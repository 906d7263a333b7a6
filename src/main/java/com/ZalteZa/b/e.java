package com.ZalteZa.b;

import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener of a model's successful replies.
 */
public interface e {

    void a(String url, JSONObject json, AjaxStatus status) throws JSONException;
}
