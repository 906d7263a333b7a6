/*
 * Holds one banner entry's id, image URL, link URL and title with getters and setters;
 * ImageCycleView reads the image URL for each page, and subtitle and category have no accessors.
 */
package com.ZalteZa.imagecycleview;

public class ImageItem {
	String id = "";
	String imageUrl = "";
	String subtitle = "";
	String category = "";
	String linkUrl = "";
	String title = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
