package com.umeng.socialize.c;

import java.io.File;

/** Stand-in for the Umeng share SDK's file helper. */
public class a {
    /** Whether a file is at the path. */
    public static boolean a(String path) {
        return path != null && new File(path).exists();
    }
}
