package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK (maps, location and POI search are not served by any registry):
 * an icon for the map.
 */
public class BitmapDescriptor {
    BitmapDescriptor(int resId) {
    }
}
