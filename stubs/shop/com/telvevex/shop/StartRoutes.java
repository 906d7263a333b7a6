package com.telvevex.shop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in server's routes for the app's start: update check, home page, delivery regions and
 * the category tree, over the seed shop-start.json.
 */
public class StartRoutes {

    public static void register(final ShopServer s) throws Exception {
        s.seed("/shop-start.json");
        s.route("app_push", "updateapp", request -> {
            JSONObject version = ShopServer.find(s.store.getJSONArray("app_versions"), "type", request.body.optString("type"));
            if (version == null) {
                throw new ShopServer.Refused("不支持的客户端类型");
            }
            return version;
        });
        s.route("app_index", "get_deliver_areas", request -> s.store.getJSONArray("regions"));
        s.route("app_index", "get_category_list", request -> new JSONObject().put("category", children(s, "0")));
        s.route("app_index", "customer_index_page_app", request -> homePage(s, request));
    }

    /** The category nodes under a parent, each {cat: {cat_id, cat_name}, children: [...]}. */
    private static JSONArray children(ShopServer s, String parentId) throws JSONException {
        JSONArray all = s.store.getJSONArray("categories");
        JSONArray nodes = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject cat = all.getJSONObject(i);
            if (cat.getString("parent_id").equals(parentId)) {
                nodes.put(new JSONObject()
                        .put("cat", new JSONObject().put("cat_id", cat.getString("cat_id")).put("cat_name", cat.getString("cat_name")))
                        .put("children", children(s, cat.getString("cat_id"))));
            }
        }
        return nodes;
    }

    /** The home layout for a delivery region: its modules under "0", "1", ..., goods and pictures filled in. */
    private static Object homePage(ShopServer s, ShopServer.Request request) throws JSONException {
        int provinceId = request.body.optInt("province_id");
        JSONObject province = ShopServer.find(s.store.getJSONArray("regions"), "province_id", provinceId);
        if (provinceId != 0 && province == null) {
            throw new ShopServer.Refused("该地区暂不支持配送");
        }
        int cityId = request.body.optInt("city_id");
        if (cityId != 0 && (province.optJSONArray("citys") == null
                || ShopServer.find(province.getJSONArray("citys"), "city_id", cityId) == null)) {
            throw new ShopServer.Refused("该城市暂不支持配送");
        }
        JSONArray modules = s.store.getJSONArray("home_page");
        JSONObject page = new JSONObject();
        for (int i = 0; i < modules.length(); i++) {
            JSONObject module = new JSONObject(modules.getJSONObject(i).toString());
            fill(s, module);
            JSONArray items = module.optJSONArray("img_items");
            for (int j = 0; items != null && j < items.length(); j++) {
                fill(s, items.getJSONObject(j));
            }
            if (module.getString("module_name").equals("m_goods_top")) {
                module.put("data", bestSellers(s, module.getInt("rows")));
            }
            page.put(String.valueOf(i), module);
        }
        return new JSONArray().put(new JSONObject().put("page_content", page));
    }

    /** Turns picture names into addresses and adds the name, price (and picture) of linked goods. */
    private static void fill(ShopServer s, JSONObject item) throws JSONException {
        for (String n : new String[] {"", "1", "2", "3", "4"}) {
            if (item.has("img" + n)) {
                item.put("img_url" + n, s.image((String) item.remove("img" + n)));
            }
            if (item.has("link" + n)) {
                item.put("title_link" + n, s.image((String) item.remove("link" + n)));
            }
            if (item.optString("action" + n).equals("good")) {
                JSONObject goods = ShopServer.find(s.store.getJSONArray("goods"), "goods_id", item.getString("goods_id" + n));
                item.put("goods_name" + n, goods.getString("goods_name")).put("price" + n, goods.getString("shop_price"));
                if (!item.has("img_url" + n)) {
                    item.put("img_url" + n, s.image(goods.getString("goods_img").substring("img/".length())));
                }
            }
        }
    }

    /** The goods with the most sales (real plus added), most first; pictures as relative paths. */
    private static JSONArray bestSellers(ShopServer s, int rows) throws JSONException {
        JSONArray goods = s.store.getJSONArray("goods");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < goods.length(); i++) {
            list.add(goods.getJSONObject(i));
        }
        list.sort((a, b) -> (b.optInt("goods_sale_num") + b.optInt("add_sale_num")) - (a.optInt("goods_sale_num") + a.optInt("add_sale_num")));
        JSONArray data = new JSONArray();
        for (JSONObject g : list.subList(0, Math.min(rows, list.size()))) {
            data.put(new JSONObject().put("img_url", g.getString("goods_img")).put("action", "good")
                    .put("good_id", g.getString("goods_id")).put("good_name", g.getString("goods_name"))
                    .put("price", g.getString("shop_price")).put("goods_sale_num", g.getInt("goods_sale_num"))
                    .put("add_sale_num", g.getInt("add_sale_num")));
        }
        return data;
    }
}
