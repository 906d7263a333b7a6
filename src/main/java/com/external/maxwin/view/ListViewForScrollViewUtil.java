/*
 * ListView that measures to the full height of its rows instead of one scrolled window, so it can
 * sit inside another scrolling container.
 */
package com.external.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewForScrollViewUtil extends ListView {

	public ListViewForScrollViewUtil(Context context) {
		super(context);
	}

	public ListViewForScrollViewUtil(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewForScrollViewUtil(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec's 30-bit size field can hold;
		// with AT_MOST the list measures and sums every row's height.
		int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);

		super.onMeasure(widthMeasureSpec, heightSpec);
	}
}
