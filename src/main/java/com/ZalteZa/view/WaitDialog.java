package com.ZalteZa.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The "hold on" wait dialog shown while a request runs; the request shows and dismisses it.
 */
public class WaitDialog {

    public Dialog dialog;

    public WaitDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        // Back does not close it, so the request has to dismiss it.
        dialog.setCancelable(false);
        this.dialog = dialog;
    }
}
