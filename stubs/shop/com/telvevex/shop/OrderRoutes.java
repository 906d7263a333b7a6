/*
 * Serves the order, review and return actions over the shared store JSON, and changes the stored
 * order objects in place so that later list, receipt and return replies see each change. register
 * needs the store to hold an "orders" array already, because it moves the seeded "order_history"
 * entries onto that array. Each route that works on one order goes through order(), which matches
 * both the order_sn and the session user's id; the review routes use completed(), which also
 * requires status 5, and those that name a goods use line(). The list route and shown() share
 * matches(), canCancel(), canReturn() and commented(), so a tab's count and an order's buttons
 * follow the same rules. return_order moves a return through its steps: a request with a reason
 * stores apply()'s result at return_status "1"; with return_modify 1 it replaces that result only
 * while the status is "3"; and a shipping number is accepted only at status "5", which sets "6".
 */
package com.telvevex.shop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The stand-in server's routes for orders: the order lists by status, cancel, receipt, shipment
 * tracking, reviews of bought goods with their tags, and return requests with their steps.
 * Store: "orders" (CartRoutes' key, where checkout adds orders; shop-orders.json adds the seeded user's
 * earlier orders in every state from "order_history") = each order as the app reads it (order_sn,
 * goods[] with rec_id, amounts, consignee, shipping_name/no, ...) plus user_id, order_status ("0" unpaid,
 * "3" paid and awaiting shipment, "4" shipped, "5" received, "2" cancelled), logistics[] {time, context}, goods[].comment once
 * reviewed and "return" once a return is asked for (its return_status: 1 under review, 2 refused for
 * good, 3 refused and may be changed, 5 approved, 6 goods sent back, 4 refunded); "comment_tags" =
 * {tid, commtag, goods_id ("" = any goods)}; "return_address" = where returned goods go.
 */
public class OrderRoutes {

    static final String REASON_PROMPT = "请选择退货/退款原因";

