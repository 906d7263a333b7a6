package com.umeng.socialize.b;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Stand-in for the Umeng share SDK's QQ sign-in handler. */
public class d extends SsoHandler {
    public d(Context context, String appId, String appKey) {
        this.context = context;
    }

    @Override
    public int getShareType() {
        return SHARE_MEDIA.QQ.getReqCode();
    }
}
