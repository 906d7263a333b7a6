package com.telvevex.shop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The stand-in server's routes for the account extras: coupons and WeChat card codes, growth
 * records, the points mall (points goods join the shop's goods, so the goods routes serve their
 * detail), messages, balance records and withdrawals, over the seed shop-extras.json.
 */
public class ExtrasRoutes {

    public static void register(final ShopServer s) throws Exception {
        s.seed("/shop-extras.json");
        JSONArray scoreGoods = s.store.getJSONArray("score_goods");
        for (int i = 0; i < scoreGoods.length(); i++) {
            JSONObject goods = scoreGoods.getJSONObject(i);
            s.store.getJSONArray("goods").put(goods);
            s.store.getJSONObject("goods_info").put(goods.getString("goods_id"),
                    s.store.getJSONObject("score_goods_info").getJSONObject(goods.getString("goods_id")));
        }

        // ---- coupons, split by state (used, expired by its end date, usable), and WeChat cards
        s.route("app_user", "coupon_list", request -> {
            JSONObject user = s.signedIn(request);
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            JSONArray canUse = new JSONArray();
            JSONArray used = new JSONArray();
            JSONArray expired = new JSONArray();
            for (JSONObject coupon : mine(s, "coupons", user)) {
                JSONObject row = new JSONObject().put("act_desc", coupon.getString("act_desc"))
                        .put("amount", coupon.getString("amount")).put("start_time", coupon.getString("start_time"))
                        .put("end_time", coupon.getString("end_time")).put("shop_name", coupon.getString("shop_name"));
                if (coupon.optInt("used") == 1) {
                    used.put(row);
                } else if (coupon.getString("end_time").compareTo(today) < 0) {
                    expired.put(row);
                } else {
                    canUse.put(row);
                }
            }
            JSONArray cards = new JSONArray();
            for (JSONObject card : mine(s, "wx_cards", user)) {
                cards.put(new JSONObject().put("pjson", new JSONObject().put("base_info", new JSONObject().put("title", card.getString("title"))))
                        .put("qrcode_url", s.image(card.getString("qrcode"))));
            }
            int page = Math.max(1, request.body.optInt("page", 1));
            int rows = request.body.optInt("rows", 10);
            return new JSONObject().put("can_used_num", canUse.length()).put("used_num", used.length())
                    .put("time_expired_num", expired.length()).put("card_num", cards.length())
                    .put("can_used_coupons", ShopServer.slice(canUse, page, rows)).put("used_coupons", ShopServer.slice(used, page, rows))
                    .put("time_expired_coupons", ShopServer.slice(expired, page, rows)).put("data", ShopServer.slice(cards, page, rows));
        });

        // ---- growth value, grade and the paged growth history
        s.route("app_user", "growth_list", request -> {
            JSONObject user = s.signedIn(request);
            JSONObject grade = ShopServer.find(s.store.getJSONArray("grades"), "rank", user.optInt("user_rank", 1));
            JSONArray records = newestFirst(mine(s, "growth_records", user));
            int page = Math.max(1, request.body.optInt("page", 1));
            int rows = request.body.optInt("rows_per_page", 10);
            JSONArray list = new JSONArray();
            JSONArray slice = ShopServer.slice(records, page, rows);
            for (int i = 0; i < slice.length(); i++) {
                JSONObject record = slice.getJSONObject(i);
                list.put(new JSONObject().put("desc", record.getString("desc")).put("in_time", record.getString("in_time"))
                        .put("score", record.getString("score")));
            }
            return new JSONObject().put("growth", new JSONObject().put("growth", user.optString("growth", "0"))
                            .put("grade", new JSONObject().put("grade_name", grade == null ? "" : grade.getString("grade_name"))))
                    .put("growth_list", list).put("page", ShopServer.page(records.length(), page, rows));
        });

        // ---- the points mall: points goods by keyword and brand, sorted, six a page
        s.route("app_good", "score_search", request -> {
            JSONObject body = request.body;
            String keywords = body.optString("search").trim();
            String brandId = body.optString("brand_id");
            JSONObject info = s.store.getJSONObject("goods_info");
            JSONArray all = s.store.getJSONArray("goods");
            List<JSONObject> found = new ArrayList<JSONObject>();
            JSONArray brands = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject goods = all.getJSONObject(i);
                if (goods.optInt("goods_type") != 3) {
                    continue;
                }
                String brand = info.getJSONObject(goods.getString("goods_id")).optString("brand_id");
                if (ShopServer.find(brands, "brand_id", brand) == null) {
                    JSONObject named = ShopServer.find(s.store.getJSONArray("score_brands"), "brand_id", brand);
                    named = named != null ? named : ShopServer.find(s.store.getJSONArray("brands"), "brand_id", brand);
                    brands.put(new JSONObject().put("brand_id", brand).put("brand_name", named == null ? "" : named.getString("brand_name")));
                }
                if ((!keywords.isEmpty() && !goods.getString("goods_name").contains(keywords))
                        || (!brandId.isEmpty() && !brandId.equals("0") && !brandId.equals(brand))) {
                    continue;
                }
                found.add(goods);
            }
            final boolean byPrice = body.optString("sort_name").equals("shop_price");
            final int order = body.optString("sort_order").equals("asc") ? 1 : -1;
            found.sort((a, b) -> order * Double.compare(byPrice ? a.optDouble("shop_price") : a.optInt("goods_sale_num") + a.optInt("add_sale_num"),
                    byPrice ? b.optDouble("shop_price") : b.optInt("goods_sale_num") + b.optInt("add_sale_num")));
            int page = Math.max(1, body.optInt("page", 1));
            int rows = body.optInt("rows_per_page", 6);
            JSONArray goods = new JSONArray();
            JSONArray slice = ShopServer.slice(new JSONArray(found), page, rows);
            for (int i = 0; i < slice.length(); i++) {
                JSONObject item = slice.getJSONObject(i);
                goods.put(new JSONObject().put("goods_id", item.getString("goods_id")).put("goods_name", item.getString("goods_name"))
                        .put("goods_img", item.getString("goods_img")).put("shop_price", item.getString("shop_price"))
                        .put("goods_number", item.optInt("goods_number")).put("goods_type", 3)
                        .put("goods_sale_num", item.optInt("goods_sale_num")).put("add_sale_num", item.optInt("add_sale_num")));
            }
            return new JSONObject().put("goods", goods).put("price_switch", 0).put("filter_brand_list", brands)
                    .put("page", ShopServer.page(found.size(), page, rows));
        });

