package com.umeng.socialize.c;

import android.util.Log;

/** Stand-in for the Umeng share SDK's log. */
public class e {
    public static void a(String message) {
        Log.i("umeng", String.valueOf(message));
    }

    public static void b(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
