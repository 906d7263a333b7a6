package com.umeng.socialize.bean;

import com.umeng.socialize.b.SsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Umeng share SDK's configuration (getConfig()): the platforms of the share panel
 * and the sign-in (SSO) handlers, found again by their request code.
 */
public class SocializeConfig {
    /** Handlers added to the SDK with addToSocialSDK (SsoHandler.h()). */
    public static final List<SsoHandler> added = new ArrayList<SsoHandler>();

    public List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
    public final List<SsoHandler> handlers = new ArrayList<SsoHandler>();

    /** setPlatforms */
    public void a(SHARE_MEDIA... platforms) {
        this.platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(platforms));
    }

    /** setSsoHandler */
    public void a(SsoHandler handler) {
        handlers.add(handler);
    }

    /** getSsoHandler: the handler whose sign-in answers under this request code, or null. */
    public SsoHandler a(int requestCode) {
        List<SsoHandler> all = new ArrayList<SsoHandler>(handlers);
        all.addAll(added);
        for (SsoHandler handler : all) {
            if (handler.getShareType() == requestCode) {
                return handler;
            }
        }
        return null;
    }
}
