/*
 * Turns a reply into CatalogItem objects: it reads the "category" array under "content" and
 * appends one item per element to categories, in array order. Calling parseCategories again on the
 * same instance adds to the existing list rather than replacing it.
 */
package com.telvevex.parser;

import android.util.Log;

import com.telvevex.object.CatalogItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryResponse {
	public ArrayList<CatalogItem> categories = new ArrayList<CatalogItem>();

	public void parseCategories(JSONObject job) throws JSONException {
		if (job == null)
			return;

		JSONObject contentObj = job.optJSONObject("content");
		// When job is non-null, "content" must be present; a missing "category" array leaves
		// categories unchanged.
		JSONArray arr = contentObj.optJSONArray("category");
		if (arr == null)
			return;

		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			CatalogItem cat = new CatalogItem();
			cat.fromJson(obj);
			Log.e("tree", cat.children.size() + "");
			categories.add(cat);
		}
	}
}
