package com.ZalteZa.b;

import com.androidquery.callback.AjaxCallback;

/**
 * Callback of one request to the shop server; subclasses override callback(url, result, status).
 */
public class c<T> extends AjaxCallback<T> {
}
