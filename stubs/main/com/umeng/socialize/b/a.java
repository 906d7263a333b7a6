package com.umeng.socialize.b;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Stand-in for the Umeng share SDK's QQ zone sign-in handler. */
public class a extends SsoHandler {
    public a(Context context, String appId, String appKey) {
        this.context = context;
    }

    @Override
    public int getShareType() {
        return SHARE_MEDIA.QZONE.getReqCode();
    }
}
