/*
 * Shows the signed-in user's shopping cart, its total and a checkout button, and keeps them in
 * step with CartModel. onCreateView requests the cart only when the "userInfo" preferences hold a
 * non-empty uid. The list reply goes through refreshCartList, which picks the empty or the filled
 * layout, totals the selected goods and binds CartAdapter. Messages carrying CartAdapter's codes
 * reach handler, which deletes goods, changes a count or only recomputes the total. Delete and
 * count-change replies reload the whole cart, so the screen is redrawn from a fresh list after
 * each edit. Tapping the balance area checks stock and opens checkout for request 117.
 */
package com.telvevex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZalteZa.model.ReplyListener;
import com.ZalteZa.fragment.BaseFragment;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListViewCart;
import com.telvevex.R;
import com.telvevex.adapter.CartAdapter;
import com.telvevex.activity.CheckOutActivity;
import com.telvevex.activity.NewAddressActivity;
import com.telvevex.data.AddressManager;
import com.telvevex.data.CartModel;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class ShoppingCartFragment extends BaseFragment implements
		ReplyListener, XListViewCart.IXListViewListener {
	private XListViewCart cartList;
	private View rootView;
	private ImageView backButton;
	private FrameLayout nullLayout;
	private LinearLayout notEmptyLayout;
	private LinearLayout bottomLayout;
	private CartAdapter cartAdapter;
	private TextView totalText;
	private FrameLayout balanceLayout;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private CartModel cartModel;
	private AddressManager addressManager;
	public Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.shopping_cart, null);
		preferences = getActivity().getSharedPreferences("userInfo",
				Activity.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		nullLayout = (FrameLayout) rootView.findViewById(R.id.shop_car_null);
		notEmptyLayout = (LinearLayout) rootView
				.findViewById(R.id.shop_car_isnot);
		cartList = (XListViewCart) rootView.findViewById(R.id.shop_car_list);
		// Only pull-to-refresh is used; load-more stays off and onLoadMore is empty.
		cartList.setPullLoadEnable(false);
		cartList.setRefreshTime();
		cartList.setXListViewListener(this, 1);
		totalText = (TextView) rootView.findViewById(R.id.shop_car_footer_total);
		balanceLayout = (FrameLayout) rootView
				.findViewById(R.id.shop_car_footer_balance);
		bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottom_layout);

		balanceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// goodsIds and goodsNumbers are parallel lists: index i of one belongs with index
				// i of the other, and they go to checkout as "list1" and "list2".
				ArrayList<String> goodsIds = new ArrayList<String>();
				ArrayList<String> goodsNumbers = new ArrayList<String>();
				for (int i = 0; i < cartModel.cartGoods.size(); i++) {
					// Entries whose extraCount is 1 are left out, the same goods that
					// updateTotalPrice skips.
					if (cartModel.cartGoods.get(i).extraCount != 1) {
						goodsIds.add(cartModel.cartGoods.get(i).goodsId);
						goodsNumbers.add(cartModel.cartGoods.get(i).goodsNumber);
						// A count above prdNumber shows a toast naming the goods and returns at
						// once, so checkout opens only when every collected item is within
						// prdNumber; for example, goodsNumber "6" with prdNumber 5 stops here.
						if (Integer.valueOf(cartModel.cartGoods.get(i).goodsNumber) > cartModel.cartGoods
								.get(i).prdNumber) {
							com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(
									getActivity(),
									cartModel.cartGoods.get(i).goodsName
											+ " 库存不足");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							return;
						}
					}
				}
				// If every entry was skipped, a toast appears instead of checkout.
				if (goodsIds.size() == 0) {
					com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(
							getActivity(), "没有选中商品");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Intent intent = new Intent(getActivity(),
							CheckOutActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("list1", goodsIds);
					bundle.putStringArrayList("list2", goodsNumbers);
					intent.putExtras(bundle);
					// Request code 117 is what onActivityResult checks to know that checkout has
					// returned.
					startActivityForResult(intent, 117);
				}
			}

		});

		// The model and its listener registration survive view recreation, because only the first
		// onCreateView creates them.
		if (cartModel == null) {
			cartModel = new CartModel(getActivity());
			cartModel.addResponseListener(this);
		}

		// Without a uid, no request is sent and the empty layout shows straight away.
		if (preferences.getString("uid", "").equals("")) {
			nullLayout.setVisibility(View.VISIBLE);
			notEmptyLayout.setVisibility(View.GONE);
		} else {
			cartModel.getCartGoodsList();
		}

		// A new handler is made on every view creation, and refreshCartList hands the current one
		// to the adapter.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Removal passes arg1 to deleteGoods, and a count change passes arg1 and arg2 to
				// changeGoodsNumber. A checked toggle only recomputes the total locally, with no
				// request.
				if (msg.what == CartAdapter.messageRemove) {
					cartModel.deleteGoods(msg.arg1);
				}
				if (msg.what == CartAdapter.messageQuantity) {
					cartModel.changeGoodsNumber(msg.arg1, msg.arg2);
				}
				if (msg.what == CartAdapter.messageChecked) {
					updateTotalPrice();
				}
			}

		};

		backButton = (ImageView) rootView.findViewById(R.id.top_view_back);
		backButton.setVisibility(View.INVISIBLE);

		return rootView;
	}

	// Reloads the cart goods list
	@Override
	protected void b() {
		cartModel.getCartGoodsList();
	}

	@SuppressLint("NewApi")
	@Override
	public void onReply(String url, JSONObject rootData, AjaxStatus response) {
		// The list reply stops the pull indicator and redraws. The edit replies below call
		// reloadCart instead, and its request comes back here.
		if (url.endsWith("c=app_cart&m=get_cart_goods_list")) {
			cartList.stopRefresh();
			cartList.setRefreshTime();
			refreshCartList();
		} else if (url.endsWith("c=app_cart&m=delete_goods")) {
			reloadCart();
		} else if ((url.endsWith("/cart/update"))) {
			reloadCart();
		} else if (url.endsWith("c=app_user&m=get_all_user_addr")) {
			// With no saved address the user is sent to create one; otherwise checkout opens for
			// request 117, as it does from the balance button, and both use the same slide
			// animation.
			if (addressManager.addressList.size() == 0) {
				startActivity(new Intent(getActivity(),
						NewAddressActivity.class));
				getActivity().overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				startActivityForResult(new Intent(getActivity(),
						CheckOutActivity.class), 117);
				getActivity().overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		} else if ((url.endsWith("c=app_cart&m=chenge_goods_number"))) {
			reloadCart();
		}
	}

	/**
	 * Sums selected goods only. With specs, the last tier whose minNum..maxNum range holds
	 * count sets the unit price, e.g. count 5, tier 1..9 at 2.5 gives 12.5; a count that fits no
	 * tier adds 0.
	 */
	public void updateTotalPrice() {
		float value = 0;
		for (int i = 0; i < cartModel.cartGoods.size(); i++) {
			if (cartModel.cartGoods.get(i).extraCount != 1) {
				if (cartModel.cartGoods.get(i).wholesaleList.size() != 0) {
					float price = 0;
					// Overlapping tiers resolve to the later match: with tiers 1..9 at 2.5 and
					// 5..20 at 2.0, a count of 5 gives 10.0, not 12.5.
					for (int j = 0; j < cartModel.cartGoods.get(i).wholesaleList.size(); j++) {
						if (cartModel.cartGoods.get(i).wholesaleList.get(j).minNum <= Integer
								.valueOf(cartModel.cartGoods.get(i).goodsNumber)
								&& Integer
										.valueOf(cartModel.cartGoods.get(i).goodsNumber) <= cartModel.cartGoods
										.get(i).wholesaleList.get(j).maxNum) {
							price = Float
									.valueOf(cartModel.cartGoods.get(i).wholesaleList
											.get(j).salePrice)
									* Integer
											.valueOf(cartModel.cartGoods.get(i).goodsNumber);
						}
					}
					value = value + price;
				} else {
					// Without tiers, the price is goodsPrice times the count; for example, "3.5"
					// times 2 adds 7.0.
					float price = Float.valueOf(cartModel.cartGoods.get(i).goodsPrice);
					value = value
							+ price
							* Integer.valueOf(cartModel.cartGoods.get(i).goodsNumber);
				}
			}
		}
		DecimalFormat df = new DecimalFormat("0.00");// 格式化小数，不足的补0
		String totalPrice = df.format(value);// 返回的是String类型
		totalText.setText(totalPrice + "元");
	}

	@SuppressLint("NewApi")
	public void refreshCartList() {
		// An empty cart hides both the list area and bottomLayout.
		if (cartModel.cartGoods.size() == 0) {
			nullLayout.setVisibility(View.VISIBLE);
			notEmptyLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
			updateTotalPrice();
			notEmptyLayout.setVisibility(View.VISIBLE);
			nullLayout.setVisibility(View.GONE);
			// The adapter is made once with cartModel.cartGoods; later refreshes rebind and notify
			// that same adapter.
			if (cartAdapter == null) {
				cartAdapter = new CartAdapter(getActivity(),
						cartModel.cartGoods);
			}
			cartList.setAdapter(cartAdapter);
			cartAdapter.notifyDataSetChanged();
			// Reassigned on each refresh because onCreateView replaces handler, and the adapter
			// must post to the current one.
			cartAdapter.handler = handler;
		}
	}

	public void reloadCart() {
		// cartGoods is emptied before the request, so the model holds no goods until the reply
		// arrives.
		cartModel.cartGoods.clear();
		cartModel.getCartGoodsList();
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 17 from the checkout request reloads the cart; other results leave it
		// as it was.
		if (requestCode == 117 && resultCode == 17) {
			cartModel.getCartGoodsList();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRefresh(int id) {
		// Pull-to-refresh requests the list again, and onReply stops the indicator when the reply
		// arrives.
		cartModel.getCartGoodsList();
	}

	@Override
	public void onLoadMore(int id) {
	}
}
