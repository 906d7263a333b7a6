package com.ZalteZa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the list adapters: a() makes a row's view, a(View) its holder (kept as the view's tag),
 * and a(position, view, parent, holder) fills it.
 */
public abstract class BaseListAdapter extends BaseAdapter {

	protected LayoutInflater d;
	/**
	 * The rows' data, indexed by position in the subclasses.
	 */
	public ArrayList c;

	public BaseListAdapter(Context context, ArrayList list) {
		d = LayoutInflater.from(context);
		c = list;
	}

	public abstract View a();

	protected abstract ViewHolder a(View view);

	protected abstract View a(int position, View view, ViewGroup parent, ViewHolder holder);

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A new row builds its holder once. A recycled row gets its holder back from its tag.
		if (view == null) {
			view = a();
			holder = a(view);
			// A null holder is not stored, so a recycled row then hands null to the fill method.
			if (holder != null) {
				view.setTag(holder);
			}
		} else {
			holder = (ViewHolder) view.getTag();
		}
		a(position, view, parent, holder);
		return view;
	}

	/** A row's looked-up views. */
	public class ViewHolder {
	}
}
