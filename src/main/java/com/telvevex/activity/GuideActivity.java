/*
 * Three-page introduction shown in a ViewPager. All three pages are inflated up front and kept in
 * a list that the inner adapter serves by position. The user leaves the screen only by tapping the
 * third page, which starts MainActivity.
 */
package com.telvevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ZalteZa.activity.BaseActivity;
import com.telvevex.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
	/**
	 * Left empty so the back key cannot skip the guide.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_viewpager);
		ViewPager vp = (ViewPager) findViewById(R.id.guide_viewPager);

		LayoutInflater inflater = LayoutInflater.from(this);
		View view1 = inflater.inflate(R.layout.guide1_layout, null);
		View view2 = inflater.inflate(R.layout.guide2_layout, null);
		View view3 = inflater.inflate(R.layout.guide3_layout, null);

		List<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);

		// Only the third page reacts to a tap. It opens MainActivity and closes this activity.
		view3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GuideActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});

		GuidePagerAdapter adapter = new GuidePagerAdapter(views);
		vp.setAdapter(adapter);
		vp.setCurrentItem(0);
	}

	private class GuidePagerAdapter extends PagerAdapter {

		private List<View> pageViews;

		/**
		 * Keeps the caller's list, so pages are never inflated again.
		 */
		private GuidePagerAdapter(List<View> views) {
			pageViews = views;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The prebuilt page view also serves as the page key, which is why isViewFromObject
			// compares by identity.
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view. It stays in pageViews and is added again when the pager
			// returns to that position.
			container.removeView(pageViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// This is three here, since onCreate adds three views.
			return pageViews.size();
		}

	}
}
