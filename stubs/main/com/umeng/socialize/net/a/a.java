package com.umeng.socialize.net.a;

/** Stand-in for the Umeng share SDK's network layer (there is none): takes the app's key and has no use for it. */
public class a {
    public static void a(String key) {
    }
}
