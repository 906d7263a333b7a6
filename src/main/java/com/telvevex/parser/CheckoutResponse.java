/*
 * Builds one CheckoutInfo from the "content" object of a reply, using a different CheckoutInfo
 * reader for buy-now, checkout and invoice replies. Each call replaces detail with a fresh object
 * instead of merging into it, so only the last parse is kept, and a null job leaves detail as it
 * was.
 */
package com.telvevex.parser;

import com.telvevex.object.CheckoutInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutResponse {
    public CheckoutInfo detail;

    public void parseBuyNow(JSONObject job) throws JSONException {
        if (job == null)
            return;

        CheckoutInfo item = new CheckoutInfo();
        item.fromBuyNowJson(job.optJSONObject("content"));
        detail = item;
    }

    /**
     * Same shape as parseBuyNow, but reads with fromCheckoutJson.
     */
    public void parseCheckout(JSONObject job) throws JSONException {
        if (job == null)
            return;

        CheckoutInfo item = new CheckoutInfo();
        item.fromCheckoutJson(job.optJSONObject("content"));
        detail = item;
    }

    public void parseInvoices(JSONObject job) throws JSONException {
        if (job == null)
            return;

        CheckoutInfo item = new CheckoutInfo();
        item.fromInvoiceJson(job.optJSONObject("content"));
        detail = item;
    }
}
