package com.telvevex.object;

import org.json.JSONObject;

public class Comment2 {

	public String inTime;
	public String desc;
	public String score;
	public String reserved1;     //用户昵称
	public String reserved2;	 //评论图片
	
	/**
	 * Only desc, in_time and score are read, so reserved1 and reserved2 stay null.
	 */
	public void parseComment(JSONObject json){		//comment of goods and shop
		if(json != null){
			desc = json.optString("desc");
			inTime = json.optString("in_time");
			score = json.optString("score");
		}
	}
}
