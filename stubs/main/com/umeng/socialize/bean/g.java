package com.umeng.socialize.bean;

import com.umeng.socialize.b.BaseShare;

/**
 * Stand-in for the Umeng share SDK's share helper singleton: keeps the last share entity and share
 * handed to it.
 */
public class g {
    private static final g instance = new g();

    public b entity;
    public BaseShare share;

    public static g b() {
        return instance;
    }

    public void a(b entity) {
        this.entity = entity;
    }

    public void a(BaseShare share) {
        this.share = share;
    }
}
