/*
 * Shows a banner of images in a CycleViewPager, with a row of indicator points, and advances it
 * after 3 seconds. setImageResources builds one point per image and an ImagePagerAdapter, which
 * the pager wraps with its edge copies. Real pages are therefore 1 to n, and currentPage follows
 * that numbering. The advance task posts only once and is rearmed by scheduleCycle when the pager
 * goes idle after a page change or when a touch ends, unless cycleStopped is set. Touching the
 * pager cancels the pending advance. Two overloads adapt item-specific listeners to
 * ImageCycleListener.
 */
package com.ZalteZa.imagecycleview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvevex.R;

import java.util.ArrayList;

public class ImageCycleView extends LinearLayout {
	
	private Context context;
	
	/**
	 * When true, touch release, idle scroll and new images no longer reschedule the advance;
	 * startCycle does not check it.
	 */
	private boolean cycleStopped = false;
	
	private CycleViewPager pager = null;
	private ImagePagerAdapter adapter;
	
	private ImageView pointView = null;
	private ViewGroup pointContainer;
	private ImageView[] pointViews = null;
	
	/**
	 * Position in the padded pager, where 1 is the first real image.
	 */
	private int currentPage = 1;
	
	private Handler handler = new Handler();
	private Runnable cycleTask = new Runnable() {
		public void run() {
			if(pointViews != null){
				// With 3 images currentPage runs 2, then 3, then would reach 4 (the trailing
				// copy), so it is reset to 1 instead.
				currentPage++;
				if(currentPage == (pointViews.length + 1)){
					currentPage = 1;
				}
				pager.setCurrentItem(currentPage);
			}
		}
	};
	private float density;
		
	public interface ImageCycleListener {

		public void displayImage(String imageURL, ImageView imageView);
		
		/**
		 * 点击图片时回调
		 */
		public void onImageClick(ImageItem imageItem, int position, View imageCycleView);

	}
	
	public ImageCycleView(Context context) {
		super(context);
	}
	
	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.density = context.getResources().getDisplayMetrics().density;
		
		LayoutInflater.from(context).inflate(R.layout.view_banner_content, this);
		
		this.pager = (CycleViewPager) findViewById(R.id.pager_banner);
		this.pager.setOnPageChangeListener(new PageChangeListener());
		this.pager.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				// Any action other than ACTION_UP, such as the press or a move, cancels the
				// pending advance, and the release reschedules it. Returning false leaves the
				// touch to the pager for swiping and clicks.
				switch (event.getAction()) {
				default:
					stopCycle();
					break;
				case MotionEvent.ACTION_UP:
					if(!cycleStopped){
						scheduleCycle();
					}
					break;
				}

