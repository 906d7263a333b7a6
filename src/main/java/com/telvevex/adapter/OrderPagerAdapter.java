/*
 * Supplies a fixed list of fragments to a view pager and picks each tab title from one of three
 * arrays according to tabType.
 */
package com.telvevex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class OrderPagerAdapter extends FragmentPagerAdapter {

	List<Fragment> fragments;
	int tabType;
	//订单状态：待付款，待发货等等
	public static final String[] ORDER_STATUS_TITLES = {"所有", "待付款", "待发货", "待收货", "待评价","退货" };
	//个人信息、订单信息
	public static final String[] PROFILE_TITLES = {"个人信息", "订单信息"};
	//申请状态
	public static final String[] FILTER_TITLES = {"全部","申请中","已通过","未通过"};
	public OrderPagerAdapter(FragmentManager fm, List<Fragment> fragments, int tabType){
		super(fm);
		this.fragments = fragments;
		this.tabType = tabType;
	}
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {   
		// tabType 1 uses PROFILE_TITLES, 2 uses FILTER_TITLES and any other value uses
		// ORDER_STATUS_TITLES. The index wraps by array length, so tabType 2 at position 5 gives
		// FILTER_TITLES[1].
		if (tabType == 1) {
			return PROFILE_TITLES[position % PROFILE_TITLES.length];
		} else if (tabType == 2) {
			return FILTER_TITLES[position % FILTER_TITLES.length];
		}
		//position（页号）对订单个数取余
		return ORDER_STATUS_TITLES[position % ORDER_STATUS_TITLES.length];
	}
}
