package com.umeng.socialize.bean;

/** Stand-in for the Umeng share SDK's ShareEntity (type only). */
public class ShareEntity {
}
