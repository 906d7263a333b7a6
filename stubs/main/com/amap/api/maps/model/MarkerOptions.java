package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK (maps, location and POI search are not served by any registry):
 * a marker to put on the map.
 */
public class MarkerOptions {
    /**
     * The position is not kept here, unlike AMap.
     */
    public MarkerOptions position(LatLng position) {
        return this;
    }
}
