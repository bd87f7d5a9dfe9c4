/*
 * Stacks pages that implement StickyChildView, each one parent height tall, with optional TextView
 * hint strips of textHintHeight placed between them in child order, and moves between pages by
 * changing its own scroll offset. During a gesture, dispatchTouchEvent decides whether the pager
 * takes over the drag, either because the offset already sits between pages or because the current
 * page reports it is at its top or bottom edge; otherwise the children get the events.
 * onTouchEvent then moves the content with the finger, scaled by stickyRatio, and on release
 * starts a Scroller animation to a page boundary. computeScroll runs that animation and, once it
 * lands on a boundary, updates currentPage and notifies the listener. The touch methods share
 * mLastY, mScrollStart, mIsHandledTouchEvent, needCorrectActionUp and isScrolling. onMeasure must
 * have run before any touch, since it fills the page and hint lists and sets the sizes the
 * boundary math uses.
 */
package com.pelverix.widget.stickyVerticalViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import com.core.sdk.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直方向的粘性 view pager
 */

public class StickyVerticalViewPager extends ViewGroup {
    /**
     * Index into mChildViewBases, changed only when the offset is an exact multiple of the page
     * stride (parentHeight + textHintHeight) or when a drag hits the first or last edge.
     */
    private int currentPage = 0;
    private Scroller mScroller;
    /**
     * Scroll offset where the pager took over the current drag; release compares the final offset
     * with it.
     */
    private int mScrollStart;
    private int scrollThreshold;
    private int mScrollEnd;
    /**
     * Factor from finger movement to scroll movement: with 0.5, a 40 px drag scrolls 20 px.
     */
    private float stickyRatio = 0.5f;
    private int mLastY;
    private int mTouchSlop;
    private String TAG = "ssvp";
    private int parentHeight, parentWidth;
    /**
     * Rebuilt from the children on every measure pass, in child order.
     */
    private List<TextView> mTextViews = new ArrayList<TextView>();//所有的textview
    /**
     * Filled only by addFootView; setHintText indexes it in step with mTextViews, so it needs at
     * least as many entries.
     */
    private List<TextView> mFootTextViews = new ArrayList<TextView>();//所有的底部textview
    private List<StickyChildView> mChildViewBases = new ArrayList<StickyChildView>();
    private List<String> mPageTextHint;
    /**
     * Set to 0 in onMeasure when there are no TextView children, so the page stride falls back to
     * parentHeight alone.
     */
    private int textHintHeight = ScreenUtil.dip2px(getContext(), 80);
    private int mScrollDuration = 600;

    /**
     * Cleared when a drag snaps to the first or last page edge, so the release that follows starts
     * no settle animation; the next handled move sets it again.
     */
    private boolean needCorrectActionUp = true;

    public StickyVerticalViewPager(Context context) {
        super(context);
        init();
    }

    public StickyVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickyVerticalViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * True from a settling release until the Scroller finishes; onTouchEvent passes events to the
     * superclass meanwhile.
     */
    private boolean isScrolling;
    private int actionDownY;
    /**
     * Whether the pager, rather than a child, owns the current gesture; reset on each ACTION_DOWN.
     */
    private boolean mIsHandledTouchEvent = false;


    /**
     * 添加底部提示文本控件
     *
     * @param textView
     */
    public void addFootView(TextView textView) {
        this.mFootTextViews.add(textView);
    }

    private void init() {
        mPageTextHint = new ArrayList<String>();
        mScroller = new Scroller(getContext());
        this.mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Minimum distance a release must cover past mScrollStart to move to another page.
        scrollThreshold = ScreenUtil.dip2px(getContext(), 40);
    }

