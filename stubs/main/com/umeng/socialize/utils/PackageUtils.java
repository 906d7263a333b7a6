package com.umeng.socialize.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for the Umeng share SDK's package helpers, over the PackageManager. */
public class PackageUtils {
    public static String getAppVersion(String pkg, Context context) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isAppInstalled(String pkg, Context context) {
        return getAppVersion(pkg, context) != null;
    }

    public static boolean checkPermission(Context context, String permission) {
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
