/*
 * Builds one row per PAYMENT from the caller's list, showing its pay_name. Positions match that
 * list, so the screen can look a tapped row up in the same list.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvevex.R;
import com.telvevex.object.PAYMENT;

import java.util.ArrayList;

/**
 * Payment methods of an order: one row per method, showing its name. The screen handles the clicks.
 */
public class PaymentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<PAYMENT> payments;

	public PaymentAdapter(Context context, ArrayList<PAYMENT> payments) {
		this.payments = payments;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return payments.size();
	}

	@Override
	public Object getItem(int position) {
		return payments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused. The name view is still looked up on each call, since no holder
		// is kept.
		if (view == null) {
			view = inflater.inflate(R.layout.payment_cell, null);
		}
		((TextView) view.findViewById(R.id.payment_name)).setText(payments.get(position).pay_name);
		return view;
	}
}
