package com.ZalteZa.model;

import com.androidquery.callback.AjaxStatus;

import org.json.JSONObject;

/**
 * Listener of a model's successful replies.
 */
public interface ResponseListener {

    /**
     * Unlike the other two listener types, this one cannot throw JSONException.
     */
    void onResponse(String url, JSONObject json, AjaxStatus status);
}