    public static void register(ShopServer s) throws Exception {
        s.seed("/shop-orders.json");
        JSONArray history = (JSONArray) s.store.remove("order_history");
        for (int i = 0; i < history.length(); i++) {
            s.store.getJSONArray("orders").put(history.get(i));
        }

        s.route("app_order", "all_list", request -> {
            JSONObject user = s.user(request);
            String filter = request.body.optString("query_order_status", "-1");
            boolean uncommented = request.body.has("query_order_comment_flag")
                    && request.body.optInt("query_order_comment_flag") == 0;
            List<JSONObject> mine = new ArrayList<JSONObject>();
            JSONArray all = s.store.getJSONArray("orders");
            for (int i = 0; user != null && i < all.length(); i++) {
                JSONObject order = all.getJSONObject(i);
                if (order.optString("user_id").equals(user.getString("id"))) {
                    mine.add(order);
                }
            }
            mine.sort((a, b) -> b.optString("add_time").compareTo(a.optString("add_time")));
            JSONArray groups = new JSONArray();
            for (JSONObject order : mine) {
                if (matches(order, filter, uncommented)) {
                    groups.put(new JSONObject().put("order", new JSONArray().put(shown(order))));
                }
            }
            int page = Math.max(1, request.body.optInt("page", 1));
            int rows = request.body.optInt("rows", 10);
            JSONArray counts = new JSONArray();
            for (String id : new String[] {"0", "3", "4", "5,6-comment_flag", "-2,1,3"}) {
                int num = 0;
                for (JSONObject order : mine) {
                    num += matches(order, id, true) ? 1 : 0;
                }
                counts.put(new JSONObject().put("id", id).put("num", num));
            }
            JSONArray payments = s.store.optJSONArray("payments");
            return new JSONObject().put("data", ShopServer.slice(groups, page, rows))
                    .put("page", ShopServer.page(groups.length(), page, rows))
                    .put("payment", payments == null ? new JSONArray() : payments)
                    .put("order_status_list", counts);
        });

        s.route("app_order", "step_cancel_s", request -> {
            JSONObject user = s.signedIn(request);
            JSONObject order = order(s, user, request.body.optString("order_sn"));
            if (!canCancel(order)) {
                throw new ShopServer.Refused("该订单不能取消");
            }
            order.put("order_status", "2").put("order_status_name", statusName(2));
            double balance = Double.parseDouble(user.optString("balance", "0")) + order.optDouble("use_account", 0);
            user.put("balance", String.format("%.2f", balance));
            user.put("points", user.optInt("points") + order.optInt("score_discount"));
            return null;
        });

        s.route("app_order", "step_receive", request -> {
            JSONObject order = order(s, s.signedIn(request), request.body.optString("order_sn"));
            if (order.optInt("order_status") != 4 || order.has("return")) {
                throw new ShopServer.Refused("该订单不能确认收货");
            }
            order.put("order_status", "5").put("order_status_name", statusName(5));
            return null;
        });

        s.route("app_order", "get_logistics_information", request -> {
            JSONObject order = order(s, s.signedIn(request), request.body.optString("order_sn"));
            String exNo = request.body.optString("ex_no");
            JSONObject back = order.optJSONObject("return");
            if (!exNo.isEmpty() && exNo.equals(order.optString("shipping_no"))) {
                return new JSONObject().put("company", order.optString("shipping_name"))
                        .put("list", order.optJSONArray("logistics"));
            } else if (back != null && !exNo.isEmpty() && exNo.equals(back.optString("shopping_no"))) {
                return new JSONObject().put("company", back.optString("shopping_type")).put("list", new JSONArray()
                        .put(new JSONObject().put("time", back.optString("ship_time")).put("context", "买家已寄出退货")));
            }
            throw new ShopServer.Refused("没有物流信息");
        });

        s.route("app_order", "return_order", request -> {
            JSONObject user = s.signedIn(request);
            JSONObject order = order(s, user, request.body.optString("order_sn"));
            JSONObject body = request.body;
            JSONObject back = order.optJSONObject("return");
            if (body.has("shopping_no") || body.optString("step").equals("3")) {
                if (back == null || !back.optString("return_status").equals("5")) {
                    throw new ShopServer.Refused("退货申请尚未通过审核");
                }
                if (body.optString("shopping_no").trim().isEmpty() || body.optString("phone").trim().isEmpty()) {
                    throw new ShopServer.Refused("请填写物流单号和联系电话");
                }
                back.put("shopping_type", body.optString("shopping_type")).put("shopping_no", body.optString("shopping_no"))
                        .put("phone", body.optString("phone")).put("voucher_images", body.optString("voucher_images"))
                        .put("ship_time", now()).put("return_status", "6");
            } else if (body.has("reason")) {
                if (body.optInt("return_modify") == 1) {
                    if (back == null || !back.optString("return_status").equals("3")) {
                        throw new ShopServer.Refused("该退货申请不能修改");
                    }
                } else if (back != null) {
                    throw new ShopServer.Refused("该订单已申请过退货");
                } else if (!canReturn(order)) {
                    throw new ShopServer.Refused("该订单不能申请退货");
                }
                order.put("return", apply(order, body));
            }
            return returnInfo(s, order);
        });

        s.route("app_good", "mycomment", request -> {
            JSONObject order = completed(s, s.signedIn(request), request.body.optString("order_sn"));
            JSONArray goods = new JSONArray();
            JSONArray comments = new JSONArray();
            JSONArray tags = new JSONArray();
            JSONArray lines = order.getJSONArray("goods");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                goods.put(new JSONObject().put("goods_id", line.optString("goods_id"))
                        .put("goods_name", line.optString("goods_name")).put("img_url", line.optString("img_url")));
                JSONArray comment = new JSONArray();
                if (line.has("comment")) {
                    comment.put(line.getJSONObject("comment"));
                }
                comments.put(comment);
                tags.put(tagsOf(s, line.optString("goods_id")));
            }
            return new JSONObject().put("order_completed", new JSONArray().put(new JSONObject()
                    .put("goods", goods).put("comment", comments).put("commtag", tags)));
        });

