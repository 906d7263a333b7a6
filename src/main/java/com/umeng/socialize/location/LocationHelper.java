/*
 * Caches one device location. It is filled from the provider's last known fix or, when there is
 * none, by asking for live updates that go to a LocationUpdateListener. getLocation picks fine or
 * coarse accuracy from the granted permissions and queries only while nothing is cached.
 * setProvider must come before initialize, because initialize calls getLocation, which can reach
 * requestLocation and use the provider. stopUpdates detaches the listener afterwards.
 */
package com.umeng.socialize.location;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.text.TextUtils;

import com.umeng.socialize.utils.PackageUtils;
import com.umeng.socialize.utils.SocializeLog;

public class LocationHelper {

    private static final String TAG = LocationHelper.class.getName();

    private LocationProvider provider;
    private Context context;

    private Location location;
    private LocationUpdateListener listener = null;
    private String providerName;

    private void requestLocation(Context context, int criteria) {
        Criteria cri = new Criteria();
        // 设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
        cri.setAccuracy(criteria);

        // Passing true limits the choice to enabled providers; a null result leaves providerName
        // unchanged.
        String name = provider.getBestProvider(cri, true);

        // A name already set (by setProviderName or an earlier pick) is kept; otherwise the best
        // enabled provider is taken.
        if (name != null && TextUtils.isEmpty(providerName)) {
            providerName = name;
        }

        SocializeLog.debug(TAG, "Get location from " + providerName);

        // An unknown provider name makes LocationManager throw IllegalArgumentException, which is
        // swallowed here so location stays null.
        try {

            if (!TextUtils.isEmpty(providerName)) {
                Location loc = provider.getLastLocation(providerName);

                if (loc != null) {
                    location = loc;
                } else if (provider.isProviderEnabled(providerName) && listener != null && context instanceof Activity) {
                    provider.requestUpdates((Activity) context, providerName, 1, 0, listener);
                }
            }
        }
        catch (IllegalArgumentException e) {
        }
    }

    public void stopUpdates() {
        // Does nothing before setProvider and initialize have both run.
        if (provider != null && listener != null) {
            provider.removeUpdates(listener);
        }
    }

    public void initialize(Context context) {
        this.context = context;
        // The listener must exist before the getLocation call, or requestLocation could not ask
        // for updates.
        listener = new LocationUpdateListener();
        getLocation();
    }

    protected void setLocation(Location location) {
        this.location = location;
    }

    public void setProvider(LocationProvider provider) {
        this.provider = provider;
    }

    public void setProviderName(String name) {
        this.providerName = name;
    }

    public Location getLocation() {
        // Once a location is cached, it is returned without touching the provider. With neither
        // location permission granted, nothing is queried and null is returned.
        if (location == null) {
            if (PackageUtils.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
                requestLocation(context, Criteria.ACCURACY_FINE);
            } else if (PackageUtils.checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
                requestLocation(context, Criteria.ACCURACY_COARSE);
            }

        }

        return location;
    }

    protected LocationProvider getProvider() {
        return provider;
    }
}
