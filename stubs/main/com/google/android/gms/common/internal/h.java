package com.google.android.gms.common.internal;

import android.content.Intent;
import android.net.Uri;

/** Stand-in for Google Play services' intents that open the store or the settings for Play services. */
public class h {
    /** The store page of the package, tagged with the caller's utm tag. */
    public static Intent a(String packageName, String tag) {
        Uri.Builder uri = Uri.parse("market://details").buildUpon().appendQueryParameter("id", packageName);
        if (tag != null && tag.length() > 0) {
            uri.appendQueryParameter("pcampaignid", tag);
        }
        return new Intent(Intent.ACTION_VIEW, uri.build()).setPackage("com.android.vending");
    }

    /** The settings page of the package. */
    public static Intent a(String packageName) {
        return new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", packageName, null));
    }

    /** The settings page for the date and time. */
    public static Intent a() {
        return new Intent("android.settings.DATE_SETTINGS");
    }
}
