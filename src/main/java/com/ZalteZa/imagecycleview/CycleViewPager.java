/*
 * Extends ViewPager so that paging wraps around. setAdapter wraps the given adapter in
 * LoopPagerAdapter, which adds a copy of the last real page before the first and a copy of the
 * first real page after the last, then starts on page 1. Every page-change listener, including
 * none, is wrapped in InnerPageChangeListener. That wrapper records the selected page and, when
 * scrolling goes idle on either copy, jumps without animation to the real page the copy mirrors.
 * The real pages therefore sit at padded positions 1 to n.
 */
package com.ZalteZa.imagecycleview;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CycleViewPager extends ViewPager {
	private LoopPagerAdapter loopAdapter;

	public CycleViewPager(Context context) {
		super(context);
		// Passing null still installs the wrapping listener, so the edge jump works even if no
		// caller ever sets a listener.
		this.setOnPageChangeListener(null);
	}

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnPageChangeListener(null);
	}
	
	@Override
	public void setAdapter(PagerAdapter adapter) {
		this.loopAdapter = new LoopPagerAdapter(adapter);
		super.setAdapter(this.loopAdapter);
		// Page 0 is the copy of the last page, so position 1 is the first real page.
		this.setCurrentItem(1);
	}
	
	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		super.setOnPageChangeListener(new InnerPageChangeListener(listener));
	}

	private class LoopPagerAdapter extends PagerAdapter {
		private PagerAdapter wrappedAdapter;

		public LoopPagerAdapter(PagerAdapter wrappedAdapter) {
			this.wrappedAdapter = wrappedAdapter;
			// Changes in the wrapped adapter are reported as changes of this adapter, so the pager
			// recounts the padded pages.
			this.wrappedAdapter.registerDataSetObserver(new DataSetObserver() {
				public void onChanged() {
					notifyDataSetChanged();
				}

				public void onInvalidated() {
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getCount() {
			// an empty list has no pages, not two copies of a page it lacks
			return this.wrappedAdapter.getCount() == 0 ? 0 : this.wrappedAdapter.getCount() + 2;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			// the first and last pages are copies of the last and first real pages
			int newPosition = position;
			// With 3 real pages, 0 maps to 2, 4 maps to 0, and 1 to 3 map to 0 to 2.
			if(position == 0){
				newPosition = (this.wrappedAdapter.getCount() - 1);
			}else if(position == this.wrappedAdapter.getCount() + 1){
				newPosition = 0;
			}else{
				newPosition = (position - 1);
			}
			return this.wrappedAdapter.instantiateItem(container, newPosition);
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			this.wrappedAdapter.destroyItem(container, position, object);
		}

		public boolean isViewFromObject(View view, Object obj) {
			return this.wrappedAdapter.isViewFromObject(view, obj);
		}
	}
	
	private class InnerPageChangeListener implements OnPageChangeListener {
		private OnPageChangeListener delegate;
		private int position;

		public InnerPageChangeListener(OnPageChangeListener delegate) {
			this.delegate = delegate;
		}


		@Override
		public void onPageSelected(int arg0) {
			// Kept so the idle check knows which page the scroll settled on; the delegate, if any,
			// still sees the padded position.
			this.position = arg0;
			if (this.delegate != null) {
				this.delegate.onPageSelected(arg0);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			if (this.delegate != null) {
				this.delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
			
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (this.delegate != null) {
				this.delegate.onPageScrollStateChanged(state);
			}
			// once scrolling stops on an edge copy, jump silently to the matching real page
			if(state == ViewPager.SCROLL_STATE_IDLE){
				// With 3 real pages the padded count is 5: going idle on page 4 jumps to 1, and
				// going idle on page 0 jumps to 3.
				if (this.position == loopAdapter.getCount() - 1) {
					setCurrentItem(1, false);
				} else if (this.position == 0) {
					setCurrentItem(loopAdapter.getCount() - 2, false);
				}
			}
		}

	}
}
