package com.ZalteZa.Utils;

/**
 * The item at the top of the wheel of DoubleCircleLayout changed to pos.
 */
public interface OnChangeListener {

	/**
	 * Never called with -1, and only when the index differs from the last one reported.
	 */
	void a(int pos);
}
