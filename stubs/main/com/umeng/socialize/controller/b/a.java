package com.umeng.socialize.controller.b;

/** Stand-in for the Umeng share SDK's listener types (types only). */
public class a {
    public interface f {
    }

    public interface d {
    }
}
