package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's platform list (only the platforms the app names), each with
 * the request code its sign-in (SSO) result comes back under.
 */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, TENCENT, EMAIL, DOUBAN, GENERIC, RENREN;

    public int getReqCode() {
        return 5650 + ordinal();
    }
}
