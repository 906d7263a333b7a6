package com.renn.rennsdk;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Renren SDK's client. Renren's sign-in can't be had: a login ends as cancelled
 * and no token is given.
 */
public class RennClient {
    private LoginListener listener;
    private final AccessToken token = new AccessToken();

    public interface LoginListener {
        /** signed in */
        void a();

        /** cancelled */
        void b();
    }

    public static RennClient a(Context context) {
        return new RennClient();
    }

    /** init(appId, apiKey, secretKey) */
    public void a(String appId, String apiKey, String secretKey) {
    }

    /** setScope */
    public void a(String scope) {
    }

    public void a(LoginListener listener) {
        this.listener = listener;
    }

    /** login */
    public void a(Activity activity) {
        // Login always ends as cancelled here; Renren's client opens its sign-in.
        if (listener != null) {
            listener.b();
        }
    }

    public AccessToken a() {
        return token;
    }

    /** The signed-in user's id (none). */
    public Long b() {
        return null;
    }
}
