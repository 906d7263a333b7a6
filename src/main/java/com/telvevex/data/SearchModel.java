/*
 * Runs goods searches and keeps their results in goods, with paging in pageInfo, the price switch
 * in priceSwitch and, for the points search, brand filters in filterItems. The three searches
 * treat goods differently: loadPreSearch replaces it with page 1, scoreSearch replaces or appends
 * depending on how many pages are already shown, and loadSearchPage always appends. Each builds
 * its JSON body from SearchParams, calls b on every reply and, on code 0, updates the fields
 * before calling a. Non-zero codes are dropped silently, without a toast.
 */
package com.telvevex.data;

import android.content.Context;

import com.telvevex.R;
import com.telvevex.object.CatalogItem;
import com.telvevex.object.GoodsItem;
import com.telvevex.object.IntRange;
import com.telvevex.object.PageInfo;
import com.telvevex.object.SearchParams;
import com.telvevex.parser.GoodsListResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.androidquery.callback.AjaxStatus;

public class SearchModel extends com.ZalteZa.model.BaseModel {
	
	/**
	 * Shared by all three searches, so a search started while another is loading can mix results;
	 * see each method for when it is cleared.
	 */
	public ArrayList<GoodsItem> goods = new ArrayList<GoodsItem>();
	public ArrayList<CatalogItem> filterItems = new ArrayList<CatalogItem>();
	
	public PageInfo pageInfo;
	/**
	 * Copied from the reply by loadPreSearch and scoreSearch; loadSearchPage leaves it unchanged.
	 */
	public int priceSwitch;
	
	public static String SORT_PRICE_DESC = "price_desc";
	public static String SORT_PRICE_ASC = "price_asc";
	public static String SORT_IS_HOT = "is_hot";
	
	public SearchModel(Context context) {
		super(context);
	}
	
