package com.renn.rennsdk;

/** Stand-in for the Renren SDK's access token (never given). */
public class AccessToken {
    public String b;
    public String c;
    public long g;
}
