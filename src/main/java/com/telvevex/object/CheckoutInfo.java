/*
 * Collects a checkout page's data from server JSON: price totals, invoices, payment methods,
 * discounts, the delivery address and ordered goods. Each entry is handed to the Invoice, PAYMENT,
 * Coupon, AddressInfo or OrderGoods parsers. Three entry points read different reply shapes:
 * fromInvoiceJson reads only invoices, fromCheckoutJson reads a cart checkout whose discounts
 * arrive as a keyed object, and fromBuyNowJson reads a single-item purchase whose discounts arrive
 * as an array. Lists are only appended to and never cleared, so reusing one instance across
 * replies accumulates entries.
 */
package com.telvevex.object;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutInfo {
    /**
     * The lists start empty rather than null, so callers can iterate them even when a reply omits
     * the matching key.
     */
    public ArrayList<Invoice> invoices = new ArrayList<Invoice>();
    public ArrayList<PAYMENT> payments = new ArrayList<PAYMENT>();
    public ArrayList<Coupon> discounts = new ArrayList<Coupon>();
    public ArrayList<OrderGoods> orderGoods = new ArrayList<OrderGoods>();
    public ArrayList<Coupon> coupons = new ArrayList<Coupon>();
    /**
     * totalPrice starts as empty text and is replaced only when "total_price" is present.
     * discountPrice has no initial value, but both full parsers set it, to empty text if the key
     * is absent.
     */
    public String totalPrice = "";
    public String discountPrice;
    public AddressInfo address;
    public String orderInfo = "";
    public String remark = "";

    /**
     * Reads only "invoice_list"; a reply without it adds nothing, while a non-object entry in the
     * array makes getJSONObject throw JSONException.
     */
    public void fromInvoiceJson(JSONObject jo) throws JSONException {
        if (jo != null) {
            JSONArray jArray = jo.optJSONArray("invoice_list");
            if (jArray != null) {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject invoice = jArray.getJSONObject(i);
                    Invoice ivc = new Invoice();
                    ivc.parseInvoice(invoice);
                    invoices.add(ivc);
                }
            }
        }
    }

    public void fromCheckoutJson(JSONObject jo) throws JSONException {
        if (jo != null) {
            if (jo.has("total_price"))
                totalPrice = jo.optString("total_price");

            // Discounts come here as an object keyed by ids, e.g. {"a":{...},"b":{...}}; each
            // value that is an object becomes a Coupon and any other value is skipped. Order
            // follows the JSONObject's key iteration, which need not match the reply text.
            JSONObject dc = jo.optJSONObject("discount");
            if(dc!=null) {
                Iterator<String> keys = dc.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject discount = dc.optJSONObject(key);
                    if(discount!=null) {
                        Coupon coupon = new Coupon();
                        coupon.fromActJson(discount);
                        discounts.add(coupon);
                    }
                }
            }

            JSONArray invoicesJArray = jo.optJSONArray("invoice_list");
            if (invoicesJArray != null) {
                for (int i = 0; i < invoicesJArray.length(); i++) {
                    JSONObject invoice = invoicesJArray.getJSONObject(i);
                    Invoice ivc = new Invoice();
                    ivc.parseInvoice(invoice);
                    invoices.add(ivc);
                }
            }

            // Only the first address is used; a missing or empty list leaves address unchanged.
            AddressInfo addr = new AddressInfo();
            JSONArray addrs = jo.optJSONArray("addr_list");
            if (addrs != null && addrs.length() > 0) {
                addr.fromJson(addrs.getJSONObject(0));
                address = addr;
            }

            // optString yields empty text for a missing key, so any earlier value is overwritten.
            discountPrice = jo.optString("discount_price");

            JSONArray paymentsJA = jo.optJSONArray("payment");
            if (paymentsJA != null) {
                for (int i = 0; i < paymentsJA.length(); i++) {
                    JSONObject paymentJO = paymentsJA.getJSONObject(i);
                    PAYMENT payment = new PAYMENT();
                    payment.fromJson(paymentJO);
                    payments.add(payment);
                }
            }

            // Goods come from the "order" array whenever that key exists, and a single "goods"
            // object is tried only without it; an "order" value that is not an array adds nothing.
            if (jo.has("order")) {
                JSONArray orderJA = jo.optJSONArray("order");
                if (orderJA != null) {
                    for (int i = 0; i < orderJA.length(); i++) {
                        JSONObject orderJO = orderJA.getJSONObject(i);
                        OrderGoods og = new OrderGoods();
                        og.parseFull(orderJO);
                        orderGoods.add(og);
                    }
                }
            } else {
                JSONObject goods = jo.optJSONObject("goods");
                if(goods!=null) {
                    OrderGoods og = new OrderGoods();
                    og.parseFull(goods);
                    orderGoods.add(og);
                }
            }
        }
    }

    /**
     * Works like fromCheckoutJson with two differences: discounts arrive as an array instead of a
     * keyed object, and the goods lookup is reversed, so "goods" wins and "order" is read only
     * when "goods" is absent.
     */
    public void fromBuyNowJson(JSONObject jo) throws JSONException {
        if (jo != null) {
            if (jo.has("total_price"))
                totalPrice = jo.optString("total_price");

            JSONArray invoicesJArray = jo.optJSONArray("invoice_list");
            if (invoicesJArray != null) {
                for (int i = 0; i < invoicesJArray.length(); i++) {
                    JSONObject invoice = invoicesJArray.getJSONObject(i);
                    Invoice ivc = new Invoice();
                    ivc.parseInvoice(invoice);
                    invoices.add(ivc);
                }
            }

            AddressInfo addr = new AddressInfo();
            JSONArray addrs = jo.optJSONArray("addr_list");
            if (addrs != null && addrs.length() > 0) {
                addr.fromJson(addrs.getJSONObject(0));
                address = addr;
            }

            discountPrice = jo.optString("discount_price");

            // Each array entry must be an object, otherwise getJSONObject throws JSONException.
            JSONArray discountsJO = jo.optJSONArray("discount");
            if (discountsJO != null) {
                for (int i = 0; i < discountsJO.length(); i++) {
                    JSONObject discountJO = discountsJO.getJSONObject(i);
                    Coupon dc = new Coupon();
                    dc.fromActJson(discountJO);
                    discounts.add(dc);
                }
            }

            JSONArray paymentsJA = jo.optJSONArray("payment");
            if (paymentsJA != null) {
                for (int i = 0; i < paymentsJA.length(); i++) {
                    JSONObject paymentJO = paymentsJA.getJSONObject(i);
                    PAYMENT payment = new PAYMENT();
                    payment.fromJson(paymentJO);
                    payments.add(payment);
                }
            }

            // A "goods" key whose value is not an object adds nothing, and "order" is then not
            // consulted.
            if (jo.has("goods")) {
                JSONObject goodsJO = jo.optJSONObject("goods");
                if(goodsJO!=null) {
                    OrderGoods og = new OrderGoods();
                    og.parseFull(goodsJO);
                    orderGoods.add(og);
                }
            } else {
                JSONArray orderJA = jo.optJSONArray("order");
                if (orderJA != null) {
                    for (int i = 0; i < orderJA.length(); i++) {
                        JSONObject orderJO = orderJA.getJSONObject(i);
                        OrderGoods og = new OrderGoods();
                        og.parseFull(orderJO);
                        orderGoods.add(og);
                    }
                }
            }
        }
    }
}
