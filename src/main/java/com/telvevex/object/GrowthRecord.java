package com.telvevex.object;

import org.json.JSONObject;

public class GrowthRecord {

	public String inTime;
	public String desc;
	public String score;
	public String totalGrowth;
	public String gradeName;
	
	/**
	 * Only desc, in_time and score are read, so totalGrowth and gradeName stay null.
	 */
	public void parseRecord(JSONObject json){
		if(json != null){
			// optString gives "" for a missing key, so only a null json leaves these fields null.
			desc = json.optString("desc");
			inTime = json.optString("in_time");
			score = json.optString("score");
		}
	}
}
