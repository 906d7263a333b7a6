package com.amap.api.maps;

/**
 * Stand-in for the AMap SDK (maps, location and POI search are not served by any registry):
 * the map's controls (the stand-in map draws none).
 */
public class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
