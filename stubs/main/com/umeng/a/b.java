package com.umeng.a;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK (MobclickAgent under its shrunk name): the page pause and
 * resume calls of the list screens record nothing.
 */
public class b {

    public static void a(Context context) {
    }

    public static void b(Context context) {
    }
}
