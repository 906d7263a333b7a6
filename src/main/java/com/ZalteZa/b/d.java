package com.ZalteZa.b;

import android.util.Log;

/**
 * Debug log of the request layer.
 */
public class d {

    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }
}