        s.route("app_good", "add_commtag", request -> {
            JSONObject order = completed(s, s.signedIn(request), request.body.optString("osn"));
            String gid = line(order, request.body.optString("gid")).optString("goods_id");
            JSONArray names = request.body.optJSONArray("commtag");
            if (names == null || names.length() == 0) {
                throw new ShopServer.Refused("请输入标签");
            }
            JSONObject ids = new JSONObject();
            JSONArray all = s.store.getJSONArray("comment_tags");
            for (int i = 0; i < names.length(); i++) {
                String name = names.getString(i).trim();
                if (name.isEmpty()) {
                    throw new ShopServer.Refused("标签不能为空");
                }
                JSONObject tag = null;
                JSONArray known = tagsOf(s, gid);
                for (int j = 0; j < known.length(); j++) {
                    if (known.getJSONObject(j).optString("commtag").equals(name)) {
                        tag = known.getJSONObject(j);
                    }
                }
                if (tag == null) {
                    tag = new JSONObject().put("tid", String.valueOf(all.length() + 1)).put("commtag", name).put("goods_id", gid);
                    all.put(tag);
                }
                ids.put(name, tag.getString("tid"));
            }
            return ids;
        });

        s.route("app_good", "add_comment", request -> {
            JSONObject user = s.signedIn(request);
            JSONObject body = request.body;
            JSONObject order = completed(s, user, body.optString("osn"));
            JSONObject line = line(order, body.optString("gid"));
            if (line.has("comment")) {
                throw new ShopServer.Refused("该商品已评价");
            }
            String note = body.optString("comm_note").trim();
            int star = body.optInt("commstar");
            if (note.isEmpty()) {
                throw new ShopServer.Refused("请添加评价");
            }
            if (star < 1 || star > 5) {
                throw new ShopServer.Refused("评分须为1到5星");
            }
            Object sent = body.opt("commtag");
            List<String> ids = new ArrayList<String>();
            if (sent instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) sent).length(); i++) {
                    ids.add(((JSONArray) sent).getString(i));
                }
            } else if (sent != null) {
                for (String id : sent.toString().replaceAll("[\\[\\]\\s]", "").split(",")) {
                    if (!id.isEmpty()) {
                        ids.add(id);
                    }
                }
            }
            if (ids.isEmpty()) {
                throw new ShopServer.Refused("请添加标签");
            }
            JSONArray tags = new JSONArray();
            JSONArray named = new JSONArray();
            for (String id : ids) {
                JSONObject tag = ShopServer.find(tagsOf(s, line.optString("goods_id")), "tid", id);
                if (tag == null) {
                    throw new ShopServer.Refused("标签不存在");
                }
                tags.put(new JSONObject().put("commtag", tag.getString("commtag")).put("commtag_id", id));
                named.put(new JSONObject().put("commtag_id", id).put("commtag_name", tag.getString("commtag")));
            }
            int anonymous = body.optInt("anonymousFlag");
            String time = now();
            line.put("comment", new JSONObject().put("comm_note", note).put("commstar", star)
                    .put("anonymous", anonymous).put("commtags", tags).put("in_time", time));
            JSONArray reviews = s.store.optJSONArray("comments");
            if (reviews != null) {
                reviews.put(new JSONObject().put("id", String.valueOf(reviews.length() + 1))
                        .put("goods_id", line.optString("goods_id")).put("user_id", user.getString("id"))
                        .put("username", user.optString("username")).put("anonymous", anonymous).put("comm_note", note)
                        .put("commstar", star).put("goods_name", line.optString("goods_name"))
                        .put("order_time", order.optString("add_time")).put("in_time", time).put("commtags", named)
                        .put("order_sn", order.getString("order_sn")));
            }
            return null;
        });
    }

    /** Whether the order is listed under a tab's filter id. */
    static boolean matches(JSONObject order, String filter, boolean uncommented) {
        int status = order.optInt("order_status");
        switch (filter) {
            case "-1":
                return true;
            case "0":
            case "3":
            case "4":
                return status == Integer.parseInt(filter);
            case "5,6-comment_flag":
                return status == 5 && (!uncommented || !commented(order));
            case "-2,1,3":
                return order.has("return");
            default:
                return false;
        }
    }

    static boolean commented(JSONObject order) {
        JSONArray lines = order.optJSONArray("goods");
        for (int i = 0; i < lines.length(); i++) {
            if (!lines.optJSONObject(i).has("comment")) {
                return false;
            }
        }
        return true;
    }

    /** Unpaid orders, and cash-on-delivery orders not yet shipped, can be cancelled. */
    static boolean canCancel(JSONObject order) {
        int status = order.optInt("order_status");
        return status == 0 || (status == 3 && order.optString("pay_name").equals("货到付款"));
    }

    /** Paid orders can be returned: not yet shipped ones for a refund only. */
    static boolean canReturn(JSONObject order) {
        int status = order.optInt("order_status");
        return (status == 3 && !canCancel(order)) || status == 4 || status == 5;
    }

    static boolean refundOnly(JSONObject order) {
        JSONObject back = order.optJSONObject("return");
        return back != null ? back.optString("return_type").equals("0") : order.optInt("order_status") == 3;
    }

    static String statusName(int status) {
        switch (status) {
            case 0: return "待付款";
            case 2: return "已取消";
            case 3: return "待发货";
            case 4: return "待收货";
            default: return "已完成";
        }
    }

    /** The order as the lists show it: its buttons and return state worked out from its state. */
    static JSONObject shown(JSONObject order) throws JSONException {
        JSONObject out = new JSONObject(order.toString());
        out.remove("user_id");
        out.remove("logistics");
        out.remove("return");
        int status = order.optInt("order_status");
        boolean back = order.has("return");
        out.put("order_status_name", statusName(status));
        out.put("status", new JSONObject()
                .put("cancel", canCancel(order) && !back ? "1" : "0")
                .put("pay", status == 0 ? "1" : "0")
                .put("confirm", status == 4 && !back ? "1" : "0")
                .put("comment", status == 5 && !commented(order) ? "1" : "0")
                .put("return", canReturn(order) || back ? "1" : "0"));
        String[] refund = {"", "1", "6", "3", "5", "2", "4"};
        out.put("refund_status", back ? Integer.parseInt(refund[Integer.parseInt(order.getJSONObject("return").optString("return_status"))]) : 0);
        return out;
    }

    /** A return request from the application form, checked as the shop checks it. */
    static JSONObject apply(JSONObject order, JSONObject body) throws JSONException {
        String reason = body.optString("reason");
        if (reason.isEmpty() || reason.equals(REASON_PROMPT)) {
            throw new ShopServer.Refused("请选择退款原因");
        }
        boolean refundOnly = order.optInt("order_status") == 3;
        if (!body.optString("return_type").equals(refundOnly ? "0" : "1")) {
            throw new ShopServer.Refused(refundOnly ? "未发货的订单只能仅退款" : "已发货的订单须退货退款");
        }
        JSONObject goods = body.optJSONObject("goods");
        if (goods == null || goods.length() == 0) {
            throw new ShopServer.Refused("请选择退货商品");
        }
        for (Iterator<String> keys = goods.keys(); keys.hasNext(); ) {
            if (ShopServer.find(order.getJSONArray("goods"), "rec_id", keys.next()) == null) {
                throw new ShopServer.Refused("退货商品不在该订单中");
            }
        }
        double money;
        try {
            money = Double.parseDouble(body.optString("money"));
        } catch (NumberFormatException e) {
            throw new ShopServer.Refused("退款金额无效");
        }
        double most = order.optDouble("money_paid", 0) + order.optDouble("use_account", 0);
        if (money <= 0 || money > most + 0.001) {
            throw new ShopServer.Refused("退款金额超出可退金额");
        }
        return new JSONObject().put("return_type", refundOnly ? "0" : "1").put("money", body.optString("money"))
                .put("reason", reason).put("return_desc", body.optString("return_desc"))
                .put("goods_images", body.optString("goods_images")).put("goods", goods)
                .put("apply_time", now()).put("return_status", "1")
                .put("reasons_for_refusal", "").put("reasons_for_refusal2", "");
    }

    /** The return_order reply: the order, its goods, and its return request and step, if any. */
    static JSONObject returnInfo(ShopServer s, JSONObject order) throws JSONException {
        JSONObject back = order.optJSONObject("return");
        String state = back == null ? "" : back.optString("return_status");
        String step = back == null ? "1" : state.equals("2") || state.equals("3") ? "2" : state.equals("5") ? "3" : "4";
        JSONObject head = new JSONObject();
        for (String key : new String[] {"order_sn", "add_time", "complete_address", "consignee", "mobile", "order_amount",
                "goods_amount", "use_account", "money_paid", "shipping_fee", "shipping_name", "shipping_no"}) {
            head.put(key, order.opt(key));
        }
        head.put("order_status_name", statusName(order.optInt("order_status")));
        if (step.equals("3")) {
            JSONObject to = s.store.getJSONObject("return_address");
            head.put("complete_address", to.optString("address")).put("consignee", to.optString("consignee"))
                    .put("mobile", to.optString("mobile"));
        }
        if (back != null && back.has("shopping_no")) {
            head.put("shipping_name", back.optString("shopping_type")).put("shipping_no", back.optString("shopping_no"));
        }
        JSONArray goods = new JSONArray();
        JSONArray returned = new JSONArray();
        JSONArray lines = order.getJSONArray("goods");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = new JSONObject(lines.getJSONObject(i).toString());
            line.put("product_id", line.optString("prd_id"));
            line.remove("comment");
            goods.put(line);
            if (back != null && back.getJSONObject("goods").has(line.optString("rec_id"))) {
                returned.put(line);
            }
        }
        JSONArray request = new JSONArray();
        if (back != null) {
            request.put(new JSONObject().put("order_sn", order.getString("order_sn"))
                    .put("goods_images", back.optString("goods_images")).put("return_desc", back.optString("return_desc"))
                    .put("reason", back.optString("reason")).put("money", back.optString("money")).put("reasons_for_refusal", back.optString("reasons_for_refusal"))
                    .put("reasons_for_refusal2", back.optString("reasons_for_refusal2")));
        }
        JSONObject content = new JSONObject().put("step", step).put("shop_name", order.optString("shop_name"))
                .put("sign", "").put("return_status", state).put("order", new JSONArray().put(head))
                .put("goods", goods).put("return_order", request).put("return", new JSONObject().put("goods", returned));
        if (refundOnly(order)) {
            content.put("only_refund", 1);
        }
        return content;
    }

    /** The user's order with that number; refuses another user's or an unknown one. */
    static JSONObject order(ShopServer s, JSONObject user, String orderSn) throws JSONException {
        JSONArray all = s.store.getJSONArray("orders");
        for (int i = 0; i < all.length(); i++) {
            JSONObject order = all.getJSONObject(i);
            if (order.optString("order_sn").equals(orderSn) && order.optString("user_id").equals(user.getString("id"))) {
                return order;
            }
        }
        throw new ShopServer.Refused("订单不存在");
    }

    /** The user's received order; only those can be reviewed. */
    static JSONObject completed(ShopServer s, JSONObject user, String orderSn) throws JSONException {
        JSONObject order = order(s, user, orderSn);
        if (order.optInt("order_status") != 5) {
            throw new ShopServer.Refused("订单尚未完成，不能评价");
        }
        return order;
    }

    static JSONObject line(JSONObject order, String goodsId) throws JSONException {
        JSONObject line = ShopServer.find(order.getJSONArray("goods"), "goods_id", goodsId);
        if (line == null) {
            throw new ShopServer.Refused("该商品不在订单中");
        }
        return line;
    }

    /** The tags a goods can be reviewed with: the common ones and its own. */
    static JSONArray tagsOf(ShopServer s, String goodsId) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = s.store.getJSONArray("comment_tags");
        for (int i = 0; i < all.length(); i++) {
            JSONObject tag = all.getJSONObject(i);
            String owner = tag.optString("goods_id");
            if (owner.isEmpty() || owner.equals(goodsId)) {
                out.put(new JSONObject().put("tid", tag.getString("tid")).put("commtag", tag.getString("commtag")));
            }
        }
        return out;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
