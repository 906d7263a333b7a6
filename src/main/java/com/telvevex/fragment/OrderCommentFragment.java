/*
 * Lists orders for the "5,6-comment_flag" filter in a pull-to-refresh XListView. onCreateView
 * creates the OrderManager once, registers this fragment and requests the first page, and
 * onRefresh and onLoadMore repeat that request or continue from the manager's current page.
 * OnMessageResponse handles only list replies. It stops the spinners, switches between the empty
 * view and the list, updates the adapter, and enables pull-up loading from the page's hasMore.
 */
package com.telvevex.fragment;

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
import com.telvevex.data.OrderManager;
import com.telvevex.object.PageInfo;

import org.json.JSONObject;

public class OrderCommentFragment extends BaseFragment implements View.OnClickListener, BusinessResponse, XListView.IXListViewListener {

	private View rootView;
	private LinearLayout backgroundLayout;
	private OrderManager orderManager;
	private OrderAdapter orderAdapter;
	private int page = 1;
	/**
	 * Holds the same string that the requests pass as a literal. List requests here send 0 as the
	 * second argument, where the other order tabs send -1.
	 */
	private final String commentFlag = "5,6-comment_flag";
	private View nullPagerView;
	private int tabIndex;
	private XListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backgroundLayout = (LinearLayout) this.getActivity().findViewById(R.id.order_goods_background_comment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.order_goods_common_comment_layout, null);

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
		orderManager.getOrderList("5,6-comment_flag", 0);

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

		// Only list replies are handled, since this tab sends no cancel, receipt or return
		// requests.
		if (url.endsWith("c=app_order&m=all_list")) {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime();
			// With zero orders the empty view is shown and the list is hidden; otherwise the
			// reverse.
			if (orderManager.orders.size() == 0) {
				nullPagerView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				nullPagerView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}

			refreshAdapter();

			// A hasMore of 0 turns pull-up loading off, and any other value turns it on again.
			PageInfo page = new PageInfo();
			page.parsePageInfo(rootJson.optJSONObject("content").optJSONObject("page"));
			if (page.hasMore == 0) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}
		}
	}

	@Override
	public void onRefresh(int id) {
		this.orderManager.getOrderList("5,6-comment_flag", 0);
	}

	@SuppressWarnings("static-access")
	@Override
	public void onLoadMore(int id) {
		// Continues from orderManager.pageInfo.curPage with the same filter and 0 argument as the
		// first request.
		this.orderManager.loadMoreOrders("5,6-comment_flag", 0, this.orderManager.pageInfo.curPage);
	}

	public void refreshAdapter() {

		// 构造Adapter
		if (this.orderAdapter == null) {
			// Built without the payments list, unlike the all-orders and obligation tabs.
			orderAdapter = new OrderAdapter(this.getActivity(), this.orderManager.orders, this, 1);
			listView.setAdapter(orderAdapter);
		} else {
			// Reassigned before notifying, so the adapter follows the manager's current list
			// object.
			orderAdapter.orders = this.orderManager.orders;
			orderAdapter.notifyDataSetChanged();
		}
	}

}
