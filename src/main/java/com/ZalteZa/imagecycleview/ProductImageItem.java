package com.ZalteZa.imagecycleview;

/**
 * One product picture of a detail-screen carousel; b(url) sets its image.
 */
public class ProductImageItem extends ImageItem {

	/**
	 * Only passes the address on to setImageUrl.
	 */
	public void b(String imageUrl) {
		setImageUrl(imageUrl);
	}
}
