package com.ZalteZa.model;

import android.app.Dialog;
import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

/**
 * Sends a model's requests to the shop server: the route each callback names ("c=..&m=..") goes
 * after the server address, which is the setting server_url (a system property of that name
 * overrides it).
 */
public class Query extends AQuery {

    private final String server;

    public Query(Context context) {
        super(context);
        // The address is read once here, so a later property change affects only queries made
        // after it.
        server = server(context);
    }

    private static String server(Context context) {
        int id = context.getResources().getIdentifier("server_url", "string", context.getPackageName());
        // A system property that is set wins over the string resource. If the resource is missing,
        // getString throws Resources.NotFoundException.
        return System.getProperty("server_url", context.getString(id));
    }

    /** The server's root (server_url up to its last "/"), which the relative picture paths follow. */
    public static String root(Context context) {
        String server = server(context);
        // Worked: "a/b/api.php" gives "a/b/". Without any "/" the result is empty.
        return server.substring(0, server.lastIndexOf('/') + 1);
    }

    /** Shows the dialog while the next request runs. */
    @Override
    public Query progress(Dialog dialog) {
        // Returns this Query so the call chains with send.
        super.progress(dialog);
        return this;
    }

    /** Sends the request to the route its callback names on the shop server. */
    public <K> Query send(AjaxCallback<K> callback) {
        // The callback's url must hold only the route, because the server address is put in front
        // of it here.
        callback.url(server + callback.getUrl());
        ajax(callback);
        return this;
    }

    public void log(String tag, String msg) {
        Logger.log(tag, msg);
    }
}
