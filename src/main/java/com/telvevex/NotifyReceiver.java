/*
 * Receives JPush broadcasts for two actions and turns the JSON extra in each into navigation.
 * onReceive hands the intent to handleNotification, which pulls out the payload string and passes
 * it to handlePushPayload. There, the integer "type" field chooses which screen to open. Every
 * launch sets FLAG_ACTIVITY_NEW_TASK because a receiver's context is not an activity.
 */
package com.telvevex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.ZalteZa.activity.WebViewActivity;
import com.telvevex.activity.CouponActivity;
import com.telvevex.activity.MainActivity;
import com.telvevex.activity.OrderGoodsViewPagerActivity;
import com.umeng.socialize.c.e;

import org.json.JSONException;
import org.json.JSONObject;

// 激光的广播接收器
public class NotifyReceiver extends BroadcastReceiver {
	
  /**
   * Returns the string stored under key, or an empty string when the key is missing or cannot be
   * converted, so callers test for "" instead of catching an exception.
   */
  private static String getJsonString(JSONObject json, String key) {
	  try {
		  return json.getString(key);
	  } catch (JSONException e) {
	    e.printStackTrace();
	  }
	  return "";
  }

  private static void handleNotification(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String title = bundle.getString(JPushInterface.t);
		String payload = bundle.getString(JPushInterface.w);
		handlePushPayload(context, payload);
	}

	public static void openActivity(Context context, Class<?> myClass) {
		Intent intent = new Intent(context, myClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

    /**
     * A payload that is not JSON, or has no integer "type", leaves type at 0; that falls to the
     * default case and opens MainActivity. Because type is read before "url", a payload with a
     * valid type but no url still reaches the switch with that type.
     */
    public static void handlePushPayload(Context context, String payload) {
        int type = 0;
        JSONObject json = null;
        try {
                json = new JSONObject(payload);
                type = json.getInt("type");
                e.b("tree",json.getString("url")+"||type");
        } catch (JSONException e) {
                e.printStackTrace();
        }
        switch (type) {
                case 1: {
                        openActivity(context,OrderGoodsViewPagerActivity.class);
                        break;
                }
                case 2: {
                        openActivity(context,CouponActivity.class);
                        break;
                }
                // Opens the order pager with a "current" extra set to 5; types 1 and 3 differ only
                // by this extra.
                case 3: {
                        Intent intent = new Intent(context,OrderGoodsViewPagerActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle b = new Bundle();
                        b.putInt("current", 5);
                        intent.putExtras(b);
                        context.startActivity(intent);
                        break;
                }
                // json is non-null here, since type 4 can only come from a successful parse. An
                // empty or missing url opens nothing.
                case 4: {
                        String weburl = getJsonString(json,"url");
                        if (!weburl.equals("")){
                                openWebView(context, weburl);
                        }
                        break;
                }
                // Types 5 and 6 are accepted and do nothing, unlike unknown types, which open
                // MainActivity.
                case 5: {
                        break;
                }
                case 6: {
                        break;
                }
                default: {
                        openActivity(context,MainActivity.class);
                        break;
                }
        }

    }

	public static void openWebView(Context context, String weburl) {
		Intent notifyIntent = new Intent(context, WebViewActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notifyIntent.putExtra("weburl", weburl);
		context.startActivity(notifyIntent);
	}

	/**
	 * Both actions take the same path; any other action is ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.g.equals(intent.getAction())) {
			handleNotification(context, intent);
		} else if (JPushInterface.e_2.equals(intent.getAction())) {
			handleNotification(context, intent);
		}

	}
}