	/**
	 * Always asks for page 1 with six rows and replaces goods with the result, under a wait
	 * dialog. A non-zero code leaves every field untouched.
	 */
	public void loadPreSearch(SearchParams params)
	{
		com.ZalteZa.model.RequestCallback<JSONObject> requester = new com.ZalteZa.model.RequestCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus error) {
				
				SearchModel.this.b(url, jo, error);
				
				try
				{
					SearchModel.this.query.log("tree", "fetchPreSearch" + jo);
					
					GoodsListResponse response = new GoodsListResponse();
					response.parseGoods(jo);
					
					if (null == jo)
					{
						
					}
					else
					{
						int code = jo.getInt("code");
						
						if (0 == code)
						{
							ArrayList<GoodsItem> goodsList = response.goods;
							
							priceSwitch = response.priceSwitch;
							
							// goods is cleared even when the reply holds no items, so an empty
							// result shows no stale entries.
							goods.clear();
							
							if(null != goodsList && 0 < goodsList.size())
							{
								goods.clear();
								goods.addAll(goodsList);
							}
							
							pageInfo = response.page;

							SearchModel.this.a(url, jo, error);
						}
					}
				}
				catch (JSONException e) {
					
				}
			}
		};
		
		// first page, six rows per page
		IntRange range = new IntRange();
		
		range.end = 1;
		range.start = 6;
		
		JSONObject json = new JSONObject();

		try {
			json.put("search", params.keywords);
			json.put("cat_id", params.categoryId);
			json.put("brand_id", params.brandId);
			json.put("sort_name", params.sortName);
			json.put("sort_order", params.sortBy);
			json.put("page", range.end);
			json.put("type", params.type);
			json.put("rows_per_page", range.start);
		} catch (JSONException e1) {
			e1.printStackTrace();

			return;
		}
		
		String tag = "app_good";
		
		requester.url("c=app_good&m=seareh").type(JSONObject.class)
				.params(buildParams(tag, "search", json.toString()));
		
		com.ZalteZa.view.WaitDialog waitDialog = new com.ZalteZa.view.WaitDialog(context,
				context.getResources().getString(R.string.hold_on));
		
		query.progress(waitDialog.dialog).send(requester);
		
	}
	
	/**
	 * Starts a fresh points search: num 0 clears goods and asks for page 1.
	 */
	public void scoreSearch(SearchParams params)
	{
		scoreSearch(params, 0);
	}

	/**
	 * num is the number of pages already shown: 0 starts a new result, a larger num appends the
	 * page num + 1 (the points mall's load-more).
	 */
	public void scoreSearch(SearchParams params, final int num)
	{
		com.ZalteZa.model.RequestCallback<JSONObject> requester = new com.ZalteZa.model.RequestCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus error) {
				
				SearchModel.this.b(url, jo, error);
				
				try
				{
					SearchModel.this.query.log("tree", "scoreSearch" + jo);
					
					GoodsListResponse response = new GoodsListResponse();
					response.parseGoodsWithBrands(jo);
					
					if (null == jo)
					{
						
					}
					else
					{
						int code = jo.getInt("code");
						
						if (0 == code)
						{
							ArrayList<GoodsItem> goodsList = response.goods;
							
							ArrayList<CatalogItem> filters = response.brands;
							
							priceSwitch = response.priceSwitch;
							
							// Only a fresh search clears goods. With num 2 the items of pages 1
							// and 2 stay and page 3 is appended after them.
							if (0 == num)
								goods.clear();
							
							if(null != goodsList && 0 < goodsList.size())
							{
								goods.addAll(goodsList);
							}
							
							// Brand filters are replaced on every success, so they always match
							// the latest reply rather than the first page.
							filterItems.clear();
							
							if(null != filters && 0 < filters.size())
							{
								filterItems.addAll(filters);
							}
							
							pageInfo = response.page;

							SearchModel.this.a(url, jo, error);
						}
					}
				}
				catch (JSONException e) {
					
				}
			}
		};
		
		// page num + 1, six rows per page
		IntRange range = new IntRange();
		
		range.end = num + 1;
		range.start = 6;
		
		JSONObject json = new JSONObject();

		try {
			
			// Unlike the other two searches, this body has no "cat_id" and no "type".
			json.put("search", params.keywords);
			json.put("brand_id", params.brandId);
			json.put("sort_name", params.sortName);
			json.put("sort_order", params.sortBy);
			json.put("page", range.end);
			json.put("rows_per_page", range.start);
		} catch (JSONException e1) {
			e1.printStackTrace();

			return;
		}
		
		String tag = "app_good";
		
		requester.url("c=app_good&m=score_search").type(JSONObject.class)
				.params(buildParams(tag, "score_search", json.toString()));
		
		com.ZalteZa.view.WaitDialog waitDialog = new com.ZalteZa.view.WaitDialog(context,
				context.getResources().getString(R.string.hold_on));
		
		query.progress(waitDialog.dialog).send(requester);
		
	}
	
	/**
	 * Appends page num + 1 to goods without clearing it and shows no wait dialog; num 1 fetches
	 * page 2. A new search therefore needs goods cleared first, for example through loadPreSearch.
	 */
	public void loadSearchPage(SearchParams params, final int num)
	{
		com.ZalteZa.model.RequestCallback<JSONObject> requester = new com.ZalteZa.model.RequestCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus error) {
				
				SearchModel.this.b(url, jo, error);
				
				try
				{
					GoodsListResponse response = new GoodsListResponse();
					response.parseGoods(jo);
					
					if (null == jo)
					{
						
					}
					else
					{
						int code = jo.getInt("code");
						
						if (0 == code)
						{
							ArrayList<GoodsItem> goodsList = response.goods;
							if(null != goodsList && 0 < goodsList.size())
							{
								goods.addAll(goodsList);
							}
							
							pageInfo = response.page;

							SearchModel.this.a(url, jo, error);
						}
					}
				}
				catch (JSONException e) {
					
				}
			}
		};
		
		IntRange range = new IntRange();
		
		range.end = 1 + (int)Math.ceil(1.0 * goods.size() / 6);
		range.start = 6;
		
		JSONObject json = new JSONObject();

		try {
			json.put(SearchKeys.SEARCH_KEY, params.keywords);
			json.put("cat_id", params.categoryId);
			json.put("brand_id", params.brandId);
			json.put("sort_name", params.sortName);
			json.put("sort_order", params.sortBy);
			// The page number comes from num, not from the count of items already in goods.
			json.put("page", num+1);
			json.put("type", params.type);
			json.put("rows_per_page", range.start);
		} catch (JSONException e1) {
			e1.printStackTrace();

			return;
		}
		
		String tag = "app_good";
		
		requester.url("c=app_good&m=seareh").type(JSONObject.class)
				.params(buildParams(tag, SearchKeys.SEARCH_KEY, json.toString()));
		
		query.send(requester);
	}
}
