package com.ZalteZa.imagecycleview;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.support.v4.view.v;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CycleViewPager extends ViewPager {
	private LoopPagerAdapter loopAdapter;

	public CycleViewPager(Context context) {
		super(context);
		this.setOnPageChangeListener(null);
	}

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnPageChangeListener(null);
	}
	
	@Override
	public void setAdapter(v adapter) {
		this.loopAdapter = new LoopPagerAdapter(adapter);
		super.setAdapter(this.loopAdapter);
		this.setCurrentItem(1);
	}
	
	@Override
	public void setOnPageChangeListener(e listener) {
		super.setOnPageChangeListener(new InnerPageChangeListener(listener));
	}

	private class LoopPagerAdapter extends v {
		private v wrappedAdapter;

		public LoopPagerAdapter(v wrappedAdapter) {
			this.wrappedAdapter = wrappedAdapter;
			this.wrappedAdapter.a(new DataSetObserver() {
				public void onChanged() {
					c();
				}

				public void onInvalidated() {
					c();
				}
			});
		}

		@Override
		public int b() {
			return this.wrappedAdapter.b() + 2;
		}

		public Object a(ViewGroup container, int position) {
			// the first and last pages are copies of the last and first real pages
			int newPosition = position;
			if(position == 0){
				newPosition = (this.wrappedAdapter.b() - 1);
			}else if(position == this.wrappedAdapter.b() + 1){
				newPosition = 0;
			}else{
				newPosition = (position - 1);
			}
			return this.wrappedAdapter.a(container, newPosition);
		}

		public void a(ViewGroup container, int position, Object object) {
			this.wrappedAdapter.a(container, position, object);
		}

		public boolean a(View view, Object obj) {
			return this.wrappedAdapter.a(view, obj);
		}
	}
	
	private class InnerPageChangeListener implements e {
		private e delegate;
		private int position;

		public InnerPageChangeListener(e delegate) {
			this.delegate = delegate;
		}


		@Override
		public void a(int arg0) {
			this.position = arg0;
			if (this.delegate != null) {
				this.delegate.a(arg0);
			}
		}

		@Override
		public void a(int position, float positionOffset,
				int positionOffsetPixels) {
			if (this.delegate != null) {
				this.delegate.a(position, positionOffset, positionOffsetPixels);
			}
			
		}

		@Override
		public void b(int state) {
			if (this.delegate != null) {
				this.delegate.b(state);
			}
			// once scrolling stops on an edge copy, jump silently to the matching real page
			if(state == ViewPager.SCROLL_STATE_IDLE){
				if (this.position == loopAdapter.b() - 1) {
					setCurrentItem(1, false);
				} else if (this.position == 0) {
					setCurrentItem(loopAdapter.b() - 2, false);
				}
			}
		}

	}
}
