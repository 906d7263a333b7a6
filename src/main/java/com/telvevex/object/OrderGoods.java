/*
 * Holds one goods line of an order or of a return. OrderInfo.parseOrder fills it with parseFull
 * and OrderInfo.parseReturnOrder with parseSimple, and the two read different keys for some
 * fields. count, extraCount and checked are never set by either parser; they keep 0 until other
 * code changes them.
 */
package com.telvevex.object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// common class for order and return order goods
public class OrderGoods {
	
	/**
	 * Filled only by parseFull, one Goods per "whosale_list" element through parseWholesale.
	 */
	public ArrayList<Goods> wholesaleList = new ArrayList<Goods>();
	public int count = 0;				//count for refund goods
	public int extraCount = 0;			//count for refund extra goods
	public int checked = 0;				//1 when picked for a return
	
	public String goodsId;
	public String recId;
	public String goodsName;
	public String goodsSpecs;
	public String goodsPrice;
	public String goodsNumber;
	public String prdDesc;
	public String shopId;
	public String prdId;
	
	public String imgUrl;
	public int prdNumber = 0;
	public int limitBuyNum = 0;
	public int goodsType;
	
	public void parseFull(JSONObject json) throws JSONException{
		if(json != null){
			goodsNumber = json.optString("goods_number");
			
			// prdNumber stays 0 unless the key exists and its text is not "null"; the text must
			// parse as an integer, so "12" gives 12.
			if (json.has("prd_number")  && !json.optString("prd_number").equals("null")){
				prdNumber = Integer.valueOf(json.optString("prd_number"));	//optInt(...) causes problems when prd_number null is returned
			}
			
			// Same rule as prd_number: limitBuyNum stays 0 when the key is absent or its text is
			// "null".
			if (json.has("limit_buy_num") && !json.optString("limit_buy_num").equals("null")){
				limitBuyNum = Integer.valueOf(json.optString("limit_buy_num"));
			}
			
			goodsName =  json.optString("goods_name");
			
			imgUrl =  json.optString("img_url");
			
			goodsType = json.optInt("goods_type");
			
			goodsPrice = json.optString("goods_price");
			
			// goodsSpecs and prdDesc stay null when their keys are absent, unlike the optString
			// fields, which become empty strings.
			if(json.has("goods_specs")){
				goodsSpecs = json.optString("goods_specs");
			}
			if(json.has("prd_desc")){
				prdDesc = json.optString("prd_desc");
			}
			
			goodsId = json.optString("goods_id");
			shopId =  json.optString("shop_id");
			prdId =  json.optString("prd_id");
			
			// recId keeps its current value, null on a fresh instance, when rec_id is absent.
			if (json.has("rec_id")){
				recId =  json.optString("rec_id");
			}
			
			if(json.has("whosale_list")){
				JSONArray wholesales = json.optJSONArray("whosale_list");
				if (wholesales != null){
					for (int i = 0; i < wholesales.length(); i++) {
						JSONObject j = wholesales.getJSONObject(i);
						Goods goods_item = new Goods();
						goods_item.parseWholesale(j);
						this.wholesaleList.add(goods_item);
					}
				}
			}
		}
	}
	
	public void parseSimple(JSONObject json) {
		if(json != null){
			goodsNumber = json.optString("goods_number");	
			goodsName = json.optString("goods_name");
			
			// For example, an empty img_url with goods_img "a.jpg" gives imgUrl "a.jpg".
			if (!json.optString("img_url").equals("")){						//fall back to goods_img when img_url is empty
				imgUrl = json.optString("img_url");
			}else{
				imgUrl = json.optString("goods_img");
			}
			
			goodsPrice =  json.optString("goods_price");
			goodsId =  json.optString("goods_id");
			prdDesc =  json.optString("prd_desc");
			// parseSimple takes prdId from "product_id", whereas parseFull reads "prd_id".
			prdId =  json.optString("product_id");
			recId =  json.optString("rec_id");
			
		}
	}

}
