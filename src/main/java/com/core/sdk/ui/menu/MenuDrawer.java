package com.core.sdk.ui.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 左侧抽屉菜单：菜单容器(getMenuContainer)在左，内容容器(getContentContainer)随菜单打开向右滑动。
 * 可用openMenu/closeMenu打开关闭，也可从左边缘(或全屏，见setTouchMode)横向拖动。
 * XML中声明时第一个子View放入菜单容器，第二个放入内容容器。
 */
public class MenuDrawer extends ViewGroup {

    /**
     * States reported to OnDrawerStateChangeListener. DRAGGING is set while a finger moves the
     * drawer; moveTo sets the others.
     */
    public static final int STATE_CLOSED = 0;
    public static final int STATE_CLOSING = 1;
    public static final int STATE_DRAGGING = 2;
    public static final int STATE_OPENING = 4;
    public static final int STATE_OPEN = 8;

    /**
     * NONE disables dragging, though openMenu still works. BEZEL starts a drag only within
     * touchBezelSize of the left edge. FULLSCREEN starts it anywhere.
     */
    public static final int TOUCH_MODE_NONE = 0;
    public static final int TOUCH_MODE_BEZEL = 1;
    public static final int TOUCH_MODE_FULLSCREEN = 2;

    private static final int ANIMATION_DURATION = 250;

    public interface OnDrawerStateChangeListener {
        void onDrawerStateChange(int oldState, int newState);

        void onDrawerSlide(float openRatio, int offsetPixels);
    }

    /**
     * 拖动开始前询问：返回true表示该View自己处理这次横向移动，抽屉不拦截
     */
    public interface OnInterceptMoveEventListener {
        boolean isViewDraggable(View v, int dx, int x, int y);
    }

    protected final FrameLayout menuContainer;
    protected final FrameLayout contentContainer;

    private int menuSize;
    private int touchMode = TOUCH_MODE_BEZEL;
    private int touchBezelSize;
    /**
     * Kept within 0..menuSize by setOffsetPixels; 0 is closed, menuSize is fully open.
     */
    private float offsetPixels = 0;
    private int drawerState = STATE_CLOSED;
    private OnDrawerStateChangeListener onDrawerStateChangeListener;
    private OnInterceptMoveEventListener onInterceptMoveEventListener;
    private ValueAnimator animator;

    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging = false;
    private VelocityTracker velocityTracker;

    public MenuDrawer(Context context) {
        this(context, null);
    }

