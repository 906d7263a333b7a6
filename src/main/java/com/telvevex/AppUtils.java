package com.telvevex;

import android.os.Build;

/**
 * The device id the app sends with login and uses as its push alias.
 */
public class AppUtils {

    private static String deviceId;

    public static void setDeviceId(String id) {
        deviceId = id;
    }

    /** The id set from the telephony service, or the build serial until then. */
    public static String getDeviceId() {
        // Until setDeviceId is called, or after it is called with null, the build serial is
        // returned.
        return deviceId != null ? deviceId : Build.SERIAL;
    }
}
