package com.telvevex.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvevex.R;
import com.telvevex.object.CatalogItem;
import com.telvevex.parser.CategoryResponse;

import java.io.PrintStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryRequest extends com.ZalteZa.b.b {
    public ArrayList<String> categoryNames = new ArrayList();
    public ArrayList<CatalogItem> categories = new ArrayList();
    private PrintStream logStream = null;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    public CategoryRequest(Context context) {
        super(context);
        this.prefs = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
    }

    public void loadCategories() {
        com.ZalteZa.b.c h = new com.ZalteZa.b.c<JSONObject>() {
            @Override
            public void a(String url, JSONObject jo, com.external.a.b.c status) {
                CategoryRequest.this.b(url, jo, status);
                // Logs the raw body on every reply, including null ones.
                com.ZalteZa.b.d.a("tree", "searchCategory" + jo);
                try {
                    CategoryResponse response = new CategoryResponse();
                    // Parsing happens before the null check, so parseCategories must accept a null
                    // body.
                    response.parseCategories(jo);
                    if (jo != null) {
                        // any non-null response resets the list, even on an error code
                        CategoryRequest.this.categories.clear();
                        // On a nonzero code the list stays empty and no success callback is sent,
                        // so listeners keep their previous state.
                        if (jo.getInt("code") == 0) {
                            ArrayList<CatalogItem> catalogItems = response.categories;
                            // A null or empty category list still counts as success and leaves the
                            // list empty.
                            if (catalogItems != null && catalogItems.size() > 0) {
                                CategoryRequest.this.categories.addAll(catalogItems);
                            }
                            CategoryRequest.this.a(url, jo, status);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        JSONObject param = new JSONObject();
        try {
            // With no stored "uid" the token is sent as an empty string rather than omitted.
            param.put("token", this.prefs.getString("uid", ""));
            ((com.external.a.b.b) ((com.external.a.b.b) h.a("c=app_index&m=get_category_list")).a(JSONObject.class)).a(a("app_index", PathConfig.CATEGORY_LIST, param.toString()));
            com.ZalteZa.view.b pDialog = new com.ZalteZa.view.b(this.f_2, this.f_2.getResources().getString(R.string.hold_on));
            this.d_3.a(pDialog.a).b(h);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
