package com.umeng.socialize.weixin.view;

import android.app.Activity;

/** Stand-in for the Umeng share SDK's WeChat callback screen (WeChat never calls back here). */
public class WXCallbackActivity extends Activity {
}
