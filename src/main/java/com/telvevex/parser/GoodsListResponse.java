/*
 * Reads a page of goods from "content". parseGoods parses each item in full with
 * GoodsItem.fromJson, while parseGoodsWithBrands uses fromJsonBrief and also builds a brand filter
 * list. Both store price_switch, which optInt sets to 0 when it is missing, and both replace page
 * with a new PageInfo. The goods and brands lists are appended to, so repeated calls on one
 * instance accumulate.
 */
package com.telvevex.parser;

import com.telvevex.object.CatalogItem;
import com.telvevex.object.GoodsItem;
import com.telvevex.object.PageInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListResponse {
    public ArrayList<GoodsItem> goods = new ArrayList<GoodsItem>();
    public ArrayList<CatalogItem> brands = new ArrayList<CatalogItem>();
    public int priceSwitch;
    public PageInfo page;

    public void parseGoods(JSONObject job) throws JSONException {
        if (job == null)
            return;

        JSONObject contentObj = job.optJSONObject("content");
        JSONArray arr = contentObj.optJSONArray("goods");
        priceSwitch = contentObj.optInt("price_switch");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                GoodsItem goods = new GoodsItem();
                goods.fromJson(obj);
                this.goods.add(goods);
            }
        }

        JSONObject pageObj = contentObj.optJSONObject("page");
        PageInfo pi = new PageInfo();
        pi.parsePageInfo(pageObj);
        page = pi;
    }

    public void parseGoodsWithBrands(JSONObject job) throws JSONException {
        if (job == null)
            return;

        JSONObject contentObj = job.optJSONObject("content");
        JSONArray arr = contentObj.optJSONArray("goods");
        priceSwitch = contentObj.optInt("price_switch");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                GoodsItem goods = new GoodsItem();
                goods.fromJsonBrief(obj);
                this.goods.add(goods);
            }
        }

        JSONArray array = contentObj.optJSONArray("filter_brand_list");
        if (array != null) {
            // A leading entry with id "0" and a fixed name goes in before the server brands, but
            // only when filter_brand_list exists. For example, 3 server brands give 4 entries,
            // with server brand k at index k+1, and any caller that maps positions back to the
            // array must allow for this offset.
            CatalogItem cat = new CatalogItem();
            cat.id = "0";
            cat.name = "不限";
            this.brands.add(cat);

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                CatalogItem brand = new CatalogItem();
                brand.fromBrandJson(obj);
                this.brands.add(brand);
            }
        }

        JSONObject pageObj = contentObj.optJSONObject("page");
        PageInfo pi = new PageInfo();
        pi.parsePageInfo(pageObj);
        page = pi;
    }

}
