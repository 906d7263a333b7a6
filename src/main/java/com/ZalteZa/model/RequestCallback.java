package com.ZalteZa.model;

import com.androidquery.callback.AjaxCallback;

/**
 * Callback of one request to the shop server; subclasses override callback(url, result, status).
 */
public class RequestCallback<T> extends AjaxCallback<T> {
}
