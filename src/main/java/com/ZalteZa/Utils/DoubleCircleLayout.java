/*
 * Places picture items evenly on a ring inside a square view and turns the ring as a finger drags
 * around its centre. setHttpMenuItemIconsAndTexts rebuilds the items, and each one shows a
 * placeholder until the image loader fetches its picture from the server root plus its path. Each
 * drag adds its angle to startAngle and asks for a new layout. A release after a real turn calls
 * settle, which reports the item nearest the top if it changed.
 */
package com.ZalteZa.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telvevex.R;

import java.util.List;

/**
 * A wheel of item pictures that turns with the finger: the items sit evenly on a ring, and the
 * one nearest the top of the ring is the current one (reported to the change listener when a
 * turn ends).
 */
public class DoubleCircleLayout extends ViewGroup {

	/**
	 * Rotation of the ring in degrees, added to every item's angle in onLayout.
	 */
	private double startAngle = 0;
	private float lastX, lastY;
	private boolean turned;
	/**
	 * -1 means no item has been reported yet, so the first settle after a reset reports item 0.
	 */
	private int current = -1;
	private OnMenuItemClickListener itemListener;
	private OnChangeListener changeListener;

	public DoubleCircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		itemListener = listener;
	}

	public void setOnChangeListener(OnChangeListener listener) {
		changeListener = listener;
	}

	/** One item per picture address, the first at the top. */
	public void setHttpMenuItemIconsAndTexts(List<String> urls) {
		removeAllViews();
		startAngle = 0;
		current = -1;
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
		}
		for (int k = 0; k < urls.size(); k++) {
			final int pos = k;
			ImageView item = new ImageView(getContext());
			item.setScaleType(ImageView.ScaleType.CENTER_CROP);
			item.setImageResource(R.drawable.def2);
			imageLoader.displayImage(com.ZalteZa.model.Query.root(getContext()) + urls.get(k), item);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemListener == null) {
						return;
					}
					if (pos == current) {
						itemListener.b(v, pos);
					} else {
						itemListener.a(v, pos);
					}
				}
			});
			addView(item);
		}
		settle();
	}

	/** The index of the item nearest the top. */
	private int top() {
		int count = getChildCount();
		if (count == 0) {
			return -1;
		}
		double step = 360.0 / count;
		// Example with 4 items (step 90): startAngle 100 gives round(-1.11) = -1, and Java's %
		// keeps the sign, so the next line turns it into 3.
		int index = (int) Math.round(-startAngle / step) % count;
		return index < 0 ? index + count : index;
	}

	private void settle() {
		int top = top();
		if (top != current && top >= 0) {
			current = top;
			if (changeListener != null) {
				changeListener.a(current);
			}
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A zero side, such as an unconstrained height, falls back to the larger side. Each item
		// is a fifth of the side.
		int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		if (size == 0) {
			size = Math.max(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		}
		int itemSize = MeasureSpec.makeMeasureSpec(size / 5, MeasureSpec.EXACTLY);
		for (int k = 0; k < getChildCount(); k++) {
			getChildAt(k).measure(itemSize, itemSize);
		}
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int size = Math.min(r - l, b - t);
		// Example: side 500 gives radius 200; items of 100 centred on the ring reach exactly the
		// edge.
		double radius = size / 2.0 - size / 10.0;
		for (int k = 0; k < count; k++) {
			View child = getChildAt(k);
			// item 0 at the top when not turned, the others clockwise
			double angle = Math.toRadians(startAngle + k * 360.0 / count - 90);
			int x = (int) ((r - l) / 2.0 + radius * Math.cos(angle)) - child.getMeasuredWidth() / 2;
			int y = (int) ((b - t) / 2.0 + radius * Math.sin(angle)) - child.getMeasuredHeight() / 2;
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Coordinates relative to the centre, so that atan2 gives the finger's angle around it.
		float x = event.getX() - getWidth() / 2f;
		float y = event.getY() - getHeight() / 2f;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = x;
				lastY = y;
				turned = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Crossing the left of the centre makes atan2 jump by 360, a whole turn, which
				// leaves both the layout and top() unchanged.
				double delta = Math.toDegrees(Math.atan2(y, x) - Math.atan2(lastY, lastX));
				if (Math.abs(delta) > 2) {
					turned = true;
				}
				startAngle += delta;
				lastX = x;
				lastY = y;
				requestLayout();
				// Moves are consumed here, so the items never see them.
				return true;
			case MotionEvent.ACTION_UP:
				if (turned) {
					// settle reports the new top but leaves startAngle where the drag left it;
					// consuming the release keeps it from counting as a tap.
					settle();
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(event);
	}
}
