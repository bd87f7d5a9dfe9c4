/*
 * Cartoon reader list that turns raw touches into region taps, drags, paging and zoom. On each
 * down, dispatchTouchEvent records the screen region and posts a delayed SINGLE_TAP message. Only
 * if no move, second pointer, drag claim or double tap arrives before the delay ends does
 * singleTapConfirmed run the region action. CartoonZoomHelper receives the touch stream from
 * onTouchEvent and reports drag, scale and fling back through GestureCallback, and onDraw applies
 * its matrix. In horizontal mode, fling snaps to a page chosen by the CartoonLayoutManager, which
 * must be the layout manager set on this view.
 */
package com.pelverix.cartoon;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

public class CartoonReaderView extends FamiliarRecyclerView implements CartoonZoomHelper.GestureCallback{

    /**
     * Called from singleTapConfirmed for a center tap that the trend callback did not consume; its
     * return value becomes the result of singleTapConfirmed.
     */
    public interface OnTouchCenterListener {
        /**
         * 点击回调
         */
        boolean onCenterTap(View readerView);
    }

    /**
     * onTrendRegion gets the first say on every confirmed single tap, and returning true skips all
     * default handling. onTrendDrag is asked at most once per gesture, after movement passes the
     * slop; returning true sets mTrendDrag, which stops further calls and cancels the pending
     * single tap.
     */
    public interface OnTouchTrendCallback {
        /**
         * 按区域点击回调
         */
        boolean onTrendRegion(int touchRegion);

        /**
         * 拖拽回调
         *
         * @return true 拦截默认
         */
        boolean onTrendDrag(int dragDir);
    }

    /**
     * Fired when a tap in non-vertical mode tries to page before the first page or past the last
     * one.
     */
    public interface OnTouchBoundaryListener {
        /**
         * 开始地方
         */
        void onStartBoundary();
        /**
         * 结尾地方
         */
        void onEndBoundary();
    }

    /**
     * Asked by canChildScroll about each descendant under the touch point, with coordinates local
     * to that child. Returning true lets that child keep the gesture instead of this view.
     */
    public interface InterceptMoveListener {
        boolean onInterceptMove(View child, float dx, float dy, float x, float y);
    }

    /**
     * Region codes written by fineTouchRegion and read by singleTapConfirmed and fling.
     */
    public static final int TOUCH_TOP = 1;
    public static final int TOUCH_CENTER = 0;
    public static final int TOUCH_LEFT = 2;
    public static final int TOUCH_RIGHT = 3;
    public static final int TOUCH_BOTTOM = 4;
    /**
     * Fraction of screen height scrolled by a top or bottom tap in vertical mode; for a 1920 px
     * screen the scroll is 1344 px.
     */
    protected static final float TOUCH_SCROLL_RATIO = 0.7f;
    protected int mScreenWidth;
    protected int mScreenHeight;

    /**
     * Distinct bit values, but mDragDirection only ever holds one of them at a time.
     */
    public static final int DRAG_LEFT = 0x00000010;
    public static final int DRAG_RIGHT = 0x00000020;
    public static final int DRAG_UP = 0x00000008;
    public static final int DRAG_DOWN = 0x00000040;

    private OnTouchCenterListener mCenterListener;

    private OnTouchTrendCallback mOnTouchTrendCallback;

    private OnTouchBoundaryListener mOnTouchBoundaryListener;

    private InterceptMoveListener interceptMoveEventListener;

    private CartoonZoomHelper mGestureProxy;

    protected WindowManager mWindowManager;

    private Handler mHandler;

    /**
     * These flags, with mDoubleTap and mAlwaysInBiggerTapRegion, decide when the delayed
     * SINGLE_TAP message confirms a tap.
     */
    private boolean mPointerDown = false;
    private boolean mStillDown;
    private int mDragDirection;
    private boolean mTrendDrag;

    private float mTouchDownX;
    private float mTouchDownY;

    private int mTouchRegion;// 区域
    private static final int SINGLE_TAP = 1;
    /**
     * A single tap is confirmed only after this system timeout, which leaves room for a second
     * tap.
     */
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    /**
     * A second down that comes less than 40 ms after the previous up does not count as a double
     * tap.
     */
    private static final int DOUBLE_TAP_MIN_TIME = 40;
    /**
     * Both events are copies made with MotionEvent.obtain, and each copy is recycled before it is
     * replaced.
     */
    private MotionEvent mPreviousUpEvent;