    public void setPageTextHint(List<String> mPageTextHint) {
        // Copies the labels into the pager's own list; setHintText only uses them when there is
        // exactly one more label than hint strips.
        this.mPageTextHint.clear();
        this.mPageTextHint.addAll(mPageTextHint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each page gets parentHeight and each TextView gets textHintHeight, stacked in child
        // order. With H 1000, h 240 and the order page, hint, page, the tops are 0, 1000 and 1240.
        // Children of any other type are not laid out.
        int childCount = getChildCount();
        int scrollCount = 0;
        int textHintCount = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView instanceof StickyChildView) {
                childView.layout(getPaddingLeft(), parentHeight * scrollCount + textHintHeight * textHintCount,
                        parentWidth - getPaddingRight(), parentHeight * (scrollCount + 1) + textHintHeight * textHintCount);
                scrollCount++;
            }
            if (childView instanceof TextView) {
                childView.layout(getPaddingLeft(), scrollCount * parentHeight + textHintHeight * textHintCount, parentWidth - getPaddingRight(),
                        parentHeight * scrollCount + (textHintCount + 1) * textHintHeight);
                textHintCount++;
            }
        }
    }


    public void setStickyRatio(float stickyRatio) {
        this.stickyRatio = stickyRatio;
    }


    /**
     * The new TextView is counted as a hint strip on the next measure pass and sits wherever it
     * falls in child order.
     */
    public void addTextHint() {
        TextView textView = new TextView(getContext());
        textView.setTextColor(0xFF929292);
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(getContext(), 80)));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(textView);
    }

    private int resultParentHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        // Both lists are cleared first so repeated measure passes don't duplicate entries.
        mTextViews.clear();
        mChildViewBases.clear();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        this.parentWidth = width;
        // Each page is as tall as the height the parent offers the pager.
        this.parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            View childView = getChildAt(i);
            if (childView instanceof StickyChildView) {
                mChildViewBases.add(((StickyChildView) childView));
            }
            if (childView instanceof TextView) {
                mTextViews.add((TextView) childView);
            }
        }

        if (mTextViews.size() == 0) {
            this.textHintHeight = 0;
        } else {
            this.textHintHeight = ScreenUtil.dip2px(getContext(), 80);
        }
        // Total content height, also used as the lower scroll limit. Three pages and two hints
        // with H 1000 and h 240 give 3480.
        resultParentHeight = mChildViewBases.size() * parentHeight + mTextViews.size() * textHintHeight;
        this.setMeasuredDimension(width, resultParentHeight);
    }

    public int getParentHeight() {
        return parentHeight;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                actionDownY = (int) ev.getY();
                mLastY = (int) ev.getY();
                //一次event序列开始 记录当前的位置为scroll开始的位置;
                mScrollStart = getScrollY();
                //一次event序列开始 初始化mIsHandledTouchEvent为false
                mIsHandledTouchEvent = false;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //给到自己处理 最后退出一次更新事件
                if (mIsHandledTouchEvent) {
                    // Only a gesture the pager took over is settled by its own onTouchEvent;
                    // otherwise the release goes to the children.
                    return onTouchEvent(ev);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down since the last recorded position.
                float deltaY = ev.getY() - mLastY;
                //滑动距离超过touchSlop才开始判断是否翻页
                boolean passed = Math.abs(actionDownY - ev.getY()) > mTouchSlop;
                if (passed) {
                    // A remainder means the offset sits between pages, so the pager keeps the drag
                    // whatever the child says. With stride 1240, an offset of 1300 is
                    // mid-transition. At a boundary, the pager takes over only if the current page
                    // reports it is at the edge in the drag direction.
                    if (getScrollY() % (parentHeight + this.textHintHeight) != 0) {
                        // 当前不在页面边界 继续由自己处理滚动
                        mIsHandledTouchEvent = true;
                        return onTouchEvent(ev);
                    } else {
                        //竖直滚动
                        if (deltaY > 0 && isReadyForPullDown()) {
                            // 下拉且当前页已在顶部
                            mIsHandledTouchEvent = true;
                            //处理 ACTION_MOVE
                            return onTouchEvent(ev) || super.dispatchTouchEvent(ev);
                        } else if (deltaY < 0 && isReadyForPullUp()) {
                            // 上拉且当前页已在底部
                            mIsHandledTouchEvent = true;
                            //处理 ACTION_MOVE
                            return onTouchEvent(ev) || super.dispatchTouchEvent(ev);
                        }
                    }
                }
                // Reached below the touch slop, or at a boundary where the page can still scroll.
                // Re-basing mLastY and mScrollStart here makes a later takeover measure from this
                // point, not from ACTION_DOWN.
                mIsHandledTouchEvent = false;
                //不是翻页滚动  重置本次mIsHandledTouchEvent为false 并更新上次触点值
                mLastY = (int) ev.getY();
                //记录当前的位置为scroll开始的位置;
                mScrollStart = getScrollY();
                //不拦截事件,保证正常回调
                break;
        }
        //ACTION_DOWN  ACTION_UP  不是翻页滚动的 ACTION_MOVE 交给子控件处理
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches are ignored while the release animation settles.
        if (isScrolling) {
            return super.onTouchEvent(event);
        }
        obtainVelocity(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A manual drag must report its page change, so a pending skip from a programmatic
                // move is dropped.
                skipNotifyListener = false;
                mScrollStart = getScrollY();
                mLastY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                //只有已接管本次event序列时才跟随手指滚动
                if (mIsHandledTouchEvent) {
                    needCorrectActionUp = true;
                    if (!mScroller.isFinished()) {
                        // Stops any running animation, for example one from setCurrentPosition,
                        // which does not set isScrolling.
                        mScroller.abortAnimation();
                    }
                    int deltaY = (int) ((mLastY - (int) event.getY()) * stickyRatio);
                    int toScrollY = getScrollY();
                    //判断是否达到边界,到达第一页/最后就不带缓动跟随
                    if (deltaY < 0 && toScrollY + deltaY <= 0) {
                        int currentPosition = getScrollY() / (this.parentHeight + this.textHintHeight);
                        if (currentPosition != this.currentPage) {
                            this.currentPage = currentPosition;
                        }
                        //到达边界 忽略本次actionup
                        needCorrectActionUp = false;
                        scrollBy(0, -toScrollY % parentHeight);
                        mIsHandledTouchEvent = false;
                        return false;
                    }
                    // The bottom edge would be passed, so the offset snaps to the last page's top,
                    // for example 3480 - 1000 = 2480.
                    if (deltaY > 0 && toScrollY + deltaY >= resultParentHeight - this.parentHeight) {
                        int currentPosition = getScrollY() / (this.parentHeight + this.textHintHeight);
                        if (currentPosition != this.currentPage) {
                            this.currentPage = currentPosition;
                        }
                        //到达边界 忽略本次actionup
                        needCorrectActionUp = false;
                        scrollBy(0, resultParentHeight - this.parentHeight - toScrollY);
                        mIsHandledTouchEvent = false;
                        return false;
                    }

                    // Labels are updated from the offset before this move is applied.
                    setHintText();
                    scrollBy(0, deltaY);
                    mLastY = (int) event.getY();
                } else {
                    return false;
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After an edge snap, the release is consumed without settling.
                if (!needCorrectActionUp) {
                    return true;
                }
                mScrollEnd = getScrollY();
                int scrollDelta = mScrollEnd - mScrollStart;
                //向下一页滑动: 达到幅度滚动到下一页 没达到回到当前页
                if (wantScrollToNext() && mScrollEnd > 0) {
                    if (shouldScrollToNext()) {
                        // Distance to the next boundary: with stride 1240 and an end offset of
                        // 100, dy is 1140, landing at 1240.
                        int dy = parentHeight + textHintHeight - mScrollEnd % (parentHeight + textHintHeight);
                        if ((getScrollY() + dy) % (parentHeight + textHintHeight) != 0) {
                            dy = dy + parentHeight + textHintHeight - (getScrollY() + dy) % (parentHeight + textHintHeight);
                        }
                        // The last page's top is clamped so the animation never exposes space
                        // below the content.
                        if (getScrollY() + dy > resultParentHeight - parentHeight) {
                            dy = (resultParentHeight - parentHeight) - getScrollY();
                        }
                        mScroller.startScroll(0, getScrollY(), 0, dy, mScrollDuration);
                    } else {

                        // Drops back to the boundary below: an end offset of 1300 with stride 1240
                        // gives -60, landing at 1240.
                        int dy = -mScrollEnd % (parentHeight + textHintHeight);

                        if ((getScrollY() + dy) % (parentHeight + textHintHeight) != 0) {
                            dy = parentHeight + textHintHeight - getScrollY() % (parentHeight + textHintHeight);
                        }
                        mScroller.startScroll(0, getScrollY(), 0, dy, mScrollDuration);
                    }
                    isScrolling = true;
                }

                //向上一页滑动: 达到幅度滚动到上一页 没达到回到当前页
                if (wantScrollToPre() && mScrollEnd < resultParentHeight) {
                    //并确保滑动的距离不超过实际距离
                    if (shouldScrollToPre()) {
                        // Goes one stride above the drag start. Starting at 1240 and ending at
                        // 1100 gives dy -1100, landing at 0. The next check snaps an unaligned
                        // target down to a boundary, and the clamp keeps it from going below 0.
                        int dy = -parentHeight - textHintHeight - scrollDelta;

                        if ((getScrollY() + dy) % (parentHeight + textHintHeight) != 0) {
                            dy = dy - (getScrollY() + dy) % (textHintHeight + parentHeight);
                        }

                        if (getScrollY() + dy < 0) {
                            dy = -getScrollY();
                        }
                        mScroller.startScroll(0, getScrollY(), 0, dy, mScrollDuration);
                    } else {
                        // Returns to the drag start. If that start was unaligned, the offset
                        // instead drops to the boundary below it.
                        int dy = -scrollDelta;
                        if ((getScrollY() + dy) % (parentHeight + textHintHeight) != 0) {
                            dy = -getScrollY() % (parentHeight + textHintHeight);
                        }
                        mScroller.startScroll(0, getScrollY(), 0, dy, mScrollDuration);
                    }
                    isScrolling = true;
                }
                // Triggers computeScroll, which runs the animation that was just started.
                postInvalidate();
                recycleVelocity();
                break;
        }
        return true;
    }

    private void setHintText() {
        // Labels apply only with one label per page. For each hint i, label i names the page above
        // and label i+1 names the page below.
        if (mTextViews.size() + 1 == mPageTextHint.size()) {
            for (int i = 0; i < mTextViews.size(); i++) {
                // The offset's remainder is past half a page, meaning the user is pulling down
                // toward a previous page. The strip's text reads "release" once the threshold is
                // passed, and "keep sliding down" before that.
                if (getScrollY() % (parentHeight + textHintHeight) > parentHeight / 2) {
                    if (shouldScrollToPre()) {
                        mTextViews.get(i).setText("松开查看" + mPageTextHint.get(i) + "分类");
                    } else {
                        mTextViews.get(i).setText("继续下滑查看" + mPageTextHint.get(i) + "分类");
                    }
                    mFootTextViews.get(i).setText(" ");
                    mTextViews.get(i).setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    mTextViews.get(i).setPadding(0, 0, 0, ScreenUtil.dip2px(getContext(), 14));
                }
                // The offset's remainder is under half a page, meaning the user is pulling up
                // toward the next page, so the footer gets the prompt. A remainder of exactly half
                // a page leaves the text unchanged.
                if (getScrollY() % (parentHeight + textHintHeight) < parentHeight / 2) {
                    mTextViews.get(i).setText(" ");
                    if (shouldScrollToNext()) {
                        mFootTextViews.get(i).setText("松开查看" + mPageTextHint.get(i + 1) + "分类");
                    } else {
                        mFootTextViews.get(i).setText("继续上滑查看" + mPageTextHint.get(i + 1) + "分类");
                    }
                    mTextViews.get(i).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    mTextViews.get(i).setPadding(0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Needs currentPage to be within mChildViewBases, which onMeasure fills.
     */
    private boolean isReadyForPullUp() {
        return mChildViewBases.get(currentPage).isReadyForPullUp();
    }

    private boolean isReadyForPullDown() {
        return mChildViewBases.get(currentPage).isReadyForPullDown();
    }

    /**
     * Animates to a page boundary. skipNotifyListener keeps computeScroll from reporting this move
     * to the listener.
     */
    public void setCurrentPosition(int position) {
        if (position != currentPage) {
            skipNotifyListener=true;
            mIsHandledTouchEvent = false;
            for (TextView textView : mTextViews) {
                textView.setText("");
            }
            for (TextView textView : mFootTextViews) {
                textView.setText(" ");
            }
            // Target offset is position × stride: page 2 with stride 1240 is 2480.
            int dy = (parentHeight + this.textHintHeight) * position - getScrollY();
            mScroller.startScroll(0, getScrollY(), 0, dy, mScrollDuration);
            postInvalidate();
        }
    }

    public void clear() {
        //清空所有子控件并回滚到顶部
        removeAllViews();
        scrollTo(0, 0);
        mTextViews.clear();
        mFootTextViews.clear();
        mPageTextHint.clear();
        mChildViewBases.clear();
    }

    public void setCurrentPositionImmediately(int position) {
        if (position != currentPage) {
            skipNotifyListener=true;
            mIsHandledTouchEvent = false;
            for (TextView textView : mTextViews) {
                textView.setText("");
            }
            for (TextView textView : mFootTextViews) {
                textView.setText(" ");
            }
            // Jumps with no animation. The next computeScroll finds the Scroller finished and the
            // offset aligned, so it updates currentPage without notifying.
            scrollTo(0, (parentHeight + this.textHintHeight) * position);
        }
    }

    private boolean shouldScrollToNext() {
        // Uses the live offset; at release this equals mScrollEnd.
        return getScrollY() - mScrollStart > scrollThreshold;
    }

    private boolean wantScrollToNext() {
        return mScrollEnd > mScrollStart;
    }

    private boolean shouldScrollToPre() {
        return -getScrollY() + mScrollStart > scrollThreshold;
    }

    private boolean wantScrollToPre() {
        return mScrollEnd < mScrollStart;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While animating, the offset follows the Scroller and another frame is requested.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidate();
        } else {
            // The page index changes only on an exact boundary; a stopped but unaligned offset
            // keeps the old index.
            if (getScrollY() % (parentHeight + this.textHintHeight) == 0) {
                int currentPosition = getScrollY() / (this.parentHeight + this.textHintHeight);
                if (currentPosition != this.currentPage) {
                    this.currentPage = currentPosition;
                    if (currentPosition > 0) {
                        // Resets the page directly above the new current page to its head.
                        this.mChildViewBases.get(currentPosition - 1).scrollToHead();
                    }
                    if (mOnPageChangeListener != null && !skipNotifyListener ) {
                        mOnPageChangeListener.onPageChanged(this.currentPage);
                    }
                    skipNotifyListener=false;
                }
            }
            // Cleared whenever no animation is running, which re-enables touch handling.
            isScrolling = false;
        }
    }

    private VelocityTracker mVelocityTracker;

    private int getVelocity() {
        // 1000 gives velocity in pixels per second.
        mVelocityTracker.computeCurrentVelocity(1000);
        return (int) mVelocityTracker.getYVelocity();
    }

    private void recycleVelocity() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void obtainVelocity(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * Set by setCurrentPosition and setCurrentPositionImmediately. Cleared when computeScroll
     * records a page change, or on ACTION_DOWN in onTouchEvent.
     */
    private boolean skipNotifyListener = false;

    private OnPageChangeListener mOnPageChangeListener;

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.mOnPageChangeListener = listener;
    }


    /**
     * Called from computeScroll with the new page index after a touch-driven page change.
     */
    public interface OnPageChangeListener {
        public void onPageChanged(int position);
    }


}
