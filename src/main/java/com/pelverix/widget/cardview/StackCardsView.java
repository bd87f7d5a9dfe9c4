package com.pelverix.widget.cardview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of cards from an Adapter, the first item on top and up to three visible, each lower card a little
 * smaller and lower. The top card follows the finger, tilting up to the adapter's max rotation; released far
 * enough (or flung, when fast dismiss is allowed) in one of its dismiss directions it flies off and the
 * OnCardSwipedListeners get onCardSwiped(direction). The listener then removes the item from the adapter.
 * Directions are bits: SWIPE_LEFT 1, SWIPE_RIGHT 2, SWIPE_UP 4, SWIPE_DOWN 8.
 */
public class StackCardsView extends FrameLayout {

    public static final int SWIPE_LEFT = 1;
    public static final int SWIPE_RIGHT = 1 << 1;
    public static final int SWIPE_UP = 1 << 2;
    public static final int SWIPE_DOWN = 1 << 3;

    private static final int MAX_VISIBLE = 3;
    private static final float SCALE_STEP = 0.05f;
    private static final long ANIM_DURATION = 250;

    public interface OnCardSwipedListener {

        /**
         * The top card left the stack in the given direction.
         */
        void onCardSwiped(int direction);

        /**
         * The top card is dragged; percentX is the share (0..1) of the distance that dismisses it.
         */
        void onCardDragging(View view, float percentX, int direction);
    }

    /**
     * Cards of the stack.
     */
    public abstract static class Adapter {

        private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();
        /**
         * Every StackCardsView using this adapter, kept by setAdapter, so the notify calls reach
         * all of them.
         */
        private final List<StackCardsView> views = new ArrayList<StackCardsView>();

        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);

        /**
         * @return the directions the card may be dragged in
         */
        public abstract int getSwipeDirection(int position);

        /**
         * @return the directions a release dismisses the card in
         */
        public abstract int getDismissDirection(int position);

        public abstract boolean isFastDismissAllowed(int position);

        public abstract int getMaxRotation(int position);

        public final void notifyDataSetChanged() {
            // Iterates over a copy, so a view may change its adapter during reload without
            // breaking the loop.
            for (StackCardsView view : new ArrayList<StackCardsView>(views)) {
                view.reloadCards();
            }
        }

