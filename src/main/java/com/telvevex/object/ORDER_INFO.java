/*
 * Serializable order summary with amount, description, payment code, title and order number read
 * from JSON; missing text keys become empty text and a missing order_id becomes 0.
 */
package com.telvevex.object;

import java.io.Serializable;

import org.json.JSONObject;

public class ORDER_INFO implements Serializable {
    public int order_id;
    public String order_amount;//订单总额
    public String desc;//商品简介
    public String pay_code;//支付方式
    public String subject;//商品标题
    public String order_sn;//订单号

    public void fromJson(JSONObject jo) {
        if (jo != null) {
            order_amount = jo.optString("order_amount");
            desc = jo.optString("desc");
            pay_code = jo.optString("pay_code");
            subject = jo.optString("subject");
            order_sn = jo.optString("order_sn");
            order_id=jo.optInt("order_id");
        }
    }
}
