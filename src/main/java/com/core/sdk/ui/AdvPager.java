package com.core.sdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 广告轮播：每隔setDuration毫秒自动翻到下一页(到最后一页后回到第一页)，触摸时暂停；
 * 点击(未拖动)时回调OnItemClickListener
 */
public class AdvPager extends BaseViewPager {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int duration = 0;
    private boolean attached = false;
    private OnItemClickListener onItemClickListener;
    private float downX;
    private float downY;
    private final int touchSlop;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                // With 3 pages the order is 0, 1, 2, 0. The wrap back to 0 jumps without
                // animation.
                int next = (getCurrentItem() + 1) % getAdapter().getCount();
                setCurrentItem(next, next != 0);
            }
            // Reschedules even with fewer than two pages, so scrolling starts once more pages
            // appear.
            schedule();
        }
    };

    public AdvPager(Context context) {
        this(context, null);
    }

    public AdvPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 自动翻页的间隔(毫秒)，0为不自动翻页
     */
    public void setDuration(int duration) {
        this.duration = duration;
        schedule();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private void schedule() {
        // Removing first keeps at most one pending post, so repeated setDuration calls do not
        // stack.
        handler.removeCallbacks(autoScroll);
        // When detached nothing is posted; onAttachedToWindow starts scrolling again.
        if (attached && duration > 0) {
            handler.postDelayed(autoScroll, duration);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                handler.removeCallbacks(autoScroll);
                break;
            case MotionEvent.ACTION_UP:
                // A click counts only if the finger moved less than the touch slop on both axes.
                if (onItemClickListener != null && Math.abs(ev.getX() - downX) < touchSlop
                        && Math.abs(ev.getY() - downY) < touchSlop) {
                    onItemClickListener.onItemClick(getCurrentItem());
                }
                // Auto scroll resumes after every release, whether it was a click or a drag.
                schedule();
                break;
            case MotionEvent.ACTION_CANCEL:
                schedule();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
