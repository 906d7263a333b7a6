/*
 * Shows a pull-to-refresh, paged list of orders filtered by statusFilter, and sends the user on to
 * the next screen when an order action replies. Each onCreateView builds a fresh list view and
 * asks OrderManager for the list; onRefresh and onLoadMore ask again when the user pulls. Every
 * reply arrives in onReply and is chosen by how its URL ends. A list reply updates the indicators,
 * the empty view, the adapter and whether more pages can load, while cancel, receive and return
 * replies start an activity. The manager's orders list is the state shared by the reply path and
 * the adapter.
 */
package com.telvevex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ZalteZa.model.ReplyListener;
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

public class ReturnFragment extends BaseFragment implements View.OnClickListener,
		ReplyListener, XListView.IXListViewListener {
	private View rootView;
	private XListView orderList;
	private LinearLayout backgroundLayout;
	private View nullPager;
	private OrderManager returnManager;
	private OrderAdapter returnAdapter;
	private int pageIndex = 1;
	private String orderSN;
	private int tabIndex;
	private final String statusFilter = "-2,1,3";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Looked up in the host activity's views, not in this fragment's layout, which does not
		// exist yet during onCreate.
		backgroundLayout = (LinearLayout) getActivity().findViewById(
				R.id.order_goods_background_return);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.order_goods_common_return_layout,
				null);
		nullPager = rootView.findViewById(R.id.null_pager);
		orderList = (XListView) rootView.findViewById(R.id.order_list);
		// A new list view gets its own adapter with the next list reply.
		returnAdapter = null;
		orderList.setPullLoadEnable(true);
		orderList.setRefreshTime();
		orderList.setXListViewListener(this, 1);
		// The manager outlives view recreation: only the first onCreateView creates it, and later
		// ones reuse it and its orders.
		if (returnManager == null) {
			returnManager = new OrderManager(getActivity());
		}
		returnManager.addResponseListener(this);
		returnManager.getOrderList(statusFilter, -1);
		return rootView;
	}

	/**
	 * Creates the adapter once per list view, then only swaps in the manager's current orders list
	 * and notifies, so the list keeps its adapter across reloads.
	 */
	public void updateAdapter() {
		if (returnAdapter == null) {
			returnAdapter = new OrderAdapter(getActivity(),
					returnManager.orders, this, 1);
			orderList.setAdapter(returnAdapter);
		} else {
			returnAdapter.orders = returnManager.orders;
			returnAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onReply(String url, JSONObject rootData, AjaxStatus response) {
		if (url.endsWith("c=app_order&m=all_list")) {
			// Both pull indicators are stopped because one list reply ends either a refresh or a
			// load-more.
			orderList.stopRefresh();
			orderList.stopLoadMore();
			orderList.setRefreshTime();
			// An empty orders list swaps the list for the null pager; the adapter is still updated
			// so that it holds the empty list.
			if (returnManager.orders.size() == 0) {
				nullPager.setVisibility(View.VISIBLE);
				orderList.setVisibility(View.GONE);
			} else {
				nullPager.setVisibility(View.GONE);
				orderList.setVisibility(View.VISIBLE);
			}
			updateAdapter();
			PageInfo pageInfo = new PageInfo();
			pageInfo.parsePageInfo(rootData.optJSONObject("content")
					.optJSONObject("page"));
			// hasMore 0 turns pull-to-load off after the last page, and any other value turns it
			// back on.
			if (pageInfo.hasMore == 0) {
				orderList.setPullLoadEnable(false);
			} else {
				orderList.setPullLoadEnable(true);
			}
		} else if (url.endsWith("c=app_order&m=step_cancel_s")
				|| url.endsWith("c=app_order&m=step_receive")) {
			// A cancel or receive reply opens the order pager with its "current" extra set to 0.
			Intent intent = new Intent(getActivity(),
					OrderGoodsViewPagerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("current", 0);
			intent.putExtras(bundle);
			startActivity(intent);

		} else if (url.endsWith("c=app_order&m=return_order")) {
			String step = rootData.optJSONObject("content").optString("step");
			// The reply is for the order its "order" entry names.
			orderSN = rootData.optJSONObject("content").optJSONArray("order").optJSONObject(0).optString("order_sn");
			// Only steps "1" and "2" open a screen, each passing the order number as "orderSN";
			// any other step does nothing.
			if (step.equals("1")) {
				Intent intent = new Intent(getActivity(), ReturnActivity.class);
				intent.putExtra("orderSN", orderSN);
				startActivity(intent);
			} else if (step.equals("2")) {
				Intent intent = new Intent(getActivity(),
						ReturnStepTwoActivity.class);
				intent.putExtra("orderSN", orderSN);
				startActivity(intent);
			}

		}
	}

	// Reloads the return order list from the start
	@Override
	public void onRefresh(int id) {
		returnManager.getOrderList(statusFilter, -1);
	}

	// Requests the list again with the manager's current page
	@Override
	public void onLoadMore(int id) {
		returnManager.loadMoreOrders(statusFilter, -1,
				returnManager.pageInfo.curPage);
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	/**
	 * Only forwards the order number; whatever reply the manager sends arrives in onReply.
	 */
	public void confirmReceipt(String orderSn) {
		returnManager.confirmReceipt(orderSn);
	}

}