    public MenuDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        menuContainer = new FrameLayout(context);
        contentContainer = new FrameLayout(context);
        // The containers take indexes 0 and 1, so children inflated from XML land at index 2 and
        // up, which onFinishInflate relies on.
        super.addView(menuContainer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.addView(contentContainer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounded to nearest: at density 1.5 this gives 360px, and the
        // bezel gives 36px.
        menuSize = (int) (240 * density + 0.5f);
        touchBezelSize = (int) (24 * density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 把Activity当前的内容放进一个新的抽屉的内容容器中
     */
    public static MenuDrawer attach(Activity activity) {
        // Call after the Activity's setContentView. Only the first child of the content frame
        // moves; with none, the drawer's content starts empty.
        ViewGroup decorContent = (ViewGroup) activity.findViewById(android.R.id.content);
        MenuDrawer drawer = new MenuDrawer(activity);
        View content = decorContent.getChildCount() > 0 ? decorContent.getChildAt(0) : null;
        if (content != null) {
            decorContent.removeView(content);
            drawer.contentContainer.addView(content, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        decorContent.addView(drawer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return drawer;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children declared in XML: the first is the menu, the second the content.
        while (getChildCount() > 2) {
            View child = getChildAt(2);
            removeViewAt(2);
            FrameLayout target = menuContainer.getChildCount() == 0 ? menuContainer : contentContainer;
            target.addView(child, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public ViewGroup getMenuContainer() {
        return menuContainer;
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    public void setMenuView(int layoutResId) {
        menuContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, menuContainer, true);
    }

    public void setMenuView(View view) {
        menuContainer.removeAllViews();
        menuContainer.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContentView(View view) {
        contentContainer.removeAllViews();
        contentContainer.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 菜单宽度(像素)
     */
    public void setMenuSize(int size) {
        this.menuSize = size;
        // Keeps an open drawer flush with the new width; a partial offset is clamped only on the
        // next setOffsetPixels.
        if (drawerState == STATE_OPEN) {
            offsetPixels = size;
        }
        requestLayout();
    }

    public int getMenuSize() {
        return menuSize;
    }

    public void setTouchMode(int mode) {
        this.touchMode = mode;
    }

    /**
     * 从左边缘开始拖动的有效宽度(像素)
     */
    public void setTouchBezelSize(int size) {
        this.touchBezelSize = size;
    }

    public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
        this.onDrawerStateChangeListener = listener;
    }

    public void setOnInterceptMoveEventListener(OnInterceptMoveEventListener listener) {
        this.onInterceptMoveEventListener = listener;
    }

    public int getDrawerState() {
        return drawerState;
    }

    public boolean isMenuVisible() {
        // Also true mid-drag or mid-animation, when the offset is above 0 but the state is not
        // OPEN.
        return offsetPixels > 0 || drawerState == STATE_OPEN;
    }

    public void openMenu() {
        openMenu(true);
    }

    public void closeMenu() {
        closeMenu(true);
    }

    public void openMenu(boolean animate) {
        moveTo(menuSize, animate, STATE_OPENING, STATE_OPEN);
    }

    public void closeMenu(boolean animate) {
        moveTo(0, animate, STATE_CLOSING, STATE_CLOSED);
    }

    public void toggleMenu() {
        // A drawer that is opening toggles closed; CLOSING, DRAGGING and CLOSED all open.
        if (drawerState == STATE_OPEN || drawerState == STATE_OPENING) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    private void setDrawerState(int state) {
        // The listener fires only on a real change, so repeated DRAGGING sets are silent.
        if (state != drawerState) {
            int old = drawerState;
            drawerState = state;
            if (onDrawerStateChangeListener != null) {
                onDrawerStateChangeListener.onDrawerStateChange(old, state);
            }
        }
    }

    protected void setOffsetPixels(float offset) {
        // Clamps to [0, menuSize]. The ratio for 120 of 240 is 0.5, and a menuSize of 0 reports 0
        // instead of dividing by zero.
        offsetPixels = Math.max(0, Math.min(menuSize, offset));
        applyOffset((int) offsetPixels);
        if (onDrawerStateChangeListener != null) {
            float ratio = menuSize == 0 ? 0 : offsetPixels / menuSize;
            onDrawerStateChangeListener.onDrawerSlide(ratio, (int) offsetPixels);
        }
    }

    /**
     * 按偏移量摆放菜单和内容：内容右移，菜单从左侧滑入
     */
    protected void applyOffset(int offset) {
        contentContainer.setTranslationX(offset);
        // The menu starts menuSize to the left of the screen and reaches x=0 when the offset
        // equals menuSize.
        menuContainer.setTranslationX(offset - menuSize);
    }

    private void moveTo(final int target, boolean animate, int movingState, final int endState) {
        // Stops a running move so two animators never write the offset. The cancelled one skips
        // its end step through its own flag.
        if (animator != null) {
            animator.cancel();
        }
        // Without animation, or already at the target, the state jumps straight to the end state
        // with no moving state in between.
        if (!animate || offsetPixels == target) {
            setOffsetPixels(target);
            setDrawerState(endState);
            return;
        }
        setDrawerState(movingState);
        // Starts from the current offset, so releasing a drag or reversing mid-animation continues
        // from where the drawer is.
        animator = ValueAnimator.ofFloat(offsetPixels, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffsetPixels((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Animator.cancel() also calls onAnimationEnd. This flag stops a cancelled move from
            // snapping to its old target over the newer one.
            private boolean canceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    setOffsetPixels(target);
                    setDrawerState(endState);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec sizes are used whatever the mode, so the drawer expects a parent that gives it a
        // definite size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        contentContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The menu is never wider than the drawer itself.
        menuContainer.measure(MeasureSpec.makeMeasureSpec(Math.min(menuSize, width), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        contentContainer.layout(0, 0, r - l, b - t);
        menuContainer.layout(0, 0, menuContainer.getMeasuredWidth(), b - t);
        // Reapplies the translation, since layout can follow a menuSize change.
        applyOffset((int) offsetPixels);
    }

    private boolean canStartDrag(float x) {
        if (touchMode == TOUCH_MODE_NONE) {
            return false;
        }
        // Once the menu shows, a drag may start anywhere, so it can be pushed closed.
        if (isMenuVisible()) {
            return true;
        }
        return touchMode == TOUCH_MODE_FULLSCREEN || x <= touchBezelSize;
    }

    /**
     * Asks the listener about the deepest views under the point, from the innermost out.
     */
    private boolean isChildDraggable(View v, int dx, int x, int y) {
        if (onInterceptMoveEventListener == null || v == null) {
            return false;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            // Walks children from the topmost down. The point is shifted into each child's
            // coordinates, including the parent's scroll, and the first view on the path that the
            // listener claims wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int cx = x + v.getScrollX() - child.getLeft();
                int cy = y + v.getScrollY() - child.getTop();
                if (child.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0
                        && cx < child.getWidth() && cy < child.getHeight()) {
                    if (isChildDraggable(child, dx, cx, cy)) {
                        return true;
                    }
                }
            }
        }
        return onInterceptMoveEventListener.isViewDraggable(v, dx, x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // A tap on the visible content while the menu is open closes it.
                return isMenuVisible() && ev.getX() > offsetPixels;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // A drag needs horizontal travel beyond touch slop that exceeds vertical travel,
                // an allowed start point, and no child claiming the move. dx is measured from the
                // down point.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && canStartDrag(downX)
                        && !isChildDraggable(contentContainer, (int) dx, (int) downX, (int) downY)) {
                    dragging = true;
                    // Resets lastX so the slop distance is not applied as a jump.
                    lastX = ev.getX();
                    setDrawerState(STATE_DRAGGING);
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // One tracker per gesture, obtained on the first event and recycled on UP or CANCEL.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // Returning true on DOWN is needed to receive the MOVE and UP events that follow.
                return isMenuVisible() || canStartDrag(downX);
            case MotionEvent.ACTION_MOVE:
                // Unlike the intercept path, vertical travel is not compared here.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop && canStartDrag(downX)) {
                    dragging = true;
                    setDrawerState(STATE_DRAGGING);
                }
                if (dragging) {
                    setOffsetPixels(offsetPixels + ev.getX() - lastX);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second. A fling faster than 1000 px/s decides the
                // direction; otherwise half the menu width does, so release at 300 of 480 opens.
                velocityTracker.computeCurrentVelocity(1000);
                float vx = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (dragging) {
                    dragging = false;
                    if (vx > 1000 || (vx > -1000 && offsetPixels > menuSize / 2f)) {
                        openMenu(true);
                    } else {
                        closeMenu(true);
                    }
                } else if (isMenuVisible() && ev.getX() > offsetPixels) {
                    closeMenu(true);
                }
                return true;
            default:
                return true;
        }
    }
}
