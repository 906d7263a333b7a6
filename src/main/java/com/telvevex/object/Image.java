/*
 * Holds image URLs; parseImage fills only imgUrl, so smallUrl and largeUrl stay null.
 */
package com.telvevex.object;

import org.json.JSONObject;

public class Image {
	public String imgUrl;
	public String smallUrl;
	public String largeUrl;
	
	public void parseImage(JSONObject json) {
		if (json!=null) {
			imgUrl = json.optString("img_url");
		}
	}
}
