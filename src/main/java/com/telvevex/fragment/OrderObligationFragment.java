/*
 * Lists orders with status "0" in a pull-to-refresh XListView and handles cancel replies for them.
 * onCreateView creates the OrderManager once, registers this fragment and requests the first page.
 * onRefresh re-requests the list, and onLoadMore continues from the manager's current page.
 * OnMessageResponse updates the spinners, the empty view, the adapter and the load-more switch on
 * a list reply. On a step_cancel_s reply it restarts OrderGoodsViewPagerActivity with 1 in
 * "current".
 */
package com.telvevex.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.telvevex.data.OrderManager;
import com.telvevex.object.PAYMENT;
import com.telvevex.object.PageInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrderObligationFragment extends BaseFragment implements View.OnClickListener, BusinessResponse,
		XListView.IXListViewListener {

	private View rootView;
	private LinearLayout backgroundLayout;
	private OrderManager orderManager;
	private OrderAdapter orderAdapter;
	private int page = 1;
	/**
	 * A fixed status sent, together with -1, on every list and load-more request of this tab.
	 */
	private final String status = "0";
	private View nullPagerView;
	private int tabIndex;
	private XListView listView;
	public ArrayList<PAYMENT> paymentList = new ArrayList<PAYMENT>();
	private int defaultTab = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Looked up in the host activity's views, not in this fragment's own layout.
		backgroundLayout = (LinearLayout) this.getActivity().findViewById(R.id.order_goods_comobliga_layout);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.order_goods_comobliga_layout, null);

		nullPagerView = rootView.findViewById(R.id.null_pager);
		listView = (XListView) rootView.findViewById(R.id.order_list);
		// A new list view gets its own adapter with the next list reply.
		orderAdapter = null;
		listView.setPullLoadEnable(true);
		listView.setRefreshTime();
		listView.setXListViewListener(this, 1);
		if (this.orderManager == null) {
			this.orderManager = new OrderManager(this.getActivity());
		}
		// Registered before the first request is made, so that the request's reply reaches this
		// fragment.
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
			// With zero orders the empty view replaces the list; otherwise the list is shown.
			if (orderManager.orders.size() == 0) {
				nullPagerView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				nullPagerView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}

			refreshAdapter();

			PageInfo page = new PageInfo();
			// A hasMore of 0 disables pull-up loading, and any other value re-enables it.
			page.parsePageInfo(rootJson.optJSONObject("content").optJSONObject("page"));
			if (page.hasMore == 0) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}
		} else if (url.endsWith("c=app_order&m=step_cancel_s")) {// 取消订单
			Intent intent = new Intent(this.getActivity(),
					OrderGoodsViewPagerActivity.class);
			Bundle bundle = new Bundle();
			// This tab reopens the pager with 1, where the all-orders tab uses 0 and the wait-ship
			// tab uses 2.
			bundle.putInt("current", 1);
			intent.putExtras(bundle);
			this.startActivity(intent);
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

	//取消订单
	public void cancelOrder(String orderId) {
		// The result arrives through OnMessageResponse as a step_cancel_s reply.
		this.orderManager.cancelOrder(orderId);
	}

	public void refreshAdapter() {

		// 构造Adapter
		if (this.orderAdapter == null) {
			// Passes the manager's payments along with the orders.
			orderAdapter = new OrderAdapter(this.getActivity(), this.orderManager.orders,
					this.orderManager.payments, this, 1);
			listView.setAdapter(orderAdapter);
		} else {
			// Reassigned before notifying, so the adapter shows the manager's current list object.
			orderAdapter.orders = this.orderManager.orders;
			orderAdapter.notifyDataSetChanged();
		}
	}
	
}
