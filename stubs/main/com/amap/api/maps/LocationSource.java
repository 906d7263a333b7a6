package com.amap.api.maps;

import android.location.Location;

/**
 * Stand-in for the AMap SDK (maps, location and POI search are not served by any registry):
 * what feeds the map's own-location dot.
 */
public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
