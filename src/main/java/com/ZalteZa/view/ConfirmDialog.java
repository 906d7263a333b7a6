/*
 * Builds a plain dialog in code, with the message above an OK button and a cancel button. The
 * caller sets click listeners on d and e and shows or closes the dialog with a() and b().
 */
package com.ZalteZa.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A confirm dialog with a title, a message and two buttons: d (OK) and e (cancel), whose clicks
 * the caller sets.
 */
public class ConfirmDialog {

    private final Dialog dialog;
    public View d;
    public View e;

    public ConfirmDialog(Context context, String title, String msg) {
        dialog = new Dialog(context);
        dialog.setTitle(title);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        TextView message = new TextView(context);
        message.setText(msg);
        layout.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        Button ok = new Button(context);
        ok.setText("确定");
        Button cancel = new Button(context);
        cancel.setText("取消");
        buttons.addView(ok);
        buttons.addView(cancel);
        layout.addView(buttons);
        dialog.setContentView(layout);
        // The buttons have no listeners of their own, so a click closes the dialog only if the
        // caller's listener calls b().
        d = ok;
        e = cancel;
    }

    public void a() {
        dialog.show();
    }

    public void b() {
        dialog.dismiss();
    }
}
