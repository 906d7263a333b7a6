/*
 * Fetches the category list from the server in one request and keeps the parsed entries in the
 * public categories list. loadCategories sends the stored uid as the token while a wait dialog is
 * shown. Its callback empties the list on any non-null reply, refills it on a success code and
 * only then passes the reply on.
 */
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
import com.androidquery.callback.AjaxStatus;

public class CategoryRequest extends com.ZalteZa.model.BaseModel {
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
        com.ZalteZa.model.RequestCallback<JSONObject> h = new com.ZalteZa.model.RequestCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                CategoryRequest.this.b(url, jo, status);
                com.ZalteZa.model.Logger.log("tree", "searchCategory" + jo);
                try {
                    CategoryResponse response = new CategoryResponse();
                    // Parsing runs before the null check, but the parsed items are copied only
                    // when the code field is 0.
                    response.parseCategories(jo);
                    if (jo != null) {
                        // any non-null response resets the list, even on an error code
                        CategoryRequest.this.categories.clear();
                        // A missing code field throws JSONException, which is caught below, so the
                        // list stays cleared and nothing else is notified. Example: code 0 with
                        // three items leaves three entries, while code 1 leaves none.
                        if (jo.getInt("code") == 0) {
                            ArrayList<CatalogItem> catalogItems = response.categories;
                            // A success with a null or empty list still reaches the call below,
                            // with categories left empty.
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
            // An empty token is sent when no uid is stored.
            param.put("token", this.prefs.getString("uid", ""));
            h.url("c=app_index&m=get_category_list").type(JSONObject.class).params(buildParams("app_index", PathConfig.CATEGORY_LIST, param.toString()));
            com.ZalteZa.view.WaitDialog pDialog = new com.ZalteZa.view.WaitDialog(this.context, this.context.getResources().getString(R.string.hold_on));
            // The dialog is given to the query as its progress indicator, so it stays up while the
            // request runs.
            this.query.progress(pDialog.dialog).send(h);
        } catch (JSONException e) {
            // If building the parameters fails, nothing is sent and no callback runs.
            e.printStackTrace();
        }
    }
}
