package com.ZalteZa.imagecycleview;

/**
 * One home-page carousel picture: its image, its action type ("good", "url", "cat") and the link
 * or id that action opens.
 */
public class ImageCycleItem extends ImageItem {

	/**
	 * These default to "" so unset fields read as empty, not null.
	 */
	String type = "";
	String url = "";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
