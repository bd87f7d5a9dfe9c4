package com.core.sdk.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.core.sdk.ui.holder.IOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新、上拉加载的ListView。
 * 在顶部下拉超过头部高度后松开，进入刷新状态并回调onTopRefresh，完成后调用setTopRefreshComplete；
 * 滚动停在最后一行时回调onBottomRefresh，返回true表示开始加载，底部显示加载中，完成后调用setBottomRefreshComplete。
 * 头部和底部的提示View由本类自己创建并加入列表(计入getHeaderViewsCount)。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onTopRefresh();

        /**
         * @return true表示开始加载下一页
         */
        boolean onBottomRefresh();
    }

    /**
     * Top states go DONE -> PULL_TO_REFRESH -> RELEASE_TO_REFRESH -> REFRESHING, and back to DONE
     * only through setTopRefreshComplete.
     */
    static final int STATE_DONE = 0;
    static final int STATE_PULL_TO_REFRESH = 1;
    static final int STATE_RELEASE_TO_REFRESH = 2;
    static final int STATE_REFRESHING = 3;

    /**
     * 手指移动距离与头部下拉距离之比
     */
    private static final float RATIO = 2f;

    private LinearLayout headerView;
    private TextView headerText;
    private ProgressBar headerProgress;
    private int headerHeight;

    private LinearLayout footerView;
    private View footerContent;

    private int topState = STATE_DONE;
    private boolean bottomRefreshing = false;
    private float startY = -1;

    private OnRefreshListener onRefreshListener;
    private OnScrollListener externalScrollListener;
    private List<IOnScrollListener> scrollListeners = new ArrayList<IOnScrollListener>();

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // 56dp rounded to pixels; at density 3 this is 168px.
        headerHeight = (int) (56 * density + 0.5f);

        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        headerText = new TextView(context);
        headerText.setText("下拉刷新");
        headerText.setPadding((int) (8 * density), 0, 0, 0);
        headerView.addView(headerProgress);
        headerView.addView(headerText);
        headerText.setMinHeight(headerHeight);
        headerText.setGravity(Gravity.CENTER_VERTICAL);
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A negative top padding equal to the header height hides the header above the first row.
        headerView.setPadding(0, -headerHeight, 0, 0);
        // The header is not selectable and counts in getHeaderViewsCount, so the adapter's rows
        // start at list position 1.
        addHeaderView(headerView, null, false);

        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        content.setMinimumHeight((int) (48 * density));
        content.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView loading = new TextView(context);
        loading.setText("正在加载...");
        loading.setPadding((int) (8 * density), 0, 0, 0);
        content.addView(loading);
        // The footer view always stays in the list and only its content is hidden. This keeps
        // getFooterViewsCount constant and collapses the footer height.
        content.setVisibility(View.GONE);
        footerContent = content;
        footerView.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(footerView, null, false);

        // This registers the list itself. The overridden setOnScrollListener below only stores an
        // outside listener, so this one is never replaced.
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnScrollStateChangedListenerList(List<IOnScrollListener> listeners) {
        // The list is kept by reference, not copied.
        this.scrollListeners = listeners == null ? new ArrayList<IOnScrollListener>() : listeners;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        this.externalScrollListener = l;
    }

    int getTopState() {
        return topState;
    }

    boolean isBottomRefreshing() {
        return bottomRefreshing;
    }

    private void setTopState(int state) {
        topState = state;
        switch (state) {
            case STATE_PULL_TO_REFRESH:
                headerProgress.setVisibility(View.GONE);
                headerText.setText("下拉刷新");
                break;
            case STATE_RELEASE_TO_REFRESH:
                headerProgress.setVisibility(View.GONE);
                headerText.setText("松开刷新");
                break;
            case STATE_REFRESHING:
                headerProgress.setVisibility(View.VISIBLE);
                headerText.setText("正在刷新...");
                // Zero padding shows the whole header while refreshing.
                headerView.setPadding(0, 0, 0, 0);
                break;
            default:
                headerProgress.setVisibility(View.GONE);
                headerText.setText("下拉刷新");
                headerView.setPadding(0, -headerHeight, 0, 0);
                break;
        }
    }

    /**
     * 顶部刷新完成，收起头部
     */
    public void setTopRefreshComplete() {
        setTopState(STATE_DONE);
    }

    /**
     * 底部加载完成，隐藏加载提示
     */
    public void setBottomRefreshComplete() {
        bottomRefreshing = false;
        footerContent.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Pulling only starts when the header row is at the top. -1 means no pull is being
                // tracked.
                startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // No pulling is tracked while a top refresh is running.
                if (topState != STATE_REFRESHING) {
                    // A drag that began mid-list starts tracking once it reaches the top.
                    if (startY < 0 && getFirstVisiblePosition() == 0) {
                        startY = ev.getY();
                    }
                    if (startY >= 0) {
                        // With startY 100, a y of 300 gives pulled 100. With headerHeight 168,
                        // that is padding -68, still in the pull state.
                        int pulled = (int) ((ev.getY() - startY) / RATIO);
                        if (pulled > 0 && getFirstVisiblePosition() == 0) {
                            headerView.setPadding(0, pulled - headerHeight, 0, 0);
                            setTopState(pulled >= headerHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH);
                            // setSelection(0) keeps the header pinned. Returning true stops the
                            // list from also scrolling with the finger.
                            setSelection(0);
                            return true;
                        } else if (topState != STATE_DONE) {
                            setTopState(STATE_DONE);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                // The state is set before the callback, so the header already shows progress when
                // onTopRefresh runs.
                if (topState == STATE_RELEASE_TO_REFRESH) {
                    setTopState(STATE_REFRESHING);
                    if (onRefreshListener != null) {
                        onRefreshListener.onTopRefresh();
                    }
                } else if (topState == STATE_PULL_TO_REFRESH) {
                    setTopState(STATE_DONE);
                }
                break;
            default:
                break;
        }
        // Up and cancel still reach the list, so its click and fling handling completes.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The bottom is only checked when scrolling stops, not on every scroll step.
        if (scrollState == SCROLL_STATE_IDLE) {
            checkBottomRefresh();
        }
        // The holders' listeners are told before the outside listener.
        for (IOnScrollListener l : scrollListeners) {
            l.onScrollStateChanged(this, scrollState);
        }
        if (externalScrollListener != null) {
            externalScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * The last row visible and no load running: the listener is asked for the next page.
     */
    void checkBottomRefresh() {
        // No bottom load starts while one is running, during a top refresh, or without a listener.
        if (onRefreshListener == null || bottomRefreshing || topState == STATE_REFRESHING) {
            return;
        }
        int count = getCount();
        // count includes the header and footer, so at least one data row is required. With 1
        // header, 10 rows and 1 footer, count is 12 and the footer at 11 must be visible.
        if (count > getHeaderViewsCount() + getFooterViewsCount() && getLastVisiblePosition() >= count - 1) {
            if (onRefreshListener.onBottomRefresh()) {
                // Set only when the listener accepts. The next load can start only after
                // setBottomRefreshComplete.
                bottomRefreshing = true;
                footerContent.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (IOnScrollListener l : scrollListeners) {
            l.onScroll(this, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (externalScrollListener != null) {
            externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
