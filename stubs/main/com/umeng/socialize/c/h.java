package com.umeng.socialize.c;

import android.content.Context;

/** Stand-in for the Umeng share SDK's helper giving the app's key for its network layer (the package name here). */
public class h {
    public static String a(Context context) {
        return context.getPackageName();
    }
}
