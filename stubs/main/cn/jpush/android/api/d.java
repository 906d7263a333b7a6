// Stand-in for the JPush SDK's interface class (cn.jpush.android.api, shrunk names): only the alias and registration-id calls the app makes.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class d {

    /** Sets the push alias and tags (setAliasAndTags); there is no push service here, so it reports success at once. */
    public static void a(Context context, String alias, Set<String> tags, f callback) {
        if (callback != null) {
            callback.a(0, alias, tags);
        }
    }

    /** The push registration id (getRegistrationID): none without the push service. */
    public static String b(Context context) {
        return "";
    }
}
