package com.amap.api.location;

/**
 * Stand-in for the AMap SDK (maps, location and POI search are not served by any registry):
 * the receiver of location fixes.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
