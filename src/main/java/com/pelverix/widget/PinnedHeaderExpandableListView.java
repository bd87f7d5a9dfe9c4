package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps the header of the group being read pinned on top while its children scroll
 * under it; the next group's header pushes it up. A tap on the pinned header opens or closes that group, a tap
 * on a CompoundButton inside it toggles the button and is reported to the OnGroupCheckListener.
 * <p>
 * It also pulls to refresh (drag down at the top) and asks for more when scrolled to the end, through an
 * OnBottomRefreshListener.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * Makes and fills the pinned header. Implementations override the names they use; each default hands over
     * to the next name of the same kind.
     */
    public interface OnHeaderUpdateListener {

        /**
         * @return a new view laid out like a group row, used as the pinned header
         */
        default View getPinnedHeader() {
            // With no override the chain ends in null, and a null pinned header means no header is
            // drawn.
            return createSpacerView();
        }

        default View createSpacerView() {
            return hideRetryButton();
        }

        default View hideRetryButton() {
            return null;
        }

        /**
         * Shows the group groupPosition in the pinned header.
         */
        default void updatePinnedHeader(View headerView, int groupPosition) {
            bindGroupView(headerView, groupPosition);
        }

        default void bindGroupView(View headerView, int groupPosition) {
        }
    }

    /**
     * Pull to refresh at the top and load more at the bottom.
     */
    public interface OnBottomRefreshListener {

        default void onRefresh() {
            onTopRefresh();
        }

        default void onTopRefresh() {
        }

        /**
         * @return true when a next page is being loaded
         */
        default boolean onLoadMore() {
            return onBottomRefresh();
        }

        default boolean onBottomRefresh() {
            return false;
        }
    }

    public interface OnGroupCheckListener {
        void onGroupChecked(int groupPosition, boolean isChecked);
    }

    private OnHeaderUpdateListener headerUpdateListener;
    private OnBottomRefreshListener refreshListener;
    private OnGroupCheckListener groupCheckListener;
    private OnScrollListener userScrollListener;

    private View headerView;
    private int headerWidth;
    private int headerHeight;
    /**
     * Group shown in the pinned header, -1 when no header is shown.
     */
    private int headerGroup = -1;
    private int headerOffset = 0;

    private boolean topRefreshing = false;
    private boolean bottomLoading = false;

    private boolean touchOnHeader = false;
    private float downX;
    private float downY;
    private boolean pullFromTop = false;
    private final int touchSlop;
    private final int pullDistance;

    public PinnedHeaderExpandableListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.expandableListViewStyle);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
        // The list listens to its own scroll to move the header. setOnScrollListener is overridden
        // so that a caller's listener is kept aside and forwarded to, not put in this one's place.
        super.setOnScrollListener(this);
    }

    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        this.headerUpdateListener = listener;
        headerView = listener == null ? null : listener.getPinnedHeader();
        // measureChild reads the header's LayoutParams, so a header without any gets full width
        // and wrapped height.
        if (headerView != null && headerView.getLayoutParams() == null) {
            headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Forces updateHeader to bind the new header on the next layout.
        headerGroup = -1;
        requestLayout();
    }

    public void setCallBackListener(OnGroupCheckListener listener) {
        this.groupCheckListener = listener;
    }

    public void setOnRefreshListener(OnBottomRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setTopRefreshComplete() {
        topRefreshing = false;
    }

    public void setBottomRefreshComplete() {
        bottomLoading = false;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.userScrollListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // The header is not a child of the list; it is measured and laid out here by hand and
            // drawn in dispatchDraw.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            headerView.layout(0, 0, headerWidth, headerHeight);
            updateHeader();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows so it covers them; headerOffset is zero or negative and slides it
        // up.
        if (headerView != null && headerGroup >= 0) {
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + headerOffset);
            headerView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    /**
     * Finds the group at the top of the list, fills the header with it and pushes the header up when the
     * next group row reaches it.
     */
    private void updateHeader() {
        if (headerView == null || getExpandableListAdapter() == null
                || getExpandableListAdapter().getGroupCount() == 0) {
            headerGroup = -1;
            return;
        }
        int first = getFirstVisiblePosition();
        int group = getPackedPositionGroup(getExpandableListPosition(first));
        // A position that maps to no group leaves the list without a header.
        if (group < 0 || getPackedPositionType(getExpandableListPosition(first)) == PACKED_POSITION_TYPE_NULL) {
            headerGroup = -1;
            return;
        }
        // Rebinds and remeasures only when the group changes. The height is unspecified so that
        // groups of different heights fit.
        if (group != headerGroup) {
            headerGroup = group;
            headerUpdateListener.updatePinnedHeader(headerView, group);
            headerView.measure(MeasureSpec.makeMeasureSpec(headerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            headerHeight = headerView.getMeasuredHeight();
            headerView.layout(0, 0, headerWidth, headerHeight);
        }
        headerOffset = 0;
        int nextGroupPos = getFlatListPosition(getPackedPositionForGroup(group + 1));
        // Only rows on screen have views, so the push applies only while the next group's row is
        // visible.
        if (group + 1 < getExpandableListAdapter().getGroupCount() && nextGroupPos - first >= 0
                && nextGroupPos - first < getChildCount()) {
            View next = getChildAt(nextGroupPos - first);
            int top = next.getTop() - getPaddingTop();
            // With the next row 80 px below the top and a 120 px header, the offset is -40 and the
            // header is pushed up by the overlap.
            if (top < headerHeight) {
                headerOffset = top - headerHeight;
            }
        }
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateHeader();
        // Asks for more when the last item is visible and the list does not all fit, so a short
        // list never asks.
        if (refreshListener != null && !bottomLoading && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount && visibleItemCount < totalItemCount) {
            // When onLoadMore returns true, bottomLoading stays true until
            // setBottomRefreshComplete, so one page is requested at a time.
            bottomLoading = refreshListener.onLoadMore();
        }
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                touchOnHeader = isOnHeader(x, y);
                // A pull only counts if it starts with the list at the top and no refresh running.
                pullFromTop = !topRefreshing && isAtTop();
                if (touchOnHeader) {
                    // The list never sees this DOWN, so no row under the header is pressed.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchOnHeader) {
                    if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                        // The finger left the header: the rest of the gesture scrolls the list.
                        touchOnHeader = false;
                        // Starts the list's own gesture at the current point so the scroll goes on
                        // without a jump; the copy is recycled after dispatch.
                        MotionEvent down = MotionEvent.obtain(ev);
                        down.setAction(MotionEvent.ACTION_DOWN);
                        super.dispatchTouchEvent(down);
                        down.recycle();
                    } else {
                        // Small movements stay with the header and still count as a tap.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchOnHeader) {
                    touchOnHeader = false;
                    onHeaderClick(x, y);
                    return true;
                }
                // Needs a downward drag of over 60 dp with the list still at the top.
                // topRefreshing then blocks new pulls until setTopRefreshComplete.
                if (pullFromTop && refreshListener != null && y - downY > pullDistance && isAtTop()) {
                    topRefreshing = true;
                    refreshListener.onRefresh();
                }
                pullFromTop = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchOnHeader = false;
                pullFromTop = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtTop() {
        // An empty list counts as being at the top.
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean isOnHeader(float x, float y) {
        if (headerView == null || headerGroup < 0) {
            return false;
        }
        // Follows the pushed-up position, so the hit area matches where the header is drawn.
        float top = getPaddingTop() + headerOffset;
        return y >= top && y < top + headerHeight && x >= getPaddingLeft() && x < getPaddingLeft() + headerWidth;
    }

    private void onHeaderClick(float x, float y) {
        int group = headerGroup;
        if (group < 0) {
            return;
        }
        // Converts to the header's own coordinates, which are those it was laid out and drawn in.
        CompoundButton button = findButtonAt(headerView, (int) (x - getPaddingLeft()),
                (int) (y - getPaddingTop() - headerOffset));
        // A disabled or hidden button falls through to a tap on the group row.
        if (button != null && button.isEnabled() && button.getVisibility() == VISIBLE) {
            button.toggle();
            if (groupCheckListener != null) {
                groupCheckListener.onGroupChecked(group, button.isChecked());
            }
        } else {
            // Same as a tap on the group row: the group click listener, else open or close the group.
            performItemClick(headerView, getFlatListPosition(getPackedPositionForGroup(group)),
                    getExpandableListAdapter().getGroupId(group));
            setSelectedGroup(group);
        }
        // Forces a rebind so the header shows the new checked or expanded state.
        headerGroup = -1;
        updateHeader();
    }

    private CompoundButton findButtonAt(View view, int x, int y) {
        // Hidden views and everything inside them are skipped.
        if (view.getVisibility() != VISIBLE) {
            return null;
        }
        Rect rect = new Rect();
        view.getHitRect(rect);
        if (view instanceof CompoundButton) {
            return rect.contains(x, y) ? (CompoundButton) view : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childX = x - view.getLeft();
            int childY = y - view.getTop();
            // x and y are already header coordinates, so they pass to its children unchanged.
            if (view == headerView) {
                childX = x;
                childY = y;
            }
            // Last child first, since later children are drawn on top.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                CompoundButton found = findButtonAt(group.getChildAt(i), childX, childY);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
