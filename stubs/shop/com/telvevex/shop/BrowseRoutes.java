package com.telvevex.shop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in server's routes for browsing: goods search, goods detail, delivery fee, comments,
 * recommendations and each user's favourites, over the goods and categories of shop-start.json and
 * the seed shop-browse.json (goods_info: pictures, description, price tiers, specs and products,
 * activity; delivery_fees by district; comments; recommendations; collections).
 */
public class BrowseRoutes {

    public static void register(final ShopServer s) throws Exception {
        s.seed("/shop-browse.json");
        s.route("app_good", "seareh", request -> search(s, request.body));
        s.route("app_good", "get_one_goods", request -> detail(s, request));
        s.route("app_cart", "get_goods_deliver_fee", request -> {
            s.signedIn(request);
            goods(s, request.body.optString("goods_id"));
            String fee = s.store.getJSONObject("delivery_fees").optString(request.body.optString("dist_id"), null);
            if (fee == null) {
                return new JSONObject().put("code", 1).put("message", "不支持当前区域配送");
            }
            return new JSONObject().put("fee", fee);
        });
        s.route("app_good", "get_comment", request -> {
            goods(s, request.body.optString("goods_id"));
            JSONArray all = s.store.getJSONArray("comments");
            JSONArray list = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject comment = all.getJSONObject(i);
                if (comment.optString("goods_id").equals(request.body.optString("goods_id"))) {
                    JSONObject shown = new JSONObject(comment.toString());
                    if (comment.optInt("anonymous") == 1) {
                        shown.put("username", "匿名用户");
                    }
                    list.put(shown);
                }
            }
            int page = Math.max(1, request.body.optInt("page", 1));
            int rows = request.body.optInt("rows_per_page", 10);
            return new JSONObject().put("data", ShopServer.slice(list, page, rows))
                    .put("page", ShopServer.page(list.length(), page, rows));
        });
        s.route("app_good", "recommend_goods", request -> {
            JSONArray ids = s.store.getJSONObject("recommendations").optJSONArray(request.body.optString("goods_id"));
            JSONArray list = new JSONArray();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                list.put(summary(goods(s, ids.getString(i))));
            }
            return list;
        });
        s.route("app_good", "add_collection", request -> {
            JSONObject user = s.signedIn(request);
            JSONObject goods = goods(s, request.body.optString("goods_id"));
            if (collection(s, user, goods.getString("goods_id")) != null) {
                throw new ShopServer.Refused("已收藏过该商品");
            }
            JSONArray all = s.store.getJSONArray("collections");
            int id = 0;
            for (int i = 0; i < all.length(); i++) {
                id = Math.max(id, all.getJSONObject(i).getInt("id"));
            }
            all.put(new JSONObject().put("id", String.valueOf(id + 1)).put("user_id", user.getString("id"))
                    .put("goods_id", goods.getString("goods_id")));
            return new JSONObject().put("collection_id", id + 1);
        });
        s.route("app_good", "del_collection", request -> {
            JSONObject user = s.signedIn(request);
            JSONArray all = s.store.getJSONArray("collections");
            for (int i = 0; i < all.length(); i++) {
                JSONObject record = all.getJSONObject(i);
                if (record.getString("id").equals(request.body.optString("id"))
                        && record.getString("user_id").equals(user.getString("id"))) {
                    all.remove(i);
                    return null;
                }
            }
            throw new ShopServer.Refused("收藏记录不存在");
        });
        s.route("app_good", "collection_list", request -> {
            JSONObject user = s.signedIn(request);
            JSONArray all = s.store.getJSONArray("collections");
            JSONArray list = new JSONArray();
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject record = all.getJSONObject(i);
                if (record.getString("user_id").equals(user.getString("id"))) {
                    list.put(summary(goods(s, record.getString("goods_id"))).put("id", record.getString("id")));
                }
            }
            int page = Math.max(1, request.body.optInt("page", 1));
            int rows = request.body.optInt("rows_per_page", 10);
            return new JSONObject().put("list", ShopServer.slice(list, page, rows))
                    .put("page", ShopServer.page(list.length(), page, rows));
        });
    }

    /** The goods of this id; refuses an unknown one. */
    static JSONObject goods(ShopServer s, String goodsId) throws JSONException {
        JSONObject goods = ShopServer.find(s.store.getJSONArray("goods"), "goods_id", goodsId);
        if (goods == null) {
            throw new ShopServer.Refused("商品不存在");
        }
        return goods;
    }

    private static JSONObject summary(JSONObject goods) throws JSONException {
        return new JSONObject().put("goods_id", goods.getString("goods_id")).put("goods_name", goods.getString("goods_name"))
                .put("goods_img", goods.getString("goods_img")).put("shop_price", goods.getString("shop_price"))
                .put("goods_type", goods.optInt("goods_type"));
    }

    private static JSONObject collection(ShopServer s, JSONObject user, String goodsId) throws JSONException {
        JSONArray all = s.store.getJSONArray("collections");
        for (int i = 0; i < all.length(); i++) {
            JSONObject record = all.getJSONObject(i);
            if (record.getString("user_id").equals(user.getString("id")) && record.getString("goods_id").equals(goodsId)) {
                return record;
            }
        }
        return null;
    }

    /** Whether a category is the wanted one or lies under it. */
    private static boolean inCategory(ShopServer s, String catId, String wanted) throws JSONException {
        JSONArray all = s.store.getJSONArray("categories");
        while (catId != null && !catId.equals("0")) {
            if (catId.equals(wanted)) {
                return true;
            }
            JSONObject cat = ShopServer.find(all, "cat_id", catId);
            catId = cat == null ? null : cat.getString("parent_id");
        }
        return false;
    }

    private static JSONObject search(ShopServer s, JSONObject body) throws JSONException {
        String keywords = body.optString("search").trim();
        String catId = body.optString("cat_id");
        String brandId = body.optString("brand_id");
        JSONObject info = s.store.getJSONObject("goods_info");
        JSONArray all = s.store.getJSONArray("goods");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject goods = all.getJSONObject(i);
            if (goods.optInt("goods_type") == 3
                    || (!keywords.isEmpty() && !goods.getString("goods_name").contains(keywords))
                    || (!catId.isEmpty() && !catId.equals("0") && !inCategory(s, goods.getString("cat_id"), catId))
                    || (!brandId.isEmpty() && !brandId.equals("0")
                        && !brandId.equals(info.optJSONObject(goods.getString("goods_id")).optString("brand_id")))) {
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
        return new JSONObject().put("goods", ShopServer.slice(new JSONArray(found), page, rows))
                .put("price_switch", 0).put("page", ShopServer.page(found.size(), page, rows));
    }

    private static JSONObject detail(ShopServer s, ShopServer.Request request) throws JSONException {
        JSONObject goods = goods(s, request.body.optString("goods_id"));
        JSONObject info = s.store.getJSONObject("goods_info").getJSONObject(goods.getString("goods_id"));
        JSONObject detail = new JSONObject(goods.toString());
        for (java.util.Iterator<String> keys = info.keys(); keys.hasNext(); ) {
            String key = keys.next();
            detail.put(key, info.get(key));
        }
        JSONArray imgs = new JSONArray();
        for (int i = 0; i < info.getJSONArray("imgs").length(); i++) {
            imgs.put(new JSONObject().put("img_url", s.image(info.getJSONArray("imgs").getString(i).substring("img/".length()))));
        }
        detail.put("imgs", imgs);
        detail.put("goods_number", String.valueOf(goods.optInt("goods_number")));
        detail.put("comment_switch_flag", hasComments(s, goods.getString("goods_id")) ? 1 : 0);
        detail.put("is_on_sale", "1");
        detail.put("jump_address", s.root() + "goods.php?id=" + goods.getString("goods_id"));
        JSONObject user = s.user(request);
        JSONObject record = user == null ? null : collection(s, user, goods.getString("goods_id"));
        detail.put("collection", record == null ? 0 : 1);
        if (record != null) {
            detail.put("collection_data", new JSONObject().put("id", Integer.parseInt(record.getString("id"))));
        }
        // the signed-in user's default address ("addresses"); with none the area is "--" and 110101
        JSONObject area = new JSONObject().put("address_name", "--").put("district_code", "110101");
        JSONArray addresses = s.store.optJSONArray("addresses");
        for (int i = 0; user != null && addresses != null && i < addresses.length(); i++) {
            JSONObject a = addresses.getJSONObject(i);
            if (a.optString("user_id").equals(user.getString("id")) && a.optInt("is_default") == 1) {
                area.put("address_name", a.optString("province_name") + " " + a.optString("city_name") + " " + a.optString("district_name"))
                        .put("district_code", a.optString("district_code"));
            }
        }
        detail.put("address_id", area);
        return detail;
    }

    private static boolean hasComments(ShopServer s, String goodsId) throws JSONException {
        return ShopServer.find(s.store.getJSONArray("comments"), "goods_id", goodsId) != null;
    }
}
