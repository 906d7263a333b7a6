package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng share SDK's controller (UMSocialService). The social networks behind it
 * can't be reached: it keeps what was set to share, and openShare records that the share panel was
 * opened with it (what was shared), where the caller or a test reads it.
 */
public class g {
    private final SocializeConfig config = new SocializeConfig();

    /** The share text (setShareContent). */
    public String text;
    /** The share picture or other media (setShareMedia). */
    public UMediaObject media;
    /** The content set for each platform (setShareMedia with a platform's share content). */
    public final Map<SHARE_MEDIA, BaseShareContent> contents = new HashMap<SHARE_MEDIA, BaseShareContent>();
    /** The screen the share panel was last opened from. */
    public Activity openedFrom;

    /** getConfig */
    public SocializeConfig a() {
        return config;
    }

    /** setShareContent */
    public void a(String text) {
        this.text = text;
    }

    /** setShareMedia: a platform's content goes to that platform, other media to all. */
    public void a(UMediaObject media) {
        if (media instanceof BaseShareContent) {
            contents.put(((BaseShareContent) media).getTargetPlatform(), (BaseShareContent) media);
        } else {
            this.media = media;
        }
    }

    /** openShare: opens the share panel over the activity. */
    public void a(Activity activity, boolean forceLogin) {
        // No panel is shown and forceLogin is ignored; Umeng opens its share panel.
        openedFrom = activity;
    }
}
