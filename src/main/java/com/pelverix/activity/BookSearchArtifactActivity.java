/*
 * Hosts the book-finder screen: a pull-to-refresh frame around a WrapRecyclerView with a load-more
 * footer, item clicks, and a tag button that opens BookSearchArtifactDialog. onCreate wires the
 * frame header, the recycler's listeners and adapter, and a scroll listener that keeps a running
 * vertical offset deciding whether pull-to-refresh may start. A refresh clears the no-more-data
 * state, then after a one-second delay shows the empty view and ends the refresh animation. The
 * noMoreData and loading flags gate load-more, loading also blocks refresh, and addNoMoreFooter
 * appends a fixed "没有更多啦" row.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.adapter.NullHolderAdapter;
import com.pelverix.divider.WrapRecyclerView;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookSearchArtifactDialog;
import com.pelverix.widget.PtrRefreshHeader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import roboguice.inject.InjectView;

public class BookSearchArtifactActivity extends SupperActivity implements WrapRecyclerView.OnLoadMoreListener2,
        WrapRecyclerView.OnItemClickListener, PtrHandler {


    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, BookSearchArtifactActivity.class);
        return intent;
    }

    @InjectView(R.id.act_book_search_artifact_root)
    LinearLayout rootLayout;

    @InjectView(R.id.tv_show_tag_list)
    TextView tagListView;

    @InjectView(R.id.act_book_search_artifact_ptr)
    PtrFrameLayout ptrFrame;

    private WrapRecyclerView recyclerView;

    private NullHolderAdapter adapter;

    private TextView noMoreView;

    @Override
    protected int getContentView() {
        return R.layout.act_book_search_artifact;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("找书神器");
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // The frame's header is cast to PtrRefreshHeader and registered as a UI handler so it
        // follows the pull progress.
        PtrRefreshHeader refreshHeader = (PtrRefreshHeader) ptrFrame.getHeaderView();
        ptrFrame.setPtrHandler(this);
        ptrFrame.addPtrUIHandler(refreshHeader);
        // The recycler is the frame's content view rather than an injected field, so it is
        // available only from this point in onCreate.
        recyclerView = (WrapRecyclerView) ptrFrame.getContentView();
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnItemClickListener(this);
        adapter = new NullHolderAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is summed over every scroll, so scrollOffset is 0 only back at the starting
                // position; scrolling down 300 and up 300 returns it to 0 and re-enables
                // pull-to-refresh.
                scrollOffset += dy;
            }
        });
        initLoadMoreView();

        tagListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap builds a new dialog through the activity's support fragment manager.
                BookSearchArtifactDialog.newInstance(getSupportFragmentManager()).setCallback(new BookSearchArtifactDialog.Callback() {
                    @Override
                    public void onResult(String s, String k) {

                    }

                    @Override
                    public void onResults(String[] kv) {

                    }
                }).showWithStoredManager();
            }
        });
    }

    private void initLoadMoreView(){
        loadInflater();
        // Inflated with recyclerView as parent but not attached, so it receives layout params
        // suited to the recycler for the sizing below.
        View loadMoreView = this.inflater.inflate(R.layout.refresh_footer_2, recyclerView, false);
        ViewGroup.LayoutParams lp=loadMoreView.getLayoutParams();
        int height= ScreenUtil.dip2px(this,45);
        // Forces the load-more footer to full width and 45dp tall, whether or
        // not the inflated view came with layout params.
        if(lp==null){
            loadMoreView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));
        }else{
            lp.width=-1;
            lp.height=ScreenUtil.dip2px(this,45);
        }
        // The sized view is wrapped in SignDetailActivity.LoadMoreFooter before being handed to
        // the recycler as its load-more view.
        recyclerView.setOnLoadMoreView(new SignDetailActivity.LoadMoreFooter(loadMoreView));
    }

    /**
     * Cumulative vertical scroll in pixels, updated by the scroll listener in onCreate and read by
     * checkCanDoRefresh.
     */
    private int scrollOffset = 0;

    /**
     * While true canLoadMore refuses further pages; onRefreshBegin resets it.
     */
    private boolean noMoreData = false;

    private boolean loading = false;

    private int pageNo = 1;

    private void addNoMoreFooter() {
        // Removing first keeps the same TextView from being added twice when this runs again; the
        // view is created once and reused.
        if (noMoreView != null && recyclerView.getFooterViewCount() > 0) {
            recyclerView.removeFooterView(noMoreView);
        }
        if (noMoreView == null) {
            noMoreView = new TextView(this);
            // Full width, 48dp tall, with centred grey text.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this, 48));
            noMoreView.setLayoutParams(lp);
            noMoreView.setGravity(Gravity.CENTER);
            noMoreView.setText("没有更多啦～");
            noMoreView.setTextColor(0xFFA2A2A2);
        }
        recyclerView.addFooterView(noMoreView);
    }

    private void showEmptyView() {
        setEmptyViewParam(R.drawable.ic_user_center_msg, "msg", "desc", false);
        addEmptyView(rootLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public boolean canLoadMore() {
        if (noMoreData) {
            return false;
        }
        if (loading) {
            return false;
        }
        return true;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-to-refresh may begin only when scrollOffset is 0, that is, with the list at its
        // top.
        return scrollOffset == 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // No refresh work starts while a load is in progress.
        if (loading) {
            return;
        }
        noMoreData = false;
        // Dropping the no-more footer together with the flag lets load-more run again after the
        // refresh.
        if (recyclerView.getFooterViewCount() > 0 && noMoreView != null) {
            recyclerView.removeFooterView(noMoreView);
        }
        // new Handler() binds to the calling thread's looper, here the UI thread running this
        // callback, so the delayed runnable may touch views; after 1000 ms it shows the empty view
        // and calls refreshComplete to end the pull animation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showEmptyView();
                ptrFrame.refreshComplete();
            }
        }, 1000);
    }
}
