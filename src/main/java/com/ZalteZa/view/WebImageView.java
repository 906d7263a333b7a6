package com.ZalteZa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that network images are loaded into.
 */
public class WebImageView extends ImageView {

    /**
     * Only the layout constructor exists, so this view is made from XML.
     */
    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
