package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's API factory (billing service): there is no WeChat app here, so a
 * pay request is kept (lastReq) and answered unpaid (sendReq returns false).
 */
public class WXAPIFactory {

    public static BaseReq lastReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastReq = req;
                // Always false here, whatever the request.
                return false;
            }
        };
    }
}
