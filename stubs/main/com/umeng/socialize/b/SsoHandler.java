package com.umeng.socialize.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.ShareEntity;
import com.umeng.socialize.bean.ShareRequest;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.impl.listener.AuthListener;
import com.umeng.socialize.controller.impl.listener.ShareListener;

/**
 * Stand-in for the Umeng share SDK's sign-in (SSO) handler base. The networks' sign-in can't be had:
 * a handler signs no one in and shares nothing directly.
 */
public class SsoHandler {
    protected Context context;

    /** addToSocialSDK */
    public void h() {
        SocializeConfig.added.add(this);
    }

    /** The sign-in result for this handler's request code. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The request code the sign-in result comes back under. */
    public int getShareType() {
        return 0;
    }

    protected ShareEntity getShareEntity() {
        return null;
    }

    protected void setAuthorized(boolean authorized) {
    }

    public boolean isDirectShareSupported() {
        return false;
    }

    /**
     * Calls no listener method here, so a waiting caller never hears back.
     */
    public void authorize(Activity activity, AuthListener listener) {
    }

    protected void doShare(ShareEntity entity, ShareRequest request, ShareListener listener) {
    }

    public boolean isClientSupported() {
        return false;
    }
}
