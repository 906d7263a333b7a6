/*
 * Fills a Banner from one JSON object under one of three key layouts: plain keys, keys with an
 * index number appended, and a goods-list layout. Each parser writes into this instance and
 * returns it, or returns null when the JSON is null, so a caller can write new
 * Banner().parseBanner(j) and test the result. In the first two layouts the action value decides
 * which other fields get set, and the rest stay null.
 */
package com.telvevex.object;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner {
	public String imgUrl;			//picture url
	public String action;
	public String goodsId;
	public String goodsName;
	public String price;
	public String titleLink;
	public String catId;
	public int saleNum;
	
	public Banner parseBanner(JSONObject json) throws JSONException {		//for banner of goods detail
		if(json != null){
			imgUrl = json.optString("img_url");
			action = json.optString("action");
			// An action of "good" fills the goods fields, "url" fills titleLink and "cat" fills
			// catId; any other action, or none, sets only imgUrl and action.
			if (action.equals("good")){
				goodsId = json.optString("goods_id");
				goodsName = json.optString("goods_name");
				price = json.optString("price");
			}else if (action.equals("url")){
				titleLink = json.optString("title_link");
			}else if (action.equals("cat")){
				catId = json.optString("cat_id");
			}
		}else{
			return null;
		}
		return this;
	}
	
	public Banner parseIndexedBanner(JSONObject json, int index) throws JSONException {		//indexed keys
		if(json != null){
			// The index is appended to every key, so index 2 reads "img_url2", "action2",
			// "goods_id2" and so on.
			imgUrl = json.optString("img_url" + index);
			action = json.optString("action" + index);
			if (action.equals("good")){
				goodsId = json.optString("goods_id" + index);
				goodsName = json.optString("goods_name" + index);
				price = json.optString("price" + index);
			}else if (action.equals("url")){
				titleLink = json.optString("title_link" + index);
			}else if (action.equals("cat")){
				catId = json.optString("cat_id" + index);
			}
		}else{
			return null;
		}
		return this;
	}
	
	public Banner parseGoodsBanner(JSONObject json) throws JSONException {		//for banner of goods list
		if(json != null){
			imgUrl = json.optString("img_url");
			action = json.optString("action");
			// This layout reads "good_id" and "good_name", not the "goods_id" and "goods_name"
			// that parseBanner reads, and it sets the goods fields whatever action holds.
			goodsId = json.optString("good_id");
			goodsName = json.optString("good_name");
			price = json.optString("price");
			// optInt gives 0 for a missing key, so goods_sale_num 120 with add_sale_num 30 gives
			// 150, and 120 alone gives 120.
			saleNum = json.optInt("goods_sale_num") + json.optInt("add_sale_num");
		}else{
			return null;
		}
		return this;
	}
}
