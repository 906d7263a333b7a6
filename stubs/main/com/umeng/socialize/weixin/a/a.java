package com.umeng.socialize.weixin.a;

import android.content.Context;

import com.umeng.socialize.b.SsoHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;

/** Stand-in for the Umeng share SDK's WeChat handler (chat or, with b(true), Moments). */
public class a extends SsoHandler {
    private boolean toCircle;

    /**
     * Unlike the SDK's WeChat handler, this stub keeps neither appId nor appSecret.
     */
    public a(Context context, String appId, String appSecret) {
        this.context = context;
    }

    /** setToCircle */
    public void b(boolean toCircle) {
        this.toCircle = toCircle;
    }

    @Override
    public int getShareType() {
        return (toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN).getReqCode();
    }
}
