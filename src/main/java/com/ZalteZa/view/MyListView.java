/*
 * An XListView whose fading edge length is set to zero, so scrolling shows no edge fade.
 */
package com.ZalteZa.view;

import android.content.Context;
import android.util.AttributeSet;

import com.external.maxwin.view.XListView;

public class MyListView extends XListView
{

	public MyListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setFadingEdgeLength(0);
	}

}
