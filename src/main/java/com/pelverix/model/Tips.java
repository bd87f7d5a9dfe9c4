/*
 * Shows a message in a full-screen overlay window. makeTips inflates the layout and sets the
 * duration. show adds the view and posts an expand animation. StartAnimListener waits showTime ms
 * and then starts the collapse, and CloseAnimListener removes the view. Every step works on the
 * same mNextView, so calling show while it is still attached makes addView throw; that is caught,
 * and the new message is dropped.
 */
package com.pelverix.model;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.core.sdk.task.AsyncTask;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.util.AnimEndCallback;
import com.pelverix.util.ViewTransitionAnimator;

public class Tips {

	// Display duration in milliseconds
	private int showTime = 0;

	private WindowManager windowManager;

	private WindowManager.LayoutParams windowParams;

	/**
	 * Set only by makeTips. A Tips built with the public constructor keeps it null, so its show
	 * does nothing.
	 */
	private View mNextView;

	/**
	 * 20 dp in pixels. It is passed to both animations alongside the 1.5x message height.
	 */
	private int dp20;

	public Tips(Context c) {
		dp20 = ScreenUtil.dip2px(c, 20);
		if (windowManager == null) {
			windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		}
		if (windowParams == null) {
			windowParams = new WindowManager.LayoutParams();
			// Either overlay type needs the draw-over-other-apps permission for addView to succeed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			} else {
				windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			}
			windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			windowParams.format = PixelFormat.TRANSLUCENT;
			// NOT_TOUCHABLE lets touches pass to the windows beneath, NOT_FOCUSABLE leaves key
			// input with the app underneath, and KEEP_SCREEN_ON holds the display on while the tip
			// is attached.
			windowParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}

	}

	/**
	 * synchronized serializes concurrent show calls on one instance.
	 */
	public synchronized void show(final String msg) {
		if (mNextView != null) {
			try {
				windowManager.addView(mNextView, windowParams);
			} catch (RuntimeException e) {
				// Refused without that permission; the message is not shown.
				return;
			}

			final TextView msgView = (TextView) mNextView.findViewById(R.id.tip_layout_msg_tv);
			msgView.setText(msg);

			final TextView bgView = (TextView) mNextView.findViewById(R.id.tip_layout_msg_bg);

			// Posting defers the measurement until the view has been laid out with the new text,
			// so getHeight reflects it.
			msgView.post(new Runnable() {

				@Override
				public void run() {

					long height = msgView.getHeight();
					// Example: a 40 px message gives Math.round(60.0) = 60.
					height = Math.round(height * 1.5);
					ViewTransitionAnimator.animateExpand(bgView, msgView, height, dp20, new StartAnimListener(bgView, msgView, showTime));

				}
			});

		}
	}

	public static Tips makeTips(Context c, int duration) {
		// The window manager comes from the application context, while the layout is inflated with
		// the caller's context c.
		Tips tips = new Tips(c.getApplicationContext());
		// With a null root, the layout's own root layout params are not applied; windowParams
		// supplies the size when the view is added.
		tips.mNextView = LayoutInflater.from(c).inflate(R.layout.tip_layout, null);
		tips.showTime = duration;
		return tips;
	}

	private class StartAnimListener implements AnimEndCallback {

		private TextView bgView;

		private TextView msgView;

		private long showTime;

		public StartAnimListener(TextView bgView, TextView msgView, long showTime) {
			this.bgView = bgView;
			this.msgView = msgView;
			this.showTime = showTime;
		}

		@Override
		public void animEnd() {
			// The collapse is scheduled showTime ms after the expand ends.
			AsyncTask.getTaskHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The height is taken again from msgView's current size, using the same 1.5
					// factor as show.
					ViewTransitionAnimator.animateCollapse(bgView, msgView, dp20, Math.round(msgView.getHeight() * 1.5), new CloseAnimListener());
				}
			},showTime);
		}

	}

	private class CloseAnimListener implements AnimEndCallback {

		@Override
		public void animEnd() {
			// Detaching mNextView is what lets a later show add it again.
			windowManager.removeView(mNextView);
		}

	}

}