    private MotionEvent mCurrentDownEvent;
    /**
     * Set true on each down and cleared once the finger moves beyond the slop; a tap cannot be
     * confirmed after that.
     */
    private boolean mAlwaysInBiggerTapRegion;

    /**
     * Set by a non-center tap and reset on every down. fling reads it to tell the layout manager
     * that a tap, not a swipe, is turning the page.
     */
    private boolean mDeferConfirmSingleTap;

    /**
     * Squared slop, so it can be compared with squared distances without taking a square root.
     */
    private int mDoubleTapSlopSquare;

    private boolean mDoubleTap;

    public CartoonReaderView(Context context) {
        super(context);
        init(context);
    }

    public CartoonReaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CartoonReaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public int getTouchRegion() {
        return mTouchRegion;
    }

    public int getDragDirection() {
        return mDragDirection;
    }

    public boolean checkTouchSlop(float distanceX, float distanceY) {
        return mGestureProxy != null ? mGestureProxy.isDragThreshold(distanceX, distanceY) : false;
    }

    public boolean checkTouchVerticalSlop(float distanceX, float distanceY) {
        return mGestureProxy != null ? mGestureProxy.isVerticalDrag(distanceX, distanceY) : false;
    }

    public boolean checkTouchHorizontalSlop(float distanceX, float distanceY) {
        return mGestureProxy != null ? mGestureProxy.isHorizontalDrag(distanceX, distanceY) : false;
    }

    public void setOnTouchCartoonCenterListener(final OnTouchCenterListener centerListener) {
        this.mCenterListener = centerListener;
    }

    public void setInterceptMoveEventListener(InterceptMoveListener l) {
        this.interceptMoveEventListener = l;
    }

    public void setOnTouchTrendCallback(final OnTouchTrendCallback onTouchTrendCallback) {
        this.mOnTouchTrendCallback = onTouchTrendCallback;
    }

    public void setOnTouchBoundaryListener(OnTouchBoundaryListener listener) {
        this.mOnTouchBoundaryListener = listener;
    }

