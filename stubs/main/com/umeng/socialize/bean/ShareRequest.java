package com.umeng.socialize.bean;

/** Stand-in for the Umeng share SDK's ShareRequest (type only). */
public class ShareRequest {
}
