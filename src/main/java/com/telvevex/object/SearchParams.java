/*
 * Holds search filters and converts between them and JSON, but the two directions use different
 * keys for the same fields.
 */
package com.telvevex.object;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchParams {
    public String type;
    public String sortBy;
    public String keywords;

    public String categoryId;
    public String brandId;
    public String sortName;

    public PriceRange priceRange;

    /**
     * Writes keywords as "search", sortBy as "sort_order" and categoryId as "cat_id", so what
     * fromJson reads under "keywords", "sort_by" and "category_id" does not round-trip by name.
     * priceRange is not written, and org.json's put drops a key whose value is null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("search", keywords);
        jo.put("sort_order", sortBy);
        jo.put("brand_id", brandId);
        jo.put("cat_id", categoryId);
        jo.put("sort_name", sortName);
        jo.put("type", type);
        return jo;

    }


    /**
     * type and sortName are not read here; a PriceRange is always created, even when "price_range"
     * is absent.
     */
    public void fromJson(JSONObject jo) {
        if (jo != null) {
            keywords = jo.optString("keywords");
            sortBy = jo.optString("sort_by");
            brandId = jo.optString("brand_id");
            categoryId = jo.optString("category_id");
            PriceRange pr = new PriceRange();
            pr.parsePriceRange(jo.optJSONObject("price_range"));
            priceRange = pr;

        }

    }
}
