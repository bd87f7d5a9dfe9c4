/*
 * Shows the reward (打赏) records of one book as a pull-to-refresh list that pages through the
 * server 20 records at a time. onCreate reads the book id passed by newIntent, attaches the
 * adapter and a footer tip, then loads page 1 behind a progress dialog. Pulling down reloads page
 * 1, and reaching the bottom asks for pageIndex+1. Each load is an AwardRecordTask whose callbacks
 * share the loading, endReached and pageIndex fields with the refresh callbacks, so a new load is
 * refused while one is running and bottom refreshes stop once the server reports the end.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.AwardRecordAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.AwardRecordItem;
import com.pelverix.model.AwardRecordResult;
import com.pelverix.task.AwardRecordTask;

import java.util.List;

import roboguice.inject.InjectView;
import com.pelverix.adapter.AdapterItem2;

/**
 * 图书打赏记录
 */
public class BookReadingRewardRecordChildActivity extends SupperActivity implements PullToRefreshListView.OnRefreshListener {

    /**
     * Builds the launch intent; the "bookId" extra key must match the one read back in onCreate.
     */
    public static Intent newIntent(Context context, String bookID) {
        Intent intent = new Intent(context, BookReadingRewardRecordChildActivity.class);
        intent.putExtra("bookId", bookID);
        return intent;
    }

    @InjectView(R.id.act_br_reward_record_child_list)
    PullToRefreshListView listView;

    private AwardRecordAdapter adapter;

    private String bookId;

    private TextView emptyTipView;

    /**
     * Set from each successful response; while true, onBottomRefresh requests no further pages
     * until a later response clears it.
     */
    private boolean endReached = false;

    /**
     * Last page successfully loaded, so the next bottom refresh asks for this plus one; a
     * successful top refresh sets it back to 1.
     */
    private int pageIndex=1;

    /**
     * True from the task's onPreExecute until its onFinally, blocking overlapping loads from
     * either refresh direction.
     */
    private boolean loading=false;

    @Override
    protected int getContentView() {
        return R.layout.act_br_reward_record_child_layout;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("打赏记录");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.bookId=getIntent().getStringExtra("bookId");
        initFooter();
        adapter=new AwardRecordAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        loadRecords(pageIndex,true);
    }

    private void initFooter(){
        View footer= LayoutInflater.from(this).inflate(R.layout.footer_br_reward_gift,null);
        emptyTipView=(TextView)footer.findViewById(R.id.footer_br_reward_without_data);
        listView.addFooterView(footer);
    }

    @Override
    public void onTopRefresh() {
        loadRecords(1,false);
    }

    @Override
    public boolean onBottomRefresh() {
        // Returning false when a load is running or the last page was reached tells the list that
        // no bottom refresh was started.
        if (endReached||loading){
            return false;
        }
        loadRecords(pageIndex+1,false);
        return true;
    }

    private void loadRecords(int pageIndex,boolean showProgressDialog){
        if (loading){
            return;
        }
        new AwardRecordTask(this,bookId,false,pageIndex,20){

            @Override
            protected void onSuccess(AwardRecordResult data) throws Exception {
                super.onSuccess(data);
                // A null response leaves the rows and paging state unchanged; onFinally still
                // clears the flag and the refresh indicators.
                if (data == null ) {
                    return;
                }
                endReached=data.isEnd();
                // The tip is visible whenever the server reports the end, including when rows are
                // already shown.
                if (endReached){
                    emptyTipView.setVisibility(View.VISIBLE);
                }else{
                    emptyTipView.setVisibility(View.GONE);
                }
                // Page 1 replaces the existing rows, as after a pull-down, while later pages are
                // appended.
                if (getPage()==1){
                    adapter.clearItems();
                }
                // Recording the page only here, after a success, means a failed request leaves
                // pageIndex as it was, so the next bottom refresh asks for the same page again.
                BookReadingRewardRecordChildActivity.this.pageIndex=getPage();
                List<AwardRecordItem> rewardRecordItems=data.getAwardRecords();
                // An empty page still counts: the end flag and page number have already been
                // stored above.
                if (rewardRecordItems==null||rewardRecordItems.size()==0){
                    return;
                }
                for(AwardRecordItem item:rewardRecordItems){
                    adapter.addItem(new AdapterItem2(item,null));
                }
                adapter.notifyDataSetChanged();
            }


            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                loading=true;
                if (showProgressDialog){
                    showProgressDialog("加载中...");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Runs after success or failure, ending the progress dialog and both refresh
                // indicators so the list accepts the next pull.
                super.onFinally();
                closeProgressDialog();
                loading=false;
                listView.setTopRefreshComplete();
                listView.setBottomRefreshComplete();
            }
        }.execute();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter!=null){
            adapter.release();
        }
    }
}