				return false;
			}
		});
		
		pointContainer = (ViewGroup)findViewById(R.id.viewGroup);
		
	}
	
	private void scheduleCycle(){
		// Removing any pending post first keeps at most one advance queued, so repeated calls only
		// push it back by 3 s.
		stopCycle();
		this.handler.postDelayed(this.cycleTask, 3000);
	}
	
	public void startCycle(){
		scheduleCycle();
	}
	
	public void pauseCycle(){
		stopCycle();
	}
	
	public void stopCycle(){
		this.handler.removeCallbacks(this.cycleTask);
	}
	
	public void setImageResources(ArrayList<ImageItem> itemList,
			ImageCycleListener listener) {
		
		// Points from an earlier call are cleared so the row matches the new list.
		pointContainer.removeAllViews();
		
		int count = itemList.size();
		
		pointViews = new ImageView[count];
		// 指示点个数与图片个数相等
		for (int i = 0; i < count; i++) {
			pointView = new ImageView(context);
			int width  = (int)(20 * this.density + 0.5f);
			int height = (int)(5 * this.density + 0.5f);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in raw pixels, 3 on each side.
			layoutParams.setMargins(3, 0, 3, 0);
			pointView.setLayoutParams(layoutParams);
			pointViews[i] = pointView;
			if (i == 0) {
				// 默认选中第一张图片
				pointViews[i].setBackgroundResource(R.drawable.icon_point_pre);
			} else {
				pointViews[i].setBackgroundResource(R.drawable.icon_point);
			}
			pointContainer.addView(pointViews[i]);
		}
		
		// The pager wraps this adapter, so an empty list gives no pages and no points.
		this.adapter = new ImagePagerAdapter(context, itemList, listener);
		
		this.pager.setAdapter(adapter);
		
		if (!cycleStopped) {
			scheduleCycle();
		}
	}

	/**
	 * The home page's carousel listener, over ImageCycleItem.
	 */
	public interface ImageCycleViewListener {

		public void displayImage(String imageURL, ImageView imageView);

		public void onImageClick(ImageCycleItem info, int position, View imageView);
	}

	/**
	 * The product screens' carousel listener, over ProductImageItem: a(url, view) shows a picture, a(item,
	 * position, view) is the tap.
	 */
	public interface ProductImageListener {

		public void a(String imageURL, ImageView imageView);

		public void a(ProductImageItem imageItem, int position, View imageView);
	}

	public void setImageResources(ArrayList<ImageCycleItem> itemList, final ImageCycleViewListener listener) {
		// The copy into an ArrayList<ImageItem> requires ImageCycleItem to be an ImageItem. The
		// click callback casts back, which holds because every item came from this list.
		setImageResources(new ArrayList<ImageItem>(itemList), new ImageCycleListener() {
			public void displayImage(String imageURL, ImageView imageView) {
				listener.displayImage(imageURL, imageView);
			}

			public void onImageClick(ImageItem imageItem, int position, View imageCycleView) {
				listener.onImageClick((ImageCycleItem) imageItem, position, imageCycleView);
			}
		});
	}

	public void setImageResources(ArrayList<ProductImageItem> itemList, final ProductImageListener listener) {
		setImageResources(new ArrayList<ImageItem>(itemList), new ImageCycleListener() {
			public void displayImage(String imageURL, ImageView imageView) {
				listener.a(imageURL, imageView);
			}

			public void onImageClick(ImageItem imageItem, int position, View imageCycleView) {
				listener.a((ProductImageItem) imageItem, position, imageCycleView);
			}
		});
	}

	/** Resumes cycling (the product screens' name). */
	public void a() {
		startCycle();
	}

	/** Stops cycling (the product screens' name). */
	public void b() {
		stopCycle();
	}

	public void setStopCycle(boolean stop) {
		// Stops any pending advance before recording the flag; with stop false, nothing is posted
		// until a touch, an idle scroll or startCycle.
		stopCycle();
		this.cycleStopped = stop;
	}

	
	private class ImagePagerAdapter extends PagerAdapter {
		private Context context;
		private ArrayList<ImageItem> items = new ArrayList<ImageItem>();
		private ImageCycleListener listener;
		/**
		 * ImageViews removed by destroyItem, reused first-in-first-out by instantiateItem so that
		 * pages need not allocate a new view each time.
		 */
		private ArrayList<ImageView> recycledViews = null;

		public ImagePagerAdapter(final Context context, final ArrayList<ImageItem> items,
				final ImageCycleListener listener) {
			this.context = context;
			this.items = items;
			this.listener = listener;
			this.recycledViews = new ArrayList<ImageView>();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView view = (ImageView) object;
			container.removeView(view);
			this.recycledViews.add(view);
		}

		@Override
		public int getCount() {
			return this.items.size();
		}
		
		public Object instantiateItem(ViewGroup container, final int position) {
			String url = this.items.get(position).getImageUrl();
			
			ImageView view = null;
			
			if(this.recycledViews.isEmpty()){
				view = new ImageView(this.context);
				view.setLayoutParams(new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				view.setScaleType(ImageView.ScaleType.FIT_XY);
			}else{
				// A reused view still carries the previous page's click listener and image, so
				// both are replaced below.
				view = this.recycledViews.remove(0);
			}
			
			// 设置图片点击监听
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onImageClick(items.get(position), position, v);
				}
			});
			
			view.setTag(url);
			container.addView(view);

			listener.displayImage(url, view);
			
			return view;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	private final class PageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageSelected(int position) {
			// Edge copies are ignored. CycleViewPager then jumps to the matching real page, which
			// calls this method again with the real position.
			if(position == 0 || position == (pointViews.length + 1)){
				return;
			}
			
			currentPage = position;
			// Pager page 2 maps to point 1, since page 0 is the leading copy.
			int realPosition = position - 1;
			ViewGroup.LayoutParams layoutParams = pointViews[realPosition].getLayoutParams();
			// Every point is set to 20 by 20 pixels, and only the selected point gets the
			// highlighted drawable.
			layoutParams.width = 20;
			layoutParams.height = 20;
			pointViews[realPosition]
					.setBackgroundResource(R.drawable.icon_point_pre);
			for (int i = 0; i < pointViews.length; i++) {
				if (realPosition != i) {
					pointViews[i]
					.setBackgroundResource(R.drawable.icon_point);
					
					ViewGroup.LayoutParams tmpLayoutParams = pointViews[i].getLayoutParams();
					tmpLayoutParams.width = 20;
					tmpLayoutParams.height = 20;
				}
			}

		}

		public void onPageScrolled(int position, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
			// Rescheduling here after each settled page, whether swiped, auto-advanced or
			// edge-jumped, is what keeps the cycle running.
			if(arg0 == ViewPager.SCROLL_STATE_IDLE){
				if(!cycleStopped){
					scheduleCycle();
				}
			}
		}
	}
}
