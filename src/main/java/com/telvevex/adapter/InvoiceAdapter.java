/*
 * Lists invoice titles in a ListView, with a check icon on one row and, in delete mode, a delete
 * icon on each row. The checked row comes from the public selectedPosition once the caller sets
 * it. Until then it is the row whose invoice id equals the type given to the constructor. When
 * that type is -2, tapping the delete icon opens a confirmation dialog, and confirming passes the
 * invoice id to InvoiceListActivity.removeInvoice. Rows are recycled through an InvoiceViewHolder
 * stored as the row's tag.
 */
package com.telvevex.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevex.R;
import com.telvevex.activity.InvoiceListActivity;
import com.telvevex.object.Invoice;

import java.util.ArrayList;

public class InvoiceAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	private ArrayList<Invoice> invoices;

	/**
	 * -1 means no row has been picked by position yet. While it stays -1, the check mark follows
	 * invoiceType instead.
	 */
	public int selectedPosition = -1;// 选中的位置
	/**
	 * The type has two roles: it is matched against invoice ids to place the default check mark,
	 * and the value -2 switches on delete mode.
	 */
	private int invoiceType;

	private InvoiceListActivity invoiceActivity;

	/**
	 * Caches a row's three views so that recycled rows skip findViewById.
	 */
	class InvoiceViewHolder {
		private TextView titleText;
		private ImageView selectedIcon;
		private ImageView deleteIcon;
	}
	
	public InvoiceAdapter(Context context, ArrayList<Invoice> invoices, int type) {
		this.context = context;
		this.invoices = invoices;
		this.inflater = LayoutInflater.from(context);
		this.selectedPosition = -1;
		this.invoiceType = type;
	}
	
	/**
	 * Only this constructor stores the activity that the delete confirmation calls back into. The
	 * three-argument form leaves it null.
	 */
	public InvoiceAdapter(Context context, ArrayList<Invoice> invoices, int type, InvoiceListActivity activity) {
		this.context = context;
		this.invoices = invoices;
		this.inflater = LayoutInflater.from(context);
		this.selectedPosition = -1;
		this.invoiceType = type;
		this.invoiceActivity = activity;

	}

	@Override
	public int getCount() {
		return invoices.size();
	}

	@Override
	public Object getItem(int i) {
		return invoices.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row position doubles as the item id.
		return i;
	}

	@Override
	public View getView(final int position, View row, ViewGroup parent) {
		final InvoiceViewHolder viewHolder;
		// A new row is inflated only when the ListView offers none to recycle. Otherwise the
		// holder comes back from the tag set here.
		if (row == null) {
			viewHolder = new InvoiceViewHolder();
			row = LayoutInflater.from(context).inflate(R.layout.invoice_cell,
					null);
			viewHolder.titleText = (TextView) row
					.findViewById(R.id.invoice_text);
			viewHolder.selectedIcon = (ImageView) row
					.findViewById(R.id.invoice_select);
			viewHolder.deleteIcon = (ImageView) row.findViewById(R.id.invoice_cancel);
			row.setTag(viewHolder);
		} else {
			viewHolder = (InvoiceViewHolder) row.getTag();
		}
		
		viewHolder.titleText.setText(invoices.get(position).invoiceTitle);
		// Example: with selectedPosition 2, only row 2 shows the check, whatever the ids. With
		// selectedPosition -1 and invoiceType 5, the row whose invoice id is 5 shows it.
		if (selectedPosition != -1) {
			if (selectedPosition == position) {
				viewHolder.selectedIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selectedIcon.setVisibility(View.GONE);
			}
		} else {
			// With invoiceType -2 in delete mode, a row is checked here only if an invoice's id is
			// -2.
			if (invoices.get(position).id == invoiceType) {
				viewHolder.selectedIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selectedIcon.setVisibility(View.GONE);
			}
		}

		if (invoiceType == -2 ) {
			viewHolder.deleteIcon.setVisibility(View.VISIBLE);

			viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					//用一个对话框构建器创建一个对话框
					builder.setTitle("是否删除此发票");

					builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The position is fixed when the row is bound, and the invoice id is
							// looked up only when the user confirms.
							invoiceActivity.removeInvoice(invoices.get(position).id);
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(
							context.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					//创建对话框 Builds the Dialog
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			});
		}
		return row;
	}
}
