/*
 * Shows the goods of a return. Each row shows the picture, name, price, count and spec of the
 * OrderGoods at that position. When selectable is 1, the row's checkbox writes the choice back
 * into that OrderGoods' checked field. It then calls recalculateRefund on the activity, which must
 * therefore be a ReturnActivity. The OrderGoods objects are the caller's own, so the screen reads
 * the choices straight from its list.
 */
package com.telvevex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevex.BuyerApp;
import com.telvevex.R;
import com.telvevex.activity.ReturnActivity;
import com.telvevex.object.OrderGoods;

import java.util.ArrayList;

/**
 * Goods of a return. With selectable 1 each row has a checkbox that picks the goods for the return
 * and has the return screen recalculate the refund; with selectable 0 the rows are only shown.
 */
public class ReturnGoodsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Cast to ReturnActivity when a box changes, so with selectable 1 it must be that screen.
	 */
	private Activity activity;
	private ArrayList<OrderGoods> goods;
	private int selectable;
	/**
	 * One shared loader instance from the library, used for every row's picture.
	 */
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	public ReturnGoodsAdapter(Context context, Activity activity, ArrayList<OrderGoods> goods, int selectable) {
		this.context = context;
		this.activity = activity;
		this.goods = goods;
		this.selectable = selectable;
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int i) {
		return goods.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		// Each call inflates a new row instead of reusing view, so no listener from an earlier
		// position stays attached to a reused checkbox.
		view = LayoutInflater.from(context).inflate(R.layout.return_goods_cell, null);
		ImageView image = (ImageView) view.findViewById(R.id.goods_image);
		TextView nameText = (TextView) view.findViewById(R.id.goods_name);
		TextView priceText = (TextView) view.findViewById(R.id.goods_price);
		TextView numText = (TextView) view.findViewById(R.id.goods_num);
		TextView specText = (TextView) view.findViewById(R.id.goods_spec);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.goods_check);
		final OrderGoods item = goods.get(position);
		// The picture URL is the root from Query.root followed by the goods' relative imgUrl.
		imageLoader.displayImage(com.ZalteZa.model.Query.root(context) + item.imgUrl, image, BuyerApp.displayOptions);
		nameText.setText(item.goodsName);
		priceText.setText("￥ " + item.goodsPrice);
		numText.setText("x " + item.goodsNumber);
		specText.setText(item.prdDesc);
		if (selectable == 1) {
			checkBox.setVisibility(View.VISIBLE);
			// The box is set before its listener is attached, so restoring the state doesn't
			// trigger a refund recalculation. Only checked 1 shows as ticked.
			checkBox.setChecked(item.checked == 1);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The choice is written to the shared OrderGoods first, so the recalculation
					// already sees it.
					item.checked = isChecked ? 1 : 0;
					((ReturnActivity) activity).recalculateRefund();
				}
			});
		} else {
			checkBox.setVisibility(View.GONE);
		}
		return view;
	}
}
