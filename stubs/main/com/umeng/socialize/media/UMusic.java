package com.umeng.socialize.media;

/** Stand-in for the Umeng share SDK's UMusic (nothing in the app makes one). */
public class UMusic implements UMediaObject {
    public String mediaUrl;
    public String thumbUrl;
    public UMImage thumb;
    public String text;
    public String targetUrl;

    public String a() {
        return mediaUrl;
    }

    public String d() {
        return thumbUrl;
    }

    public UMImage i() {
        return thumb;
    }

    public String c() {
        return text;
    }

    public String e() {
        return targetUrl;
    }
}
