package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK (maps, location and POI search are not served by any registry):
 * makes map icons.
 */
public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
