package com.umeng.socialize.utils;

import android.util.Log;

/** Stand-in for the Umeng share SDK's log. */
public class SocializeLog {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