        public final void notifyItemRemoved(int position) {
            for (StackCardsView view : new ArrayList<StackCardsView>(views)) {
                view.onItemRemoved(position);
            }
        }
    }

    private Adapter adapter;

    private final List<OnCardSwipedListener> listeners = new ArrayList<OnCardSwipedListener>();

    /**
     * Card views in adapter order; index 0 is the top card.
     */
    private final List<View> cards = new ArrayList<View>();

    private final int touchSlop;
    private final int minFlingVelocity;

    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private boolean dragging = false;
    private boolean animating = false;

    public StackCardsView(Context context) {
        this(context, null);
    }

    public StackCardsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StackCardsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Eight times the system's minimum fling velocity, so only fast flings dismiss a card
        // early.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.views.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.views.add(this);
        }
        reloadCards();
    }

    public void addOnCardSwipedListener(OnCardSwipedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnCardSwipedListener(OnCardSwipedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Dismisses the top card in the given direction, as if it had been swiped: the listeners get the full drag in
     * that direction first.
     */
    public void removeCover(int direction) {
        if (animating || cards.isEmpty()) {
            return;
        }
        View top = cards.get(0);
        float dx = 0;
        float dy = 0;
        // Only the first set bit counts, in the order left, right, up, down. With no bit set the
        // card is dismissed where it lies.
        if ((direction & SWIPE_LEFT) != 0) {
            dx = -getWidth();
        } else if ((direction & SWIPE_RIGHT) != 0) {
            dx = getWidth();
        } else if ((direction & SWIPE_UP) != 0) {
            dy = -getHeight();
        } else if ((direction & SWIPE_DOWN) != 0) {
            dy = getHeight();
        }
        for (OnCardSwipedListener l : new ArrayList<OnCardSwipedListener>(listeners)) {
            l.onCardDragging(top, 1f, direction);
        }
        // Unlike a released swipe, which moves the card 1.5 times the view size, this moves it
        // exactly one width or height.
        dismiss(top, dx, dy, direction);
    }

    private void reloadCards() {
        removeAllViews();
        cards.clear();
        if (adapter == null) {
            return;
        }
        // No more than MAX_VISIBLE card views are ever created.
        int count = Math.min(adapter.getCount(), MAX_VISIBLE);
        for (int i = 0; i < count; i++) {
            cards.add(adapter.getView(i, null, this));
        }
        layoutStack();
    }

    private void onItemRemoved(int position) {
        // A position outside the shown cards reloads the whole stack from the adapter.
        if (position < 0 || position >= cards.size()) {
            reloadCards();
            return;
        }
        View removed = cards.remove(position);
        removeView(removed);
        // The next card of the adapter comes in at the bottom.
        if (adapter != null && cards.size() < MAX_VISIBLE && adapter.getCount() > cards.size()) {
            cards.add(adapter.getView(cards.size(), null, this));
        }
        layoutStack();
    }

    /**
     * Adds the card views bottom first, so the top card is the last child, and sets their scale and offset.
     */
    private void layoutStack() {
        removeAllViews();
        // Cards are added bottom first, so the top card is drawn last and gets touches first.
        for (int i = cards.size() - 1; i >= 0; i--) {
            View card = cards.get(i);
            // addView rejects a child that still has a parent.
            if (card.getParent() instanceof ViewGroup) {
                ((ViewGroup) card.getParent()).removeView(card);
            }
            LayoutParams lp = card.getLayoutParams() instanceof LayoutParams ? (LayoutParams) card.getLayoutParams()
                    : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(card, lp);
            card.setTranslationX(0);
            card.setRotation(0);
            // For example, the third card (i = 2) is scaled to 0.90.
            float scale = 1 - SCALE_STEP * i;
            card.setScaleX(scale);
            card.setScaleY(scale);
            // getHeight() is 0 before the first layout, which is why onLayout sets this offset
            // again.
            card.setTranslationY(card.getHeight() * SCALE_STEP * i);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Leaves offsets alone while the top card is moved by a finger or an animation.
        if (!dragging && !animating) {
            for (int i = 0; i < cards.size(); i++) {
                cards.get(i).setTranslationY(cards.get(i).getHeight() * SCALE_STEP * i);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (cards.isEmpty() || animating) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                trackVelocity(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                // Takes over the gesture only after it passes touch slop on either axis, so taps
                // still reach the card's children.
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (cards.isEmpty() || animating) {
            return false;
        }
        View top = cards.get(0);
        int swipe = adapter.getSwipeDirection(0);
        trackVelocity(ev);
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // Axes not in the card's swipe directions are zeroed, so the card moves only along allowed
        // axes and direction() ignores the others.
        if ((swipe & (SWIPE_LEFT | SWIPE_RIGHT)) == 0) {
            dx = 0;
        }
        if ((swipe & (SWIPE_UP | SWIPE_DOWN)) == 0) {
            dy = 0;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                top.setTranslationX(dx);
                top.setTranslationY(dy);
                // The tilt grows with the horizontal drag and reaches the max rotation at one full
                // view width.
                top.setRotation(getWidth() == 0 ? 0 : adapter.getMaxRotation(0) * dx / getWidth());
                // For example, a 900 px wide view has a 300 px threshold, so a 150 px drag reports
                // 0.5.
                float progress = Math.min(1f, Math.max(Math.abs(dx), Math.abs(dy)) / threshold());
                for (OnCardSwipedListener l : new ArrayList<OnCardSwipedListener>(listeners)) {
                    l.onCardDragging(top, progress, direction(dx, dy));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                int direction = direction(dx, dy);
                // direction is the dominant axis of the drag, and a release dismisses only in one
                // of the card's dismiss directions.
                boolean allowed = (adapter.getDismissDirection(0) & direction) != 0;
                boolean far = Math.max(Math.abs(dx), Math.abs(dy)) >= threshold();
                boolean fling = false;
                if (velocityTracker != null) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float v = (direction & (SWIPE_LEFT | SWIPE_RIGHT)) != 0 ? velocityTracker.getXVelocity()
                            : velocityTracker.getYVelocity();
                    // A fling counts only if its speed along the direction's axis has the same
                    // sign as the drag.
                    fling = adapter.isFastDismissAllowed(0) && Math.abs(v) > minFlingVelocity
                            && Math.signum(v) == Math.signum((direction & (SWIPE_LEFT | SWIPE_RIGHT)) != 0 ? dx : dy);
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                // A cancel always springs the card back.
                if (ev.getAction() == MotionEvent.ACTION_UP && allowed && direction != 0 && (far || fling)) {
                    // Moving 1.5 times the view size takes even a tilted card out of sight; the
                    // other axis stays where it was dragged.
                    float outX = (direction & SWIPE_LEFT) != 0 ? -getWidth() * 1.5f
                            : (direction & SWIPE_RIGHT) != 0 ? getWidth() * 1.5f : dx;
                    float outY = (direction & SWIPE_UP) != 0 ? -getHeight() * 1.5f
                            : (direction & SWIPE_DOWN) != 0 ? getHeight() * 1.5f : dy;
                    dismiss(top, outX, outY, direction);
                } else {
                    top.animate().translationX(0).translationY(0).rotation(0).setDuration(ANIM_DURATION)
                            .setListener(null).start();
                    for (OnCardSwipedListener l : new ArrayList<OnCardSwipedListener>(listeners)) {
                        l.onCardDragging(top, 0, direction);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private float threshold() {
        // A third of the width, but at least 1, so progress is never divided by zero before
        // layout.
        return Math.max(getWidth() / 3f, 1f);
    }

    private static int direction(float dx, float dy) {
        if (dx == 0 && dy == 0) {
            return 0;
        }
        // Ties go to the horizontal direction.
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT;
        }
        return dy < 0 ? SWIPE_UP : SWIPE_DOWN;
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void dismiss(View top, float toX, float toY, final int direction) {
        // Touches and removeCover are ignored until the animation ends.
        animating = true;
        int maxRotation = adapter == null ? 0 : adapter.getMaxRotation(0);
        // The card tilts by the full max rotation toward its horizontal exit; a purely vertical
        // exit does not tilt.
        float rotation = toX == 0 ? 0 : Math.signum(toX) * maxRotation;
        top.animate().translationX(toX).translationY(toY).rotation(rotation).setDuration(ANIM_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The card stays in cards and on screen until the listener removes the
                        // item and calls notifyItemRemoved.
                        animating = false;
                        for (OnCardSwipedListener l : new ArrayList<OnCardSwipedListener>(listeners)) {
                            l.onCardSwiped(direction);
                        }
                    }
                }).start();
    }
}
