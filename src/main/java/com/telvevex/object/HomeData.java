/*
 * Builds home screen data from one JSON object. Each element of "player" becomes a Slide through
 * parseSlide and each element of "promote_goods" becomes a GoodsItem through fromJson, appended in
 * array order. A missing array leaves its list unchanged, and an element that is not an object
 * throws JSONException.
 */
package com.telvevex.object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeData {
	public ArrayList<Slide> players = new ArrayList<Slide>();
	public ArrayList<GoodsItem> promoteGoods = new ArrayList<GoodsItem>(); 

	public void parseHome(JSONObject json) throws JSONException {
		if (json != null) {
			JSONArray players = json.optJSONArray("player");
			
			if(players != null){
				for (int i = 0; i < players.length(); i++) {
					JSONObject j = players.getJSONObject(i);
					Slide player_item = new Slide();
					player_item.parseSlide(j);
					this.players.add(player_item);
				}
			}
			
			JSONArray promoteGoods = json.optJSONArray("promote_goods");
			if(promoteGoods != null){
				for (int i = 0; i < promoteGoods.length(); i++) {
					JSONObject j = promoteGoods.getJSONObject(i);
					GoodsItem promoteGoods_item = new GoodsItem();
					promoteGoods_item.fromJson(j);
					this.promoteGoods.add(promoteGoods_item);
				}
			}

		}
	}
}
