/*
 * Builds a tree of catalog nodes from nested JSON, where each node's id and name sit under a "cat"
 * object and its sub-nodes sit under "children"; a flat brand record can fill a node too.
 */
package com.telvevex.object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogItem {
    public String name;
    public String id;
    public ArrayList<CatalogItem> children;

    public CatalogItem() {
        children = new ArrayList<CatalogItem>();
    }

    /**
     * Recurses once per child object. "cat" must be present: without it catJO is null and the
     * field reads throw NullPointerException. Children are appended, so parsing twice into one
     * item duplicates them.
     */
    public void fromJson(JSONObject jo) throws JSONException {
        if (jo != null) {
            JSONObject catJO = jo.optJSONObject("cat");
            id = catJO.optString("cat_id");
            name = catJO.optString("cat_name");

            JSONArray childrenJA = jo.optJSONArray("children");
            if (childrenJA != null) {
                for (int i = 0; i < childrenJA.length(); i++) {
                    JSONObject catItemJO = childrenJA.getJSONObject(i);
                    CatalogItem cti = new CatalogItem();
                    cti.fromJson(catItemJO);
                    children.add(cti);
                }
            }
        }
    }

    public void fromBrandJson(JSONObject jo) {
        if (jo != null) {
            id = jo.optString("brand_id");
            name = jo.optString("brand_name");
        }
    }

}
