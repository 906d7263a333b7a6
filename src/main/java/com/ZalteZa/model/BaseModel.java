package com.ZalteZa.model;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the data models: builds each request's POST fields, sends it through query and hands the
 * successful replies to the registered listeners.
 */
public class BaseModel {

    protected Context context;
    protected Query query;
    /**
     * Listeners of all three types share one list; dispatch tests each type in turn.
     */
    private final ArrayList<Object> listeners = new ArrayList<Object>();

    public BaseModel() {
    }

    public BaseModel(Context context) {
        this.context = context;
        query = new Query(context);
    }

    /** Registers a listener: a ReplyListener, a BusinessResponse or a ResponseListener. */
    public void addResponseListener(Object listener) {
        // Adding the same listener twice has no effect, so it is called once per reply.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    /** The POST fields of a request: the route and the JSON body under "data". */
    public Map<String, Object> buildParams(String module, String action, String json) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("c", module);
        params.put("m", action);
        params.put("data", json);
        return params;
    }

    /** As above, with a file sent as a multipart part named by the body's "elname". */
    public Map<String, Object> buildParams(String module, String action, JSONObject data, byte[] file) {
        Map<String, Object> params = buildParams(module, action, data.toString());
        // The file part is named by the body's "elname", or "file" when that key is absent. The
        // body still goes under "data".
        params.put(data.optString("elname", "file"), file);
        return params;
    }

    /** Hands a successful reply to every listener. */
    public void a(String url, JSONObject json, AjaxStatus status) throws JSONException {
        // Iterates over a copy, so a listener may remove itself or add others during the call. A
        // listener implementing several types gets only the first matching call.
        for (Object listener : new ArrayList<Object>(listeners)) {
            if (listener instanceof ReplyListener) {
                ((ReplyListener) listener).onReply(url, json, status);
            } else if (listener instanceof BusinessResponse) {
                ((BusinessResponse) listener).OnMessageResponse(url, json, status);
            } else if (listener instanceof ResponseListener) {
                ((ResponseListener) listener).onResponse(url, json, status);
            }
        }
    }

    /** Sees every raw reply first, a failed one (null json) included. */
    public void b(String url, JSONObject json, AjaxStatus status) {
        // Only logs failed requests; nothing is passed on from here.
        if (json == null) {
            Logger.log("tree", "request failed: " + url + " " + status.getCode() + " " + status.getMessage());
        }
    }
}
