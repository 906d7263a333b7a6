/*
 * Bridges the Renren client library into the shared SSO handler contract, where only authorization
 * does real work and the other overrides return fixed values. The constructor stores the three
 * credentials and gets a RennClient for the context. authorize checks the credentials, passes them
 * and a scope string to the client, registers a login callback and then starts login with the
 * activity. The callback turns the client's token into a Bundle for the caller's AuthListener, and
 * a cancelled login is reported as onCancel.
 */
package com.umeng.socialize.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.renn.rennsdk.AccessToken;
import com.renn.rennsdk.RennClient;
import com.umeng.socialize.bean.ShareEntity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ShareRequest;
import com.umeng.socialize.utils.PackageUtils;
import com.umeng.socialize.controller.impl.listener.AuthListener;
import com.umeng.socialize.controller.impl.listener.ShareListener;
import com.umeng.socialize.exception.SocializeException;

public class RennSsoHandler extends SsoHandler {
	private String appId;
	private String appKey;
	private String appSecret;
	private static final String TAG = RennSsoHandler.class.getName();
	protected RennClient client = null;

	public RennSsoHandler(Context context, String appId, String appKey,
			String appSecret) {
		this.context = context;
		this.appId = appId;
		this.appKey = appKey;
		this.appSecret = appSecret;
		// The client is obtained once here; if it is null, authorize returns after the credential
		// check without calling the listener.
		client = RennClient.a(this.context);
		// Missing credentials only log an error here; authorize is where they are reported to the
		// listener.
		if (!isConfigValid()) {
			Log.e(TAG,
					"请设置人人SSO授权时必须的APP ID，APP Key，Secret.否则将不能SSO授权.");
		}
	}

	private boolean isConfigValid() {
		// True only when all three values are non-null and non-empty.
		return !(TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) || TextUtils
				.isEmpty(appSecret));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public int getShareType() {
		return SHARE_MEDIA.RENREN.getReqCode();
	}

	@Override
	protected ShareEntity getShareEntity() {
		return null;
	}

	@Override
	protected void setAuthorized(boolean authorized) {

	}

	@Override
	public boolean isDirectShareSupported() {
		return false;
	}

	@Override
	public void authorize(Activity activity, final AuthListener listener) {
		// A null activity leaves the context set by the constructor in place.
		if (activity != null) {
			this.context = activity;
		}

		if (!isConfigValid()) {
			listener.onError(new SocializeException("人人SSO时APP ID、APP Key、Secret为空"),
					SHARE_MEDIA.RENREN);
			return;
		}

		// The credential call, the scope call and the listener registration all happen before
		// client.a(activity), so the login it starts already has them; onStart also fires before
		// that call.
		if (client != null) {
			client.a(this.appId, this.appKey, this.appSecret);
			client.a("publish_feed status_update photo_upload publish_share");
			listener.onStart(SHARE_MEDIA.RENREN);
			client.a(new RennClient.LoginListener() {
				@Override
				public void a() {
					// The token's fields are copied as strings under the keys access_token,
					// expires_in and refresh_token, and the client's b() value goes in as uid.
					AccessToken token = client.a();

					Bundle bundle = new Bundle();
					bundle.putString("access_token", token.b);
					bundle.putString("uid", String.valueOf(client.b()));
					bundle.putString("expires_in", String.valueOf(token.g));
					bundle.putString("refresh_token", token.c);
					listener.onComplete(bundle, SHARE_MEDIA.RENREN);
				}

				@Override
				public void b() {
					listener.onCancel(SHARE_MEDIA.RENREN);
				}
			});

			client.a(activity);
		}
	}

	@Override
	protected void doShare(ShareEntity msg, ShareRequest request,
			final ShareListener listener) {

	}

	@Override
	public boolean isClientSupported() {
		String version = PackageUtils
				.getAppVersion("com.renren.mobile.android", context);

		// Requires the Renren app to be installed and its version name to sort after "5.9.3" by
		// plain string comparison, so "6.0.0" passes while "5.9.3" itself and a null version fail.
		return PackageUtils.isAppInstalled("com.renren.mobile.android",
				context)
				&& (version != null && version.compareTo("5.9.3") > 0);
	}

}
