/*
 * Wraps a short-duration Toast so that its gravity can be set before it is shown.
 */
package com.ZalteZa.view;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast that the caller places (usually centred) and shows.
 */
public class ToastView {

    private final Toast toast;

    public ToastView(Context context, String text) {
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Looks up the string resource and delegates to the text constructor.
     */
    public ToastView(Context context, int resId) {
        this(context, context.getString(resId));
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    public void show() {
        toast.show();
    }
}
