package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base (billing service, not served by any registry).
 */
public abstract class BaseReq {
}
