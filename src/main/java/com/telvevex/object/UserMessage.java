/*
 * Holds one user message read from JSON; parseMessage never touches readFlag, so it keeps 0 until
 * other code sets it.
 */
package com.telvevex.object;

import org.json.JSONObject;

public class UserMessage {

	public String inTime;
	public int status;
	public String msgType;
	public String msgDesc;
	public String id;
	public String url;
	public int readFlag = 0;
	
	public void parseMessage(JSONObject json){
		if(json != null){
			inTime = json.optString("in_time");
			msgDesc = json.optString("msg_desc");
			status = json.optInt("status");
			msgType = json.optString("msg_type");
			url = json.optString("url");
			// id stays a string, an empty one when the key is missing.
			id = json.optString("id");
		}
	}
}
