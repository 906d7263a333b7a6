package com.ZalteZa.view;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast that the caller places (usually centred) and shows.
 */
public class c {

    private final Toast toast;

    public c(Context context, String text) {
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    public c(Context context, int resId) {
        this(context, context.getString(resId));
    }

    public void a(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    public void a() {
        toast.show();
    }
}
