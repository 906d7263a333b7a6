package com.amap.api.maps;

/**
 * Stand-in for the AMap SDK (maps, location and POI search are not served by any registry):
 * the map's controls.
 */
public class UiSettings {
    boolean myLocationButton;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}
