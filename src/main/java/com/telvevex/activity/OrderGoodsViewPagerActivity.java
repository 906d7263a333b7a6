/*
 * Shows the buyer's orders as six swipeable tabs, one fragment per order state. It opens on the
 * tab given by the "current" extra and passes the "position" extra to that tab's fragment through
 * setTabIndex. The pager, the adapter and the tab indicator are wired together in onCreate, and an
 * OrderManager is created with this activity registered as its listener. Both the hardware back
 * key and the header back image start MainActivity instead of finishing this screen.
 */
package com.telvevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.external.viewpagerindicator.TabPageIndicator;
import com.telvevex.R;
import com.telvevex.adapter.OrderPagerAdapter;
import com.telvevex.data.OrderManager;
import com.telvevex.fragment.OrderAllFragment;
import com.telvevex.fragment.OrderCommentFragment;
import com.telvevex.fragment.OrderObligationFragment;
import com.telvevex.fragment.OrderWaitDeliveryFragment;
import com.telvevex.fragment.OrderWaitShipFragment;
import com.telvevex.fragment.ReturnFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderGoodsViewPagerActivity extends FragmentActivity implements ReplyListener {

	private TabPageIndicator tabIndicator;
	private ViewPager viewPager;
	private FragmentPagerAdapter pagerAdapter;
	private List<Fragment> fragments;
	private ImageView backImage;
	private OrderManager presenter;
	/**
	 * Index into the fragments list, 0 to 5; it stays 0 when the intent carries no extras.
	 */
	int currentTab;
	/**
	 * Passed only to the fragment of the selected tab.
	 */
	int position;

	public Handler handler;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReply(String url, JSONObject json, AjaxStatus status) {
	}

	/**
	 * Does not call super, so this activity is not finished; back always starts MainActivity with
	 * the "tab" extra set to "4".
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MainActivity.class);
		Bundle intentData = new Bundle();
		intentData.putString("tab", "4");
		intent.putExtras(intentData);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_goods_tab_layout);

		fragments = new ArrayList<Fragment>();

		// With no extras, both currentTab and position keep their default of 0, so the first tab
		// opens.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			currentTab = extras.getInt("current");
			position = extras.getInt("position");
		}

		// 创建tab标签页
		OrderAllFragment allFragment = new OrderAllFragment();
		OrderObligationFragment obligationFragment = new OrderObligationFragment();
		OrderWaitShipFragment waitShipFragment = new OrderWaitShipFragment();
		OrderWaitDeliveryFragment waitDeliveryFragment = new OrderWaitDeliveryFragment();
		OrderCommentFragment commentFragment = new OrderCommentFragment();
		ReturnFragment returnFragment = new ReturnFragment();
		// The order of adds fixes each tab's index (0 all, 1 obligation, 2 wait ship, 3 wait
		// delivery, 4 comment, 5 return), and the currentTab checks below rely on that order.
		fragments.add(allFragment);
		fragments.add(obligationFragment);
		fragments.add(waitShipFragment);
		fragments.add(waitDeliveryFragment);
		fragments.add(commentFragment);
		fragments.add(returnFragment);

		// Only the fragment for currentTab receives the position.
		if (currentTab == 0) {
			allFragment.setTabIndex(position);
		}
		if (currentTab == 1) {
			obligationFragment.setTabIndex(position);
		}
		if (currentTab == 2) {
			waitShipFragment.setTabIndex(position);
		}
		if (currentTab == 3) {
			waitDeliveryFragment.setTabIndex(position);
		}
		if (currentTab == 4) {
			commentFragment.setTabIndex(position);
		}
		if (currentTab == 5) {
			returnFragment.setTabIndex(position);
		}


		this.tabIndicator = (TabPageIndicator) findViewById(R.id.id_indicator);
		this.viewPager = (ViewPager) findViewById(R.id.id_pager);
		this.pagerAdapter = new OrderPagerAdapter(this.getSupportFragmentManager(), this.fragments, 0);
		// A limit of 5 on each side of the current page keeps all six fragments created while the
		// user swipes.
		this.viewPager.setOffscreenPageLimit(5);

		this.tabIndicator.setVisibility(View.VISIBLE);
		this.viewPager.setPageMargin(3);
		this.viewPager.setAdapter(this.pagerAdapter);
		// Must run after setAdapter, because the indicator builds its tabs from the pager's
		// adapter and selects currentTab as the first item.
		this.tabIndicator.setViewPager(viewPager, currentTab);

		this.backImage = (ImageView) this.findViewById(R.id.order_goods_frag_image_back);
		this.backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The presenter is created only once, so the listener is added to a single OrderManager.
		if (presenter == null) {
			presenter = new OrderManager(this);
		}
		presenter.addResponseListener(this);
	}

}
