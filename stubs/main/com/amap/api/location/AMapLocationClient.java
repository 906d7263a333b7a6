package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.poisearch.PoiSearch;

/**
 * Stand-in for the AMap SDK (maps, location and POI search are not served by any registry):
 * a location device. Each start gives one fix, taken from Android's location service (the last known
 * GPS, network or passive location), named by the nearest of the stand-in's places; without a
 * location the fix carries error code 12.
 */
public class AMapLocationClient {
    private final Context context;
    private AMapLocationListener listener;
    private boolean destroyed;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * The options are ignored: AMap's client keeps sending fixes unless told once, while this one
     * gives one fix per start.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        if (destroyed) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onLocationChanged(fix());
                }
            }
        });
    }

    private AMapLocation fix() {
        Location last = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
                if (last == null) {
                    last = manager.getLastKnownLocation(provider);
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(null, 12, "缺少定位权限");
        }
        if (last == null) {
            return new AMapLocation(null, 12, "定位失败");
        }
        AMapLocation fix = new AMapLocation(last, 0, "success");
        String[] place = PoiSearch.nearest(last.getLatitude(), last.getLongitude());
        fix.setRegion(place[3], place[4], place[5], place[0]);
        return fix;
    }

    public void stopLocation() {
    }

    public void onDestroy() {
        destroyed = true;
    }
}
