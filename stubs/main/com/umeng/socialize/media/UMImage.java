package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for the Umeng share SDK's share picture, given by its web address. */
public class UMImage implements UMediaObject {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    /** Whether the picture is on the device (never: it is given by address). */
    public boolean l() {
        return false;
    }

    /** Fetches the picture to the device (not done here). */
    public void m() {
    }

    /** The link the picture leads to (none set). */
    public String e() {
        return null;
    }

    /** The picture's address. */
    public String a() {
        return url;
    }

    /** The picture's path on the device (none). */
    public String j() {
        return null;
    }
}
