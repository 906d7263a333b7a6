package com.umeng.socialize.controller.impl.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;

/** Stand-in for the Umeng share SDK's sign-in listener. */
public interface AuthListener {
    void onStart(SHARE_MEDIA platform);

    void onComplete(Bundle values, SHARE_MEDIA platform);

    void onCancel(SHARE_MEDIA platform);

    void onError(SocializeException e, SHARE_MEDIA platform);
}
