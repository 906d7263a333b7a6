/*
 * Reads price_min and price_max as ints; a missing or non-numeric value gives 0.
 */
package com.telvevex.object;

import org.json.JSONObject;

public class PriceRange {
	public int priceMin;
	public int priceMax;
	
	public void parsePriceRange(JSONObject json) {
		if(json != null){
			priceMin = json.optInt("price_min");
			priceMax = json.optInt("price_max");
		}
	}
}
