/*
 * Loads the signed-in user's favourites one page at a time. loadPage sends the token, the page and
 * rows_per_page 10 to collection_list, always with a wait dialog. On code 0 it parses each list
 * entry into a GoodsSummary and replaces pageResult with the reply's page. It then calls a, so
 * listeners see collections and pageResult already updated. loadMoreCollections depends on
 * pageResult from the last successful load.
 */
package com.telvevex.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.telvevex.R;
import com.telvevex.object.GoodsSummary;
import com.telvevex.object.PageInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.androidquery.callback.AjaxStatus;

/**
 * The signed-in user's favourites, ten a page: loadCollections starts the list again,
 * loadMoreCollections appends the next page; GoodsModel's deleteCollection removes one record and tells
 * this model's listeners.
 */
public class CollectionManager extends GoodsModel
{
	/**
	 * On a first load the list is cleared; on a later one, new entries are added to the end.
	 */
	public ArrayList<GoodsSummary> collections = new ArrayList<GoodsSummary>();
	/**
	 * Replaced on each successful reply and left alone on a failed one.
	 */
	public PageInfo pageResult = new PageInfo();

	private SharedPreferences userPrefs;

	public CollectionManager(Context context) {
		super(context);
		userPrefs = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	public void loadCollections()
	{
		// Page 1 with first set, so the old list is dropped once the reply arrives.
		loadPage(1, true);
	}

	public void loadMoreCollections()
	{
		// The page after the last one loaded: after page 2 this asks for 3. A failed load leaves
		// curPage as it was, so the same page is asked for again.
		loadPage(pageResult.curPage + 1, false);
	}

	private void loadPage(int page, final boolean first)
	{
		com.ZalteZa.model.RequestCallback<JSONObject> requester = new com.ZalteZa.model.RequestCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus error) {

				// b receives every reply, even a null one, before any check.
				CollectionManager.this.b(url, jo, error);

				try
				{
					// A null reply is dropped here: no toast, no listeners, and both fields stay
					// unchanged.
					if (null == jo)
					{

					}
					else
					{
						int code = jo.getInt("code");

						if (0 == code)
						{
							JSONObject content = jo.optJSONObject("content");
							if (first)
							{
								// Clearing waits for a successful reply, so a failed reload keeps
								// what was shown.
								collections.clear();
							}
							// A missing "list" adds nothing, but the page info is still replaced.
							JSONArray list = content.optJSONArray("list");
							for (int i = 0; list != null && i < list.length(); i++)
							{
								GoodsSummary item = new GoodsSummary();
								item.fromJson(list.getJSONObject(i));
								// the price line of the favourites grid
								item.summary = "￥" + list.getJSONObject(i).optString("shop_price");
								collections.add(item);
							}
							PageInfo page = new PageInfo();
							page.parsePageInfo(content.optJSONObject("page"));
							pageResult = page;

							// Listeners are called only after both the list and the page info are
							// updated.
							CollectionManager.this.a(url, jo, error);
						}
						else
						{
							// A nonzero code shows the server's "message". A reply without it
							// throws and ends in the catch.
							Toast.makeText(CollectionManager.this.context,
									jo.getString("message"),
									Toast.LENGTH_LONG).show();
						}
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		JSONObject json = new JSONObject();

		try {
			json.put("token", userPrefs.getString("uid", ""));
			json.put("page", page);
			// Ten a page, the size the paging above assumes.
			json.put("rows_per_page", 10);
		} catch (JSONException e1) {
			e1.printStackTrace();

			return;
		}

		requester.url("c=app_good&m=collection_list")
				.type(JSONObject.class)
				.params(buildParams("app_good", "collection_list", json.toString()));

		com.ZalteZa.view.WaitDialog waitDialog = new com.ZalteZa.view.WaitDialog(context,
				context.getResources().getString(R.string.hold_on));

		query.progress(waitDialog.dialog).send(requester);
	}
}
