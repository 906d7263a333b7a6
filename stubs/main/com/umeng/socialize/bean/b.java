package com.umeng.socialize.bean;

/** Stand-in for the Umeng share SDK's share entity (type only). */
public class b {
}
