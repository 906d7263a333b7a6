package com.telvevex.object;

import org.json.JSONObject;

public class Slide {
	public String description;
	public Image photo;
	public String url;
	public String action;
	public int actionId;
	
	/**
	 * Fills this instance. photo is always non-null, even when
	 * "photo" is absent.
	 */
	public void parseSlide(JSONObject json) {
		if (json!=null) {
			description = json.optString("description");
			Image image =new Image();
			
			image.parseImage(json.optJSONObject("photo"));
			photo = image;
			
			url = json.optString("url");
			action = json.optString("action");
			actionId = json.optInt("action_id");
		}
	}
}
