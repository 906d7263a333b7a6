package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's API factory (billing service): there is no WeChat app here, so a
 * pay request is kept (lastReq) and answered unpaid (sendReq returns false). Only a test's own
 * call to setPaid may change that answer.
 */
public class WXAPIFactory {

    private static boolean paid;
    public static BaseReq lastReq;
    public static String registeredAppId;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastReq = req;
                return paid;
            }
        };
    }

    /** For a test only: how the next pay requests are answered. */
    public static void setPaid(boolean answer) {
        paid = answer;
    }
}
