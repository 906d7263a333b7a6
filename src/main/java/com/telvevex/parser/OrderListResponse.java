/*
 * Parses order list replies into orders, payments and page. parseOrders flattens two levels:
 * content.data is a list of groups, each with an "order" array, and every order of every group
 * goes into one flat list, so groups of 2 and 3 orders give 5 entries and the grouping is lost.
 * Payments from content.payment are appended separately. parseReturnOrder adds one order from a
 * different reply shape.
 */
package com.telvevex.parser;

import com.telvevex.object.OrderInfo;
import com.telvevex.object.PAYMENT;
import com.telvevex.object.PageInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListResponse {
    public ArrayList<PAYMENT> payments = new ArrayList<PAYMENT>();
    public ArrayList<OrderInfo> orders = new ArrayList<OrderInfo>();
    public PageInfo page;

    public void parseOrders(JSONObject job) throws JSONException {
        if (job == null)
            return;

        JSONObject contentObj = job.optJSONObject("content");
        // With no content, the method adds no orders or payments but still sets a new page.
        if (contentObj == null)
            contentObj = new JSONObject();
        JSONArray arr = contentObj.optJSONArray("data");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                // Unlike the optional lookups elsewhere, getJSONArray throws JSONException when a
                // group has no "order" key, so every element of data must carry one.
                JSONArray orderArr = obj.getJSONArray("order");
                for (int j = 0; j < orderArr.length(); j++) {
                    JSONObject orderObj = orderArr.getJSONObject(j);
                    OrderInfo info = new OrderInfo();
                    info.parseOrder(orderObj);
                    orders.add(info);
                }
            }
        }

        JSONArray payArr = contentObj.optJSONArray("payment");
        if (payArr != null){
            for (int i = 0; i < payArr.length(); i++) {
                JSONObject payObj = payArr.getJSONObject(i);
                PAYMENT pay = new PAYMENT();
                pay.fromJson(payObj);
                payments.add(pay);
            }
        }

        JSONObject pageObj = contentObj.optJSONObject("page");
        PageInfo pi = new PageInfo();
        pi.parsePageInfo(pageObj);
        page = pi;
    }

    /**
     * Appends a single order, so orders can mix with the results of parseOrders if the same
     * instance is reused.
     */
    public void parseReturnOrder(JSONObject job) throws JSONException {
        if (job == null)
            return;

        JSONObject contentObj = job.optJSONObject("content");
        // Unlike parseOrders, a missing content here returns early and leaves orders untouched.
        if (contentObj == null)
            return;
        OrderInfo info = new OrderInfo();
        info.parseReturnOrder(contentObj);
        orders.add(info);
    }
}
