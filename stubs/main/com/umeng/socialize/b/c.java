package com.umeng.socialize.b;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Stand-in for the Umeng share SDK's Tencent Weibo sign-in handler. */
public class c extends SsoHandler {
    @Override
    public int getShareType() {
        return SHARE_MEDIA.TENCENT.getReqCode();
    }
}
