/*
 * Flattens a goods reply into one list: under "content" then "goods", each key holds an array, and
 * every object in every array becomes an OrderGoods parsed by parseFull.
 */
package com.telvevex.object;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsList {

    public ContentHeader header;
    public ArrayList<OrderGoods> goods = new ArrayList<OrderGoods>();

    public void fromJson(JSONObject jo) throws JSONException {
        if (jo != null) {
            // "content" must be present, otherwise content is null and the next call throws
            // NullPointerException. Keys are visited in the JSONObject's iteration order, so items
            // under different keys may not keep the reply's order.
            JSONObject content = jo.optJSONObject("content");
            JSONObject goodsJO = content.optJSONObject("goods");
            if (goodsJO != null) {
                Iterator<String> keys = goodsJO.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONArray goodsArray = goodsJO.optJSONArray(key);
                    if (goodsArray != null) {
                        for (int i = 0; i < goodsArray.length(); i++) {
                            JSONObject item = goodsArray.getJSONObject(i);
                            OrderGoods orderGoods = new OrderGoods();
                            orderGoods.parseFull(item);
                            goods.add(orderGoods);
                        }
                    }
                }
            }
        }
    }
}
