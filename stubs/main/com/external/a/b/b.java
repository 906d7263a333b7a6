package com.external.a.b;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.Map;

/**
 * Stand-in for the bundled android-query's request callback under its shrunk names: hands on to the
 * real com.androidquery.callback.AjaxCallback (url, type, params, callback).
 */
public class b<T> extends AjaxCallback<T> {

    public b<T> a(String url) {
        url(url);
        return this;
    }

    public b<T> a(Class<T> type) {
        type(type);
        return this;
    }

    public b<T> a(Map<String, ?> params) {
        params(params);
        return this;
    }

    /** Called on the main thread with the reply; the result is null when the request failed. */
    public void a(String url, T result, AjaxStatus status) {
    }

    @Override
    public void callback(String url, T result, AjaxStatus status) {
        a(url, result, status);
    }
}
