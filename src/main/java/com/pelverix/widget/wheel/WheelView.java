package com.pelverix.widget.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import com.pelverix.widget.WheelAdapters;

/**
 * Vertical wheel: shows visibleItems items of its adapter with the current item in the middle. It scrolls by
 * a drag (when enabled), snapping to the nearest item, or by scroll(items, time); getCurrentItem reports the
 * item in the middle.
 */
public class WheelView extends View {

    private WheelAdapters.AbstractWheelTextAdapter viewAdapter;

    private int visibleItems = 5;

    private int currentItem = 0;

    /**
     * Distance in px the wheel is moved past currentItem; positive moves towards later items.
     */
    private float scrollOffset = 0;

    private Interpolator interpolator;

    private ValueAnimator animator;

    private float lastTouchY;

    private View[] itemViews = new View[0];

    private int itemHeight = 0;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewAdapter(WheelAdapters.AbstractWheelTextAdapter adapter) {
        this.viewAdapter = adapter;
        // A new adapter drops the cached item views and the measured height, and the wheel goes
        // back to item 0.
        itemViews = new View[adapter == null ? 0 : adapter.getItemsCount()];
        itemHeight = 0;
        currentItem = 0;
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapters.AbstractWheelTextAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setVisibleItems(int count) {
        // At least one item is shown.
        visibleItems = Math.max(1, count);
        requestLayout();
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Jumps to index, clamped to the adapter range, and cancels a running scroll. Ignored when
     * there are no items.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        stopAnimation();
        currentItem = clamp(index);
        scrollOffset = 0;
        invalidate();
    }

    /**
     * Scrolls the wheel by itemsToScroll items (negative: backwards) in time ms.
     */
    public void scroll(int itemsToScroll, int time) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        stopAnimation();
        ensureItemHeight();
        // The target is clamped, so scrolling past either end stops at the first or last item.
        final int target = clamp(currentItem + itemsToScroll);
        final float start = scrollOffset;
        // Counts from the current offset. For example, at item 2 with offset 10 px and itemHeight
        // 40, scroll(1) covers 40 - 10 = 30 px.
        final float distance = (target - currentItem) * itemHeight - scrollOffset;
        // Positions are computed from startItem, not currentItem, because setPosition moves
        // currentItem while the animation runs.
        final int startItem = currentItem;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(time, 0));
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float moved = start + distance * (Float) animation.getAnimatedValue();
                setPosition(startItem, moved);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the wheel sits exactly on target with no offset.
                currentItem = target;
                scrollOffset = 0;
                invalidate();
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            // Listeners are removed before cancel. Otherwise the onAnimationEnd that cancel
            // triggers would set currentItem to the old target.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Sets the wheel to item base moved by px, normalised to the nearest item and the remaining offset.
     */
    private void setPosition(int base, float px) {
        // Without a measured item height, no item step can be computed.
        if (itemHeight <= 0) {
            return;
        }
        // Rounds px to whole items. For example, with itemHeight 40, px 50 gives 1 step and offset
        // 10, and px 70 gives 2 steps and offset -10. At either end the clamp holds the item, so
        // the overshoot stays in scrollOffset.
        int steps = Math.round(px / itemHeight);
        int item = clamp(base + steps);
        currentItem = item;
        scrollOffset = px - (item - base) * itemHeight;
        invalidate();
    }

    /**
     * Returns 0 when there are no items.
     */
    private int clamp(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return 0;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    /**
     * Gets the view for index through the adapter, reusing the cached one. It is laid out at the
     * content width, or at its natural width while the view has no width yet.
     */
    private View itemView(int index) {
        // The cache is rebuilt when the adapter's count changed since it was sized.
        if (itemViews.length != viewAdapter.getItemsCount()) {
            itemViews = new View[viewAdapter.getItemsCount()];
        }
        View view = viewAdapter.getItem(index, itemViews[index], null);
        itemViews[index] = view;
        int width = Math.max(getWidth() - getPaddingLeft() - getPaddingRight(), 0);
        view.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    private void ensureItemHeight() {
        // Computed once from all items; onMeasure and setViewAdapter reset it to 0.
        if (itemHeight > 0 || viewAdapter == null) {
            return;
        }
        for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
            itemHeight = Math.max(itemHeight, itemView(i).getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Items are measured unconstrained here. The widest item sets the wanted width, and the
        // tallest item times visibleItems sets the height.
        itemHeight = 0;
        int width = 0;
        if (viewAdapter != null) {
            for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
                View view = viewAdapter.getItem(i, itemViews.length > i ? itemViews[i] : null, null);
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                width = Math.max(width, view.getMeasuredWidth());
                itemHeight = Math.max(itemHeight, view.getMeasuredHeight());
            }
        }
        int desiredWidth = width + getPaddingLeft() + getPaddingRight();
        int desiredHeight = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(desiredWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(desiredHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        ensureItemHeight();
        if (itemHeight <= 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        // Top of the middle slot: one item height centred in the padded content area.
        float centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2f;
        // One item more than half on each side, so items partly scrolled into view are drawn too.
        // For example, visibleItems 5 gives 3.
        int half = visibleItems / 2 + 1;
        canvas.save();
        // Clips to the padded content, so those extra items do not draw over the padding.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            View view = itemView(i);
            // A view shorter than itemHeight is centred vertically in its slot.
            float top = centerTop + (i - currentItem) * itemHeight - scrollOffset
                    + (itemHeight - view.getMeasuredHeight()) / 2f;
            canvas.save();
            canvas.translate(getPaddingLeft(), top);
            view.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return false;
        }
        ensureItemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging up gives a positive dy and moves towards later items.
                float dy = lastTouchY - event.getY();
                lastTouchY = event.getY();
                setPosition(currentItem, scrollOffset + dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the item in the middle.
                scroll(0, 200);
                return true;
            default:
                return true;
        }
    }
}
