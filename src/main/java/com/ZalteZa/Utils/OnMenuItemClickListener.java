package com.ZalteZa.Utils;

import android.view.View;

/**
 * Taps on the wheel of DoubleCircleLayout: a(view, pos) an item of the ring, b(view, pos) the
 * item at the top of the ring, the current one.
 */
public interface OnMenuItemClickListener {

	/**
	 * pos is the index in the list given to setHttpMenuItemIconsAndTexts.
	 */
	void a(View view, int pos);

	void b(View view, int pos);
}
