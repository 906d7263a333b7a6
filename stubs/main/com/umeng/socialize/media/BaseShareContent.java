package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Stand-in for the Umeng share SDK's content of one platform: title, text, picture and target link. */
public abstract class BaseShareContent implements UMediaObject {
    public String title;
    public String text;
    public UMImage image;
    public String targetUrl;

    /** The platform this content is shared to. */
    public abstract SHARE_MEDIA getTargetPlatform();

    /** setTitle */
    public void d(String title) {
        this.title = title;
    }

    /** setShareContent */
    public void a(String text) {
        this.text = text;
    }

    /** setShareImage */
    public void a(UMImage image) {
        this.image = image;
    }

    /** setTargetUrl */
    public void b(String url) {
        this.targetUrl = url;
    }

    /** setAppWebSite (not kept: nothing reads it back) */
    public void c(String url) {
    }
}
