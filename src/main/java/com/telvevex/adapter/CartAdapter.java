/*
 * Renders shopping cart rows and turns the user's actions on them into messages for the public
 * handler, whose handleMessage is called directly. Each row shows a line price taken from the
 * matching wholesale tier or from the unit price. It also lets the user open an inline quantity
 * editor, and offers a checkbox and a remove button behind a confirmation dialog. The message
 * codes are messageChecked, messageQuantity (arg1 recId, arg2 new count) and messageRemove (arg1
 * recId). The handler must be set before any of these controls is used.
 */
package com.telvevex.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZalteZa.Utils.AnimationUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvevex.BuyerApp;
import com.telvevex.R;
import com.telvevex.object.OrderGoods;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;
	public List<OrderGoods> items;
	/**
	 * Grows by goodsPrice × goodsNumber on every getView call; nothing in this class resets it.
	 */
	public float total = 0;

	/**
	 * Scratch value shared by the minus and plus buttons of every row. Each click reads it afresh
	 * from its own row's field, so nothing carries over between clicks.
	 */
	private int quantity;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private com.ZalteZa.view.ConfirmDialog dialog;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;

	public Handler handler;

	public static int messageRemove = 0x1;
	public static int messageQuantity = 0x2;
	public static int messageChecked = 0x3;
	/**
	 * Static and shared by every CartAdapter; each rendered position has its entry set to false at
	 * line render time.
	 */
	public static Map<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();

	public CartAdapter(Context context, List<OrderGoods> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public int getItemViewType(int position) {
		// Every position is its own view type, paired with getViewTypeCount returning
		// items.size(), or 1 for an empty list. A recycled row is only handed back to the same position: 3 items give
		// types 0..2.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {

		CartViewHolder holder = null;
		final Resources resources = context.getResources();
		quantity = 0;
		if (convertView == null) {
			holder = new CartViewHolder();
			convertView = inflater.inflate(R.layout.shopping_cart_cell, null);
			holder.totalPrice = (TextView) convertView.findViewById(R.id.shop_car_item_total);
			holder.changeButton = (Button) convertView.findViewById(R.id.shop_car_item_change);

			holder.normalLayout = (FrameLayout) convertView.findViewById(R.id.shop_car_item_view);
			holder.editLayout = (LinearLayout) convertView.findViewById(R.id.shop_car_item_view1);
			holder.editNumLayout = (FrameLayout) convertView.findViewById(R.id.shop_car_item_view2);

			holder.image = (ImageView) convertView.findViewById(R.id.shop_car_item_image);
			holder.nameText = (TextView) convertView.findViewById(R.id.shop_car_item_text);
			holder.propertyText = (TextView) convertView.findViewById(R.id.shop_car_item_property);

			holder.minButton = (ImageView) convertView.findViewById(R.id.shop_car_item_min);
			holder.quantityEdit = (EditText) convertView.findViewById(R.id.shop_car_item_editNum);
			holder.plusButton = (ImageView) convertView.findViewById(R.id.shop_car_item_sum);

			holder.removeButton = (Button) convertView.findViewById(R.id.shop_car_item_remove);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_car);
			convertView.setTag(holder);
		} else {
			holder = (CartViewHolder) convertView.getTag();
		}
		final OrderGoods item = items.get(position);
		checkedMap.put(position, false);
		preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		// With an image URL, the full address is Query.root(context) followed by imgUrl; without
		// one the image view is left as it is.
		if (item.imgUrl != null) {
			imageLoader.displayImage(com.ZalteZa.model.Query.root(context) + item.imgUrl, holder.image, BuyerApp.exactlyScaleOptions);
		}
		DecimalFormat df = new DecimalFormat("0.00");
		String price = "";
		// Without tiers the line price is unit price × count; for example "12.5" × "3" gives
		// 37.50. With tiers, the tier whose minNum..maxNum range holds the count sets the price,
		// and a later match overwrites an earlier one. Tiers 1–9 at 10 and 10–99 at 8 with count
		// 12 give 96.00. If no tier matches, price stays empty and the row shows only 元.
		if (item.wholesaleList.size() == 0) {
			price = df.format(Float.valueOf(item.goodsPrice) * Integer.valueOf(item.goodsNumber));
		} else {
			for (int i = 0; i < item.wholesaleList.size(); i++) {
				if (item.wholesaleList.get(i).minNum <= Integer.valueOf(item.goodsNumber)
						&& Integer.valueOf(item.goodsNumber) <= item.wholesaleList.get(i).maxNum) {
					price = df.format(Float.valueOf(item.wholesaleList.get(i).salePrice)
							* Integer.valueOf(item.goodsNumber));
				}
			}
		}

		holder.totalPrice.setText(price + "元");
		holder.nameText.setText(item.goodsName);
		StringBuffer str = new StringBuffer();
		// goodsSpecs must be non-null. An empty one drops the specs and the separator, leaving
		// just the amount label and count.
		if (!(item.goodsSpecs.equals(""))) {
			holder.propertyText.setText(str.append(item.goodsSpecs).append(" | ").append(resources.getString(R.string.amount))
					.append(item.goodsNumber).toString());
		} else {
			holder.propertyText.setText(str.append(resources.getString(R.string.amount)).append(item.goodsNumber)
					.toString());
		}
		// Uses goodsPrice even when a wholesale tier priced the row differently above.
		total += Float.valueOf(item.goodsPrice) * Integer.valueOf(item.goodsNumber);
		holder.quantityEdit.setText("" + item.goodsNumber);
		// Final copy so the listeners below can reach this row's views.
		final CartViewHolder holder2 = holder;
		//选择某一商品进行结算
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the box stores 0 in extraCount and unchecking stores 1; the handler
				// then gets messageChecked with no arguments.
				if (isChecked) {
					item.extraCount = 0;
				} else {
					item.extraCount = 1;
				}
				Message m = new Message();
				m.what = messageChecked;
				handler.handleMessage(m);
			}
		});
		//点击修改商品数量按钮
		holder.changeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The empty check runs in both states, so an empty field also blocks opening the
				// editor.
				if (holder2.quantityEdit.getText().toString().isEmpty()) {
					com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(context, "数量不能为空");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					int num = Integer.valueOf(holder2.quantityEdit.getText().toString());
					// A hidden editor means this click opens it and relabels the button; otherwise
					// the click confirms the typed amount.
					if (holder2.editNumLayout.getVisibility() == View.GONE) {
						AnimationUtil.animateOut(holder2.editLayout, holder2.normalLayout);
						AnimationUtil.animateIn(holder2.editNumLayout, holder2.normalLayout);
						holder2.editNumLayout.setVisibility(View.VISIBLE);
						holder2.changeButton.setText(resources.getString(R.string.collect_done));
					} else {
						int amount = Integer.valueOf(holder2.quantityEdit.getText().toString());
						int limit = item.limitBuyNum;
						int prdNumber = item.prdNumber;
						// The amount must lie within limitBuyNum..prdNumber inclusive. With limit
						// 2 and stock 5, typing 6 shows the stock toast and the editor stays open.
						if (amount < limit) {
							com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(context, "限制最低购买数量为：" + limit);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else if (amount > prdNumber) {
							com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(context, "该商品只剩下" + prdNumber + "件啦");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							AnimationUtil.animateBackIn(holder2.editLayout);
							AnimationUtil.animateBackOut(holder2.editNumLayout);
							holder2.editNumLayout.setVisibility(View.GONE);
							holder2.changeButton.setText(resources.getString(R.string.modify));
							// Nothing is stored or sent when the count is unchanged. With tiers
							// the shown line price is recomputed here; without tiers the label
							// keeps its previous value.
							if (!item.goodsNumber.equals(holder2.quantityEdit.getText().toString())) {
								if (item.wholesaleList.size() != 0) {
									String price = "";
									DecimalFormat df = new DecimalFormat("0.00");
									for (int i = 0; i < item.wholesaleList.size(); i++) {
										if (item.wholesaleList.get(i).minNum <= amount
												&& amount <= item.wholesaleList.get(i).maxNum) {
											price = df.format(Float.valueOf(item.wholesaleList.get(i).salePrice)
													* amount);
										}
									}
									holder2.totalPrice.setText(price + "元");
								}
								// goodsNumber is updated before the message is built, so arg2
								// carries the new count.
								item.goodsNumber = holder2.quantityEdit.getText().toString();
								Message m = new Message();
								m.what = messageQuantity;
								m.arg1 = Integer.valueOf(item.recId);
								m.arg2 = Integer.valueOf(item.goodsNumber);
								handler.handleMessage(m);
							}
						}
					}
				}
			}
		});
		//修改商品数量：减
		holder.minButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// An emptied field counts as 0.
				quantity = holder2.quantityEdit.getText().length() == 0 ? 0 : Integer.valueOf(holder2.quantityEdit.getText().toString());
				// Stops at 1, so a value of 0 or 1 is left untouched.
				if (quantity > 1) {
					quantity--;
					holder2.quantityEdit.setText("" + quantity);
				}
			}
		});
		//修改商品数量：加
		holder.plusButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// An emptied field counts as 0.
				quantity = holder2.quantityEdit.getText().length() == 0 ? 0 : Integer.valueOf(holder2.quantityEdit.getText().toString());
				// No upper bound here: the stock limit is checked only when the change button
				// confirms. Both buttons only edit the field, and the item itself changes on
				// confirmation.
				quantity++;
				holder2.quantityEdit.setText("" + quantity);
			}
		});
		//删除商品操作
		holder.removeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog = new com.ZalteZa.view.ConfirmDialog(context, resources.getString(R.string.shopcaritem_remove), resources
						.getString(R.string.delete_confirm));
				dialog.a();
				// The d listener calls b and then sends messageRemove with recId, while the e
				// listener only calls b.
				dialog.d.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						dialog.b();
						Message m = new Message();
						m.what = messageRemove;
						m.arg1 = Integer.valueOf(item.recId);
						handler.handleMessage(m);
					}
				});
				dialog.e.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.b();
					}
				});

			}
		});
		return convertView;
	}

	public int getViewTypeCount() {
		// A list view needs at least one view type, so an empty or null list reports 1.
		return (items != null && items.size() > 0) ? items.size() : 1;
	}

	class CartViewHolder {
		private LinearLayout editLayout;
		private FrameLayout normalLayout;
		private TextView totalPrice;
		private TextView nameText;
		private ImageView image;
		private TextView propertyText;
		private ImageView minButton;
		private ImageView plusButton;
		private EditText quantityEdit;
		private CheckBox checkBox;
		private Button changeButton;
		private Button removeButton;
		private FrameLayout editNumLayout;
	}

}
