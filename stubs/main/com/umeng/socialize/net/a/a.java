package com.umeng.socialize.net.a;

/** Stand-in for the Umeng share SDK's network layer (there is none): keeps the app's key. */
public class a {
    public static String appKey;

    public static void a(String key) {
        appKey = key;
    }
}
