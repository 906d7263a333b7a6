package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK (maps, location and POI search are not served by any registry):
 * where the map's camera looks.
 */
public class CameraPosition {
    public final LatLng target;

    /**
     * Zoom is dropped here, unlike AMap, which keeps it.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
    }
}