    /**
     * Every constructor ends here, so the helper and handler exist before any touch or size change
     * arrives.
     */
    private void init(Context context) {
        mGestureProxy = new CartoonZoomHelper(this);
        mGestureProxy.setCallback(this);
        mDoubleTapSlopSquare = (int) (mGestureProxy.touchSlop * mGestureProxy.touchSlop);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SINGLE_TAP:
                        // The tap is confirmed only when no second pointer went down, the finger
                        // is lifted, this is not a double tap, the finger never left the slop and
                        // no drag was claimed. Otherwise mDoubleTap is cleared so the next gesture
                        // starts fresh.
                        if (!mPointerDown && !mStillDown
                                && !mDoubleTap && mAlwaysInBiggerTapRegion && !mTrendDrag) {
                            singleTapConfirmed();
                        } else {
                            mDoubleTap = false;
                        }
                        break;
                }
            }
        };
    }

    /**
     * Reacquires the window manager if it is missing, then reads the default display size.
     */
    private DisplayMetrics obtainScreenMetrics() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics;
    }

    /**
     * Uses raw screen coordinates. The center is the middle half on both axes. For a 1080×1920
     * screen, a point with 270 < x < 810 and 480 < y < 1440 is TOUCH_CENTER. Outside that area,
     * horizontal reading splits at x = 540 into LEFT and RIGHT, and any other orientation splits
     * at y = 960 into TOP and BOTTOM.
     */
    public void fineTouchRegion(float x, float y) {
        DisplayMetrics dm = obtainScreenMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        int widthCen = mScreenWidth / 4;
        int heightCen = mScreenHeight / 4;

        boolean isCenW = x > widthCen && x < mScreenWidth - widthCen ? true : false;
        boolean isCenH = y > heightCen && y < mScreenHeight - heightCen ? true : false;

        if (isCenW && isCenH) {
            mTouchRegion = TOUCH_CENTER;
        } else {
            if (getManagerOrientation() == LinearLayoutManager.HORIZONTAL) {
                if (x > (mScreenWidth / 2)) {
                    mTouchRegion = TOUCH_RIGHT;
                } else {
                    mTouchRegion = TOUCH_LEFT;
                }
            } else {
                if (y > (mScreenHeight / 2)) {
                    mTouchRegion = TOUCH_BOTTOM;
                } else {
                    mTouchRegion = TOUCH_TOP;
                }
            }
        }
    }

    /**
     * Returns true when the tap was consumed or a page move was started. In vertical mode it
     * returns false after scrolling, and with a center listener it returns that listener's result.
     */
    protected boolean singleTapConfirmed() {
        boolean isNext = true;
        if (mOnTouchTrendCallback != null && mOnTouchTrendCallback.onTrendRegion(mTouchRegion)) {
            //拦截处理,这里不做处理。
        } else {
            //默认处理
            if (mTouchRegion == TOUCH_CENTER) {//点击中间
                if (mCenterListener != null) {
                    return mCenterListener.onCenterTap(this);
                }
            } else {
                mDeferConfirmSingleTap = true;
            }
            // Non-vertical branch: a tap toward a missing page reports the boundary and stops. Any
            // other tap goes through fling(0, 0), which asks the layout manager for the target
            // page.
            if (getManagerOrientation() != LinearLayoutManager.VERTICAL) {
                CartoonLayoutManager mLayoutManager = getCartoonLayoutManager();
                int pageCount = mLayoutManager.getPageCount();
                int mCurIndex = mLayoutManager.getCurrentPage();
                if (mTouchRegion == TOUCH_RIGHT) {
                    if (mCurIndex + 1 >= pageCount) {
                        if (mOnTouchBoundaryListener != null)
                            mOnTouchBoundaryListener.onEndBoundary();
                        return true;
                    }

                } else if (mTouchRegion == TOUCH_LEFT) {
                    if ((mCurIndex - 1) < 0) {
                        if (mOnTouchBoundaryListener != null)
                            mOnTouchBoundaryListener.onStartBoundary();
                        return true;
                    }
                }
                return fling(0, 0);
            } else {
                // mScreenHeight was refreshed by fineTouchRegion on the last down. A center tap
                // with no listener reaches here and scrolls nothing.
                int flingDis = (int) (mScreenHeight * TOUCH_SCROLL_RATIO);
                switch (mTouchRegion) {
                    case TOUCH_TOP:
                        smoothScrollBy(0, -flingDis);
                        break;
                    case TOUCH_BOTTOM:
                        smoothScrollBy(0, flingDis);
                        break;
                }
                isNext = false;
            }
        }
        return isNext;
    }

    /**
     * Casts the current layout manager, so any other LayoutManager type makes this throw
     * ClassCastException.
     */
    public CartoonLayoutManager getCartoonLayoutManager() {
        return ((CartoonLayoutManager) getLayoutManager());
    }

    /**
     * Zoom is reset only when switching to vertical; other orientations leave the helper
     * unchanged.
     */
    public void resetOriginalState(int orientation) {
        if (orientation == LinearLayoutManager.VERTICAL && mGestureProxy != null) {
            mGestureProxy.resetZoom();
        }
    }

    /**
     * Zoom is enabled only in vertical reading. The scroll edge mode passed to the helper follows
     * the same split: 1 for vertical, 0 otherwise.
     */
    public void changeGestureProxyAttribute() {
        if (mGestureProxy != null) {
            if (getManagerOrientation() == LinearLayoutManager.VERTICAL) {
                mGestureProxy.setZoomEnabled(true);
                mGestureProxy.setScrollEdge(1);
            } else {
                mGestureProxy.setZoomEnabled(false);
                mGestureProxy.setScrollEdge(0);
            }
        }
    }

    /**
     * Returns -1 when no layout manager is set, which counts as neither vertical nor horizontal.
     */
    public int getManagerOrientation() {
        CartoonLayoutManager mLayoutManager = getCartoonLayoutManager();
        return mLayoutManager == null ? -1 : mLayoutManager.getReadOrientation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The helper's base rect uses this view's bounds in its parent's coordinates.
        mGestureProxy.setBaseRect(getLeft(), getTop(), getRight(), getBottom());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Children are drawn after onDraw on the same canvas, so concatenating here applies the
        // helper's zoom and pan matrix to them.
        canvas.concat(mGestureProxy.suppMatrix);
    }

    /**
     * Tracks taps and drags before normal dispatch. The event is still passed to super in every
     * case.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getLayoutManager() == null) {
            return super.dispatchTouchEvent(ev);
        }
        int actionMasked = ev.getActionMasked();
        boolean result = false;
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                final float xdd = ev.getX();
                final float ydd = ev.getY();
                // If a child under the finger accepts the move, this view and its parents stop
                // intercepting. Tap tracking is skipped for the whole gesture.
                if (interceptMoveEventListener != null) {
                    if (canChildScroll(this, false, 0, 0, xdd, ydd)) {
                        requestDisallowInterceptTouchEvent(true);
                        return super.dispatchTouchEvent(ev);
                    }
                }
                mStillDown = true;
                mTrendDrag = false;
                mDeferConfirmSingleTap = false;
                //点击区域,确定点击方向
                mAlwaysInBiggerTapRegion = true;
                // The region is fixed at the down event, so a tap is judged by where it started.
                fineTouchRegion(ev.getRawX(), ev.getRawY());
                mTouchDownX = xdd;
                mTouchDownY = ydd;
                // A pending SINGLE_TAP means the previous tap is still unconfirmed. It is dropped,
                // and if timing and distance match, the new message posted below sees mDoubleTap
                // and clears it instead of confirming.
                boolean hasMessage = mHandler.hasMessages(SINGLE_TAP);
                if (hasMessage) {
                    mHandler.removeMessages(SINGLE_TAP);
                }
                if (hasMessage && isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, ev)) {
                    mDoubleTap = true;
                }
                if (mCurrentDownEvent != null) {
                    mCurrentDownEvent.recycle();
                }
                mCurrentDownEvent = MotionEvent.obtain(ev);
                mHandler.sendEmptyMessageDelayed(SINGLE_TAP, DOUBLE_TAP_TIMEOUT);

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mStillDown = false;
                mPointerDown = false;
                if (mPreviousUpEvent != null) {
                    mPreviousUpEvent.recycle();
                }
                // Kept so the next down can measure the gap from this up.
                mPreviousUpEvent = MotionEvent.obtain(ev);
                // A release with no scroll in progress triggers fling(0, 0), which in horizontal
                // mode snaps to the nearest page target.
                if (ev.getAction() == MotionEvent.ACTION_UP && getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    fling(0, 0);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mPointerDown = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement is measured from the down point. With a slop of 8 px, the threshold is
                // 64, so a move of (6, 6) gives 72 and counts as leaving the tap area.
                int deltax = (int) (ev.getX() - mTouchDownX);
                int deltay = (int) (ev.getY() - mTouchDownY);
                int distance = (deltax * deltax) + (deltay * deltay);
                if (distance > mDoubleTapSlopSquare) {
                    mAlwaysInBiggerTapRegion = false;
                    //触发拖拽,这里进行判断是否拦截。
                    if (mOnTouchTrendCallback != null && !mTrendDrag) {
                        // The dominant axis sets the direction. A tie, where |dx| equals |dy|,
                        // counts as vertical.
                        if (Math.abs(deltax) > Math.abs(deltay)) {
                            if (deltax < 0) {
                                mDragDirection = DRAG_LEFT;
                            } else {
                                mDragDirection = DRAG_RIGHT;
                            }
                        } else {
                            if (deltay < 0) {
                                mDragDirection = DRAG_UP;
                            } else {
                                mDragDirection = DRAG_DOWN;
                            }
                        }
                        if (mOnTouchTrendCallback.onTrendDrag(mDragDirection)) {
                            mTrendDrag = true;
                        }
                    }
                }
                break;
        }
        result = super.dispatchTouchEvent(ev);
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (getLayoutManager() == null) {
            result = super.onInterceptTouchEvent(ev);
            return result;
        }
        final float xd = ev.getX();
        final float yd = ev.getY();
        if (interceptMoveEventListener != null) {
            if (canChildScroll(this, false, 0, 0, xd, yd)) {
                requestDisallowInterceptTouchEvent(true);
                result = false;
            } else {
                if (getManagerOrientation() == LinearLayoutManager.VERTICAL) {
                    result = true;
                } else {
                    result = super.onInterceptTouchEvent(ev);
                }
            }
        } else {
            if (getManagerOrientation() == LinearLayoutManager.VERTICAL) {
                result = true;
            } else {
                result = super.onInterceptTouchEvent(ev);
            }
        }
        return result;
    }

    /**
     * RecyclerView handles the event first, then the zoom helper sees the same event. The result
     * is true if either one consumed it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        boolean resultSuper = super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {//复位速度
            fling(0, 0);
        }
        if (mGestureProxy.onTouchEvent(ev)) {
            result = true;
        } else if (resultSuper) {
            result = true;
        }
        return result;
    }

    /**
     * In horizontal mode this never performs a velocity fling. It scrolls to the position the
     * layout manager picks from the velocity and always returns true. A pending tap turn is passed
     * on first, so the layout manager knows which region was tapped.
     */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        // 横向滚动方式
        boolean result = true;
        if (getManagerOrientation() == LinearLayoutManager.HORIZONTAL) {
            final CartoonLayoutManager cartoonLayoutManager = getCartoonLayoutManager();
            if (mDeferConfirmSingleTap) {
                cartoonLayoutManager.setDeferredTurn(true);
                cartoonLayoutManager.setTouchRegion(mTouchRegion);
            }
            smoothScrollToPosition(cartoonLayoutManager.findTargetPosition(velocityX, velocityY));
        } else {
            result = super.fling(velocityX, velocityY);
        }
        return result;
    }

    @Override
    public void onDown(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public void onDoubleTap(MotionEvent e) {

    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Redraws so onDraw applies the helper's updated matrix.
     */
    @Override
    public void onDrag(float dx, float dy) {
        invalidate();
    }

    /**
     * A fling reported by the helper is routed through this view's fling, so horizontal mode still
     * snaps to a page.
     */
    @Override
    public void onFling(float velocityX, float velocityY) {
        fling(-(int) velocityX, -(int) velocityY);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        invalidate();
    }

    /**
     * Requires the gap from the first up to the second down to be between 40 ms and the timeout.
     * The two downs must also be less than 100 px apart: offsets of (60, 70) give 8500 < 10000 and
     * count as a double tap.
     */
    private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
        if (firstDown == null || firstUp == null || !mAlwaysInBiggerTapRegion) {
            return false;
        }
        final long deltaTime = secondDown.getEventTime() - firstUp.getEventTime();
        if (deltaTime > DOUBLE_TAP_TIMEOUT || deltaTime < DOUBLE_TAP_MIN_TIME) {
            return false;
        }
        int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
        int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
        return (deltaX * deltaX + deltaY * deltaY < 10000);
    }

    /**
     * Walks children from the top-most drawn one down, hit-tests each using its translation, and
     * recurses with coordinates local to that child. The root view itself is never asked, because
     * checkV is false on the first call. Callers must have set interceptMoveEventListener before
     * calling this.
     */
    protected boolean canChildScroll(View v, boolean checkV, float dx, float dy, float x, float y) {
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            final int count = group.getChildCount();
            for (int i = count - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                final int childLeft = child.getLeft() + supportGetTranslationX(child);
                final int childRight = child.getRight() + supportGetTranslationX(child);
                final int childTop = child.getTop() + supportGetTranslationY(child);
                final int childBottom = child.getBottom() + supportGetTranslationY(child);
                if (x >= childLeft && x < childRight && y >= childTop && y < childBottom) {
                    if (canChildScroll(child, true, dx, dy, x - childLeft, y - childTop)) {
                        return true;
                    }
                }
            }
        }
        return checkV && interceptMoveEventListener.onInterceptMove(v, dx, dy, x, y);
    }

    /**
     * View translation exists only from Honeycomb on; on older versions it is treated as 0.
     */
    private int supportGetTranslationY(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return (int) view.getTranslationY();
        }
        return 0;
    }

    private int supportGetTranslationX(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return (int) view.getTranslationX();
        }
        return 0;
    }
}
