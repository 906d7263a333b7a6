/*
 * A text view that counts a days/hours/minutes/seconds time down once a second by posting itself
 * to its own handler, stopping at zero or when it is detached.
 */
package com.ZalteZa.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A countdown: setTimes({days, hours, minutes, seconds}) then run() counts down once a second
 * until zero; a() tells whether it is running.
 */
public class TimeTextView extends TextView implements Runnable {

	private long day, hour, min, second;
	private boolean running;

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTimes(long[] times) {
		day = times[0];
		hour = times[1];
		min = times[2];
		second = times[3];
	}

	public boolean a() {
		return running;
	}

	@Override
	public void run() {
		running = true;
		setText("剩余" + day + "天" + hour + "时" + min + "分" + second + "秒");
		// The text is set before the check, so the zero time is still shown once.
		if (day == 0 && hour == 0 && min == 0 && second == 0) {
			running = false;
			return;
		}
		// Borrows down the units; for example, {0,1,0,0} becomes {0,0,59,59}.
		if (--second < 0) {
			second = 59;
			if (--min < 0) {
				min = 59;
				if (--hour < 0) {
					hour = 23;
					day--;
				}
			}
		}
		postDelayed(this, 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(this);
		running = false;
	}
}
