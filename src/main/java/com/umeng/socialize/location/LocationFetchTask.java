/*
 * Looks up a location off the main thread by polling a LocationHelper until it gives a fix, the
 * task is cancelled or the retries run out, and returns that Location, or null, as the task
 * result. Each poll asks the helper with its current provider first, then falls back to the
 * network provider.
 */
package com.umeng.socialize.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.umeng.socialize.utils.SocializeLog;

public class LocationFetchTask extends AsyncTask {

    private LocationHelper helper;

    public LocationFetchTask(LocationHelper helper) {
        this.helper = helper;
    }

    private Location fetchLocation() {
        Location tLocation = helper.getLocation();
        if (tLocation == null) {
            SocializeLog.debug("Location", "Fetch gps info from default failed,then fetch form network..");
            helper.setProviderName(LocationManager.NETWORK_PROVIDER);
            tLocation = helper.getLocation();
            // Clearing the name lets the next getLocation choose the best enabled provider again
            // instead of staying on the network one.
            helper.setProviderName(null);
        }
        return tLocation;

    }

    protected Location pollLocation(Void... params) {
        int POLL_INTERVAL = 500;
        int POLL_RETRIES = 20;

        Location tLocation = null;
        try {
            // At most 20 attempts with a 500 ms sleep after each miss, so about 10 seconds before
            // it gives up with null; an interrupt ends the loop and returns the last result.
            for (int i = 0; i < POLL_RETRIES; ++i) {
                if (isCancelled()) {
                    break;
                }

                tLocation = fetchLocation();

                if (tLocation != null) {
                    break;

                }
                Thread.sleep(POLL_INTERVAL);

            }
        } catch (InterruptedException e) {
        }

        return tLocation;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return pollLocation();
    }
}
