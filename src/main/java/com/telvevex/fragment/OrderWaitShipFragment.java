/*
 * Lists orders with status "3" in a pull-to-refresh XListView and handles cancel and return
 * replies. onAttach hands the public handler field to the host OrderGoodsViewPagerActivity.
 * onCreateView creates the OrderManager once, registers this fragment and requests the first page.
 * onRefresh re-requests the list, and onLoadMore continues from the manager's current page.
 * OnMessageResponse updates the list state on a list reply. A step_cancel_s reply restarts the
 * pager activity with 2 in "current", and a return_order reply opens ReturnActivity or
 * ReturnStepTwoActivity depending on its step.
 */
package com.telvevex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.fragment.BaseFragment;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.telvevex.R;
import com.telvevex.adapter.OrderAdapter;
import com.telvevex.activity.OrderGoodsViewPagerActivity;
import com.telvevex.activity.ReturnActivity;
import com.telvevex.activity.ReturnStepTwoActivity;
import com.telvevex.data.OrderManager;
import com.telvevex.object.PageInfo;

import org.json.JSONObject;

public class OrderWaitShipFragment extends BaseFragment implements View.OnClickListener, BusinessResponse, XListView.IXListViewListener {

	public Handler handler;
	private View rootView;
	private LinearLayout backgroundLayout;
	private OrderManager orderManager;
	private OrderAdapter orderAdapter;
	private int page = 1;
	/**
	 * A fixed status sent, together with -1, on every list and load-more request of this tab.
	 */
	private final String status = "3";
	private View nullPagerView;
	private int tabIndex;
	private XListView listView;
	private String orderSN;

	/**
	 * The cast requires the host to be an OrderGoodsViewPagerActivity; any other activity throws
	 * ClassCastException. The handler is passed as it stands at attach time.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		((OrderGoodsViewPagerActivity) activity).setHandler(handler);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Looked up in the host activity's views, not in this fragment's own layout.
		backgroundLayout = (LinearLayout) this.getActivity().findViewById(R.id.order_goods_background_wait_ship);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.order_goods_wait_ship_layout, null);

		nullPagerView = rootView.findViewById(R.id.null_pager);
		listView = (XListView) rootView.findViewById(R.id.order_list);
		// A new list view gets its own adapter with the next list reply.
		orderAdapter = null;
		listView.setPullLoadEnable(true);//设置pull
		listView.setRefreshTime();
		// onRefresh and onLoadMore here ignore their id argument, so the value 1 does not affect
		// which request runs.
		listView.setXListViewListener(this, 1);
		if (this.orderManager == null) {
			this.orderManager = new OrderManager(this.getActivity());
		}
		//设置数据回调
		orderManager.addResponseListener(this);
		// 请求数据
		orderManager.getOrderList(status, -1);

		return rootView;
	}

	@Override
	public void onClick(View v) {

	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	@Override
	public void OnMessageResponse(String url, JSONObject rootJson, AjaxStatus response) {
		
		if (url.endsWith("c=app_order&m=all_list")) {

			// Both spinners are stopped because one list reply answers a refresh, a load-more or
			// the initial request.
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime();
			if (orderManager.orders.size() == 0) {
				nullPagerView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				nullPagerView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}

			refreshAdapter();

			// A hasMore of 0 disables pull-up loading, and any other value re-enables it.
			PageInfo page = new PageInfo();
			page.parsePageInfo(rootJson.optJSONObject("content").optJSONObject("page"));
			if (page.hasMore == 0) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}
		} else if (url.endsWith("c=app_order&m=step_cancel_s")) {
			Intent intent = new Intent(this.getActivity(), OrderGoodsViewPagerActivity.class);
			Bundle bundle = new Bundle();
			// A cancel reply reopens the pager with 2, where the obligation tab uses 1 for the
			// same reply.
			bundle.putInt("current", 2);
			intent.putExtras(bundle);
			this.startActivity(intent);
		} else if(url.endsWith("c=app_order&m=return_order")){
			JSONObject contentObject = rootJson.optJSONObject("content");
			// Step "1" opens ReturnActivity and step "2" opens ReturnStepTwoActivity. Any other
			// step opens nothing.
			String step = contentObject.optString("step");
			// The reply is for the order its "order" entry names.
			orderSN = contentObject.optJSONArray("order").optJSONObject(0).optString("order_sn");
			if (step.equals("1")) {
				Intent intent = new Intent(this.getActivity(), ReturnActivity.class);
				intent.putExtra("orderSN", orderSN);
				this.startActivity(intent);
			} else if (step.equals("2")){
				Intent intent = new Intent(this.getActivity(), ReturnStepTwoActivity.class);
				intent.putExtra("orderSN", orderSN);
				this.startActivity(intent);
			}
		}
	}

	@Override
	public void onRefresh(int id) {
		this.orderManager.getOrderList(status, -1);
	}

	@Override
	public void onLoadMore(int id) {
		// Continues from the page held in orderManager.pageInfo.
		this.orderManager.loadMoreOrders(status, -1, this.orderManager.pageInfo.curPage);
	}

	/**
	 * The result arrives through OnMessageResponse as a step_cancel_s reply.
	 */
	public void cancelOrder(String orderId) {
         this.orderManager.cancelOrder(orderId);
	}

	public void refreshAdapter() {

		// 构造Adapter
		if (this.orderAdapter == null) {
			// Built without the payments list.
			orderAdapter = new OrderAdapter(this.getActivity(), this.orderManager.orders, this, 1);
			listView.setAdapter(orderAdapter);
		} else {
			// Reassigned before notifying, so the adapter shows the manager's current list object.
			orderAdapter.orders = this.orderManager.orders;
			orderAdapter.notifyDataSetChanged();
		}
	}
	
}
