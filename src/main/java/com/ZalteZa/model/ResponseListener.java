package com.ZalteZa.model;

import com.external.a.b.c;

import org.json.JSONObject;

/**
 * Listener of a model's successful replies.
 */
public interface ResponseListener {

    void onResponse(String url, JSONObject json, c status);
}
