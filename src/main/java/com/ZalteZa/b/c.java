package com.ZalteZa.b;

/**
 * Callback of one request to the shop server; subclasses override a(url, result, status).
 */
public class c<T> extends com.external.a.b.b<T> {
}
