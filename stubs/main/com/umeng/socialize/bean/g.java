package com.umeng.socialize.bean;

import com.umeng.socialize.b.BaseShare;

/**
 * Stand-in for the Umeng share SDK's share helper singleton: takes the share entity and share handed
 * to it (nothing here reads them back, so they are not kept).
 */
public class g {
    private static final g instance = new g();

    public static g b() {
        return instance;
    }

    public void a(b entity) {
    }

    public void a(BaseShare share) {
    }
}