        // ---- messages: a page of the list (acti 3: unread only), or acti 1 marks the ids read, 2 deletes them
        s.route("app_user", "msg_list", request -> {
            JSONObject user = s.signedIn(request);
            JSONObject body = request.body;
            JSONArray ids = body.optJSONArray("cbx_list");
            if (ids != null) {
                int acti = body.optInt("acti");
                if (acti != 1 && acti != 2) {
                    throw new ShopServer.Refused("不支持的操作");
                }
                if (ids.length() == 0) {
                    throw new ShopServer.Refused("请选择消息");
                }
                JSONArray all = s.store.getJSONArray("messages");
                for (int i = all.length() - 1; i >= 0; i--) {
                    JSONObject message = all.getJSONObject(i);
                    if (!message.getString("user_id").equals(user.getString("id")) || !contains(ids, message.getString("id"))) {
                        continue;
                    }
                    if (acti == 1) {
                        message.put("status", 1);
                    } else {
                        all.remove(i);
                    }
                }
                return null;
            }
            JSONArray list = new JSONArray();
            for (JSONObject message : mine(s, "messages", user)) {
                if (body.optInt("acti") != 3 || message.optInt("status") == 0) {
                    list.put(new JSONObject(message.toString()));
                }
            }
            list = newestFirst(list);
            int page = Math.max(1, body.optInt("page", 1));
            int rows = body.optInt("rows_per_page", 10);
            return new JSONObject().put("data", ShopServer.slice(list, page, rows)).put("page", ShopServer.page(list.length(), page, rows));
        });

        // ---- balance and its records; a withdrawal checks the withdrawal password and takes the amount off the balance
        s.route("app_user", "user_account", request -> {
            JSONObject user = s.user(request);
            if (user == null) {
                throw new ShopServer.Refused("请先登录", new JSONObject().put("user", new JSONArray().put(new JSONObject().put("account", ""))));
            }
            JSONArray list = new JSONArray();
            for (JSONObject record : mine(s, "balance_records", user)) {
                list.put(new JSONObject().put("fanli_money", record.getString("fanli_money"))
                        .put("order_sn", record.getString("order_sn")).put("in_time", record.getString("in_time")));
            }
            return new JSONObject().put("user", new JSONArray().put(new JSONObject().put("account", money(user.optDouble("balance", 0)))))
                    .put("list", newestFirst(list));
        });
        s.route("app_user", "withdraw_passwd", request -> {
            JSONObject user = s.signedIn(request);
            if (user.optString("withdraw_passwd").isEmpty()) {
                throw new ShopServer.Refused("请先设置提现账户");
            }
            if (!user.getString("withdraw_passwd").equals(request.body.optString("withdraw_passwd"))) {
                throw new ShopServer.Refused("提现密码错误");
            }
            double amount;
            try {
                amount = Double.parseDouble(request.body.optString("account"));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (!(amount > 0)) {
                throw new ShopServer.Refused("提现金额有误");
            }
            if (amount > user.optDouble("balance", 0) + 1e-9) {
                throw new ShopServer.Refused("余额不足");
            }
            user.put("balance", money(user.optDouble("balance", 0) - amount));
            JSONArray withdrawals = s.store.getJSONArray("withdrawals");
            String sn = "TX" + (withdrawals.length() + 1);
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            withdrawals.put(new JSONObject().put("sn", sn).put("user_id", user.getString("id")).put("amount", money(amount))
                    .put("bank_no", user.optString("bank_no")).put("in_time", now));
            s.store.getJSONArray("balance_records").put(new JSONObject().put("user_id", user.getString("id"))
                    .put("fanli_money", "-" + money(amount)).put("order_sn", sn).put("in_time", now));
            return null;
        });
    }

    /** The rows of a store list that belong to the user. */
    private static List<JSONObject> mine(ShopServer s, String key, JSONObject user) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONArray all = s.store.getJSONArray(key);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("user_id").equals(user.getString("id"))) {
                rows.add(all.getJSONObject(i));
            }
        }
        return rows;
    }

    private static JSONArray newestFirst(List<JSONObject> rows) {
        rows.sort((a, b) -> b.optString("in_time").compareTo(a.optString("in_time")));
        return new JSONArray(rows);
    }

    private static JSONArray newestFirst(JSONArray rows) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < rows.length(); i++) {
            list.add(rows.getJSONObject(i));
        }
        return newestFirst(list);
    }

    private static boolean contains(JSONArray ids, String id) {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.optString(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static String money(double amount) {
        return String.format(java.util.Locale.ROOT, "%.2f", amount);
    }
}
