/*
 * Inherits all behaviour from the Umeng social library's WeChat callback activity without adding
 * any.
 */
package com.telvevex.activity;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
