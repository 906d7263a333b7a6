// Stand-in for the JPush SDK's JPushInterface (shrunk constant names): the broadcast actions and extras the push receiver reads.
package cn.jpush.android.api;

public class JPushInterface {

    /** ACTION_NOTIFICATION_OPENED: the user opened a push notification. */
    public static final String g = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    /** ACTION_MESSAGE_RECEIVED: a custom push message arrived. */
    public static final String e_2 = "cn.jpush.android.intent.MESSAGE_RECEIVED";

    /** EXTRA_TITLE: the push's title. */
    public static final String t = "cn.jpush.android.TITLE";

    /** EXTRA_EXTRA: the push's extra fields, a JSON text. */
    public static final String w = "cn.jpush.android.EXTRA";
}
