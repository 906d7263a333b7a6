package com.external.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the bundled cart list (no registry serves it): the pull-to-refresh list XListView,
 * with the same listener (XListViewCart.IXListViewListener, inherited) and spinner calls.
 */
public class XListViewCart extends XListView {

    public XListViewCart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
