package com.ZalteZa.model;

import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener of a model's successful replies.
 */
public interface ReplyListener {

    /**
     * A JSONException thrown here passes out of BaseModel.a to its caller.
     */
    void onReply(String url, JSONObject json, AjaxStatus status) throws JSONException;
}
