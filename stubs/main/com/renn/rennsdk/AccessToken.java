package com.renn.rennsdk;

/** Stand-in for the Renren SDK's access token (a login never succeeds, so its fields stay empty). */
public class AccessToken {
    public String b;
    public String c;
    public long g;
}
