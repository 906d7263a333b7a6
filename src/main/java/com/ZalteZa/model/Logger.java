package com.ZalteZa.model;

import android.util.Log;

/**
 * Debug log of the request layer.
 */
public class Logger {

    public static void log(String tag, String msg) {
        // Logged at debug level under the given tag.
        Log.d(tag, msg);
    }
}
