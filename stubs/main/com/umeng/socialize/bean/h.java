package com.umeng.socialize.bean;

/** Stand-in for the Umeng share SDK's share info (type only). */
public class h {
}
