package com.amap.api.services.core;

/**
 * Stand-in for the AMap SDK (maps, location and POI search are not served by any registry):
 * a place a search found.
 */
public class PoiItem {
    private final String title;
    private final String snippet;
    private final String postcode;
    private final LatLonPoint point;

    public PoiItem(String title, String snippet, String postcode, LatLonPoint point) {
        this.title = title;
        this.snippet = snippet;
        this.postcode = postcode;
        this.point = point;
    }

    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public String getPostcode() { return postcode; }
    public LatLonPoint getLatLonPoint() { return point; }
}
