package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for Google Play services' availability helper (GooglePlayServicesUtil): this device has
 * no Play services, so every check answers "missing".
 */
public class b {
    /** The Play services version the app is built for. */
    public static final int a_4 = 4030500;

    /** Whether the calling uid owns the package. */
    public static boolean a(Context context, String packageName) {
        return false;
    }

    /** Whether the user can mend the error (install, update or enable Play services). */
    public static boolean a(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }

    /** The name shown for Play services in its dialogs. */
    public static String b(Activity activity) {
        return "Google Play services";
    }

    /** Shows the dialog over the activity. */
    public static void a(Activity activity, DialogInterface.OnCancelListener listener, String tag, Dialog dialog) {
        if (listener != null) {
            dialog.setOnCancelListener(listener);
        }
        dialog.show();
    }

    /** The availability code: 1, Play services missing. */
    public static int a(Context context) {
        // Always 1 here; the real check answers 0 when Play services is usable.
        return 1;
    }

    /** Whether Play services is being updated just now. */
    public static boolean b(Context context, int errorCode) {
        return false;
    }
}
