package com.ZalteZa.b;

import com.external.a.b.c;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener of a model's successful replies.
 */
public interface e {

    void a(String url, JSONObject json, c status) throws JSONException;
}
