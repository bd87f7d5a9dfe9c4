/*
 * Shows one book's reward records in two parts. A list header is filled once by AwardRecordTask
 * with up to 20 gift records, and a pull-to-refresh list of supporters is paged through
 * BookRewardsTask. On opening, the header task runs first, and its onFinally loads the current
 * page, so the list loads after the header task ends whether or not it succeeded. The loading flag
 * is shared by every page request and blocks overlapping ones. page moves to the value the
 * finished task's getCount() returns.
 */
package com.pelverix.activity;

import app.task.BookRewardsTask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.DateUtil;
import com.pelverix.R;
import com.pelverix.adapter.GrantedBookAdapter2;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.AwardRecordItem;
import com.pelverix.model.AwardRecordResult;
import com.pelverix.model.BookRewards;
import com.pelverix.model.ExcetionalSeries;
import com.pelverix.task.AwardRecordTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.TimeAgoUtil;

import java.util.List;

import roboguice.inject.InjectView;

public class BookReadingRewardRecordActivity extends SupperActivity implements View.OnClickListener,
        PullToRefreshListView.OnRefreshListener {

    @InjectView(R.id.act_br_reward_record_list)
    PullToRefreshListView recordList;

    private String bookId;

    private TextView userTotalTv, coinTotalTv;

    private LinearLayout giftLayout;

    private TextView moreView;

    private View dividerView;

    /**
     * Set from the last non-null page result; stops bottom refresh once true.
     */
    private boolean isEnd = false;

    /**
     * Starts at 1 and is updated only when a request returns rewards.
     */
    private int page = 1;

    private boolean loading = false;

    private GrantedBookAdapter2 recordAdapter;

    private LayoutInflater inflater;

    /**
     * coinNum and userCount hold the last totals shown, so the header texts are rewritten only
     * when either changes. Both start at 0.
     */
    private int coinNum;

    private int userCount;

    public static Intent createIntent(Context context, String bookId) {
        Intent intent = new Intent(context, BookReadingRewardRecordActivity.class);
        intent.putExtra("bookId", bookId);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_br_reward_record_layout;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("打赏记录");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = LayoutInflater.from(this);
        bookId = getIntent().getStringExtra("bookId");

        initHeaderView();

        recordAdapter = new GrantedBookAdapter2(this);
        recordList.setAdapter(recordAdapter);
        recordList.setOnRefreshListener(this);

        loadAwardRecords();

        PlatformUtil.onEvent("Reward_Record_PV");
    }

    private void initHeaderView() {
        // The header is inflated with no parent and added to the list. Its views are kept in
        // fields so the task callbacks can fill them later.
        View headerView = inflater.inflate(R.layout.header_br_award_record_layout, null);
        dividerView = headerView.findViewById(R.id.header_br_award_divider_view);
        giftLayout = (LinearLayout) headerView.findViewById(R.id.header_br_award_gift_layout);

        moreView = (TextView) headerView.findViewById(R.id.header_br_award_gift_more_view);
        moreView.setOnClickListener(this);

        userTotalTv = (TextView) headerView.findViewById(R.id.header_br_award_user_total_tv);
        coinTotalTv = (TextView) headerView.findViewById(R.id.header_br_award_coin_total_tv);

        recordList.addHeaderView(headerView);
    }

    @Override
    public void onClick(View view) {
        if (view == moreView) {
            startActivity(BookReadingRewardRecordChildActivity.newIntent(this,bookId));
            PlatformUtil.onEvent("Reward_Record_More");
        }
    }

    @Override
    public void onTopRefresh() {
        // Reloads page 1; the adapter is cleared only if that page returns rewards.
        loadRewardPage(1);
    }

    @Override
    public boolean onBottomRefresh() {
        // Returns true only when a request for the next page was started; false when the last page
        // was reached or a load is running.
        boolean b = false;
        if (!isEnd && !loading) {
            loadRewardPage(page + 1);
            b = true;
        }
        return b;
    }

    private void loadAwardRecords() {
        class ART extends AwardRecordTask {

            public ART(Context context, String bookId, boolean tip, int page, int pageCount) {
                super(context, bookId, tip, page, pageCount);
            }

            @Override
            protected void onSuccess(AwardRecordResult o) throws Exception {
                handleResult(o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // This dialog is closed by BTask's onFinally, not by this task.
                showProgressDialog("加载中...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Runs after the header load whatever its outcome, using the page field, which is
                // 1 at creation.
                loadRewardPage(BookReadingRewardRecordActivity.this.page);
            }

            protected void handleResult(AwardRecordResult result) throws Exception {
                super.onSuccess(result);
                if (result != null) {
                    List<AwardRecordItem> recs = result.getAwardRecords();
                    if (recs != null && recs.size() != 0) {
                        giftLayout.setVisibility(View.VISIBLE);
                        dividerView.setVisibility(View.VISIBLE);
                        // The "more" link appears only when the record result says more exist.
                        if (!result.isEnd()) {
                            moreView.setVisibility(View.VISIBLE);
                        }
                        for (AwardRecordItem item : recs) {

                            View itemView = inflater.inflate(R.layout.item_award_record_layout, null);
                            CircleImageView giftIconView = (CircleImageView) itemView.findViewById(R.id.item_award_gift_icon);
                            TextView giftName = (TextView) itemView.findViewById(R.id.item_award_gift_name);
                            TextView giftDesc = (TextView) itemView.findViewById(R.id.item_award_gift_desc);
                            TextView giftTime = (TextView) itemView.findViewById(R.id.item_award_gift_time);
                            giftName.setText(item.getGiftName());
                            String descStr = item.getNickName() + " 打赏";
                            giftDesc.setText(descStr);
                            // The award time is parsed with the "yyyy-MM-dd HH:mm:ss" pattern into
                            // milliseconds and then shown as relative time.
                            long time = DateUtil.getMillonsByDateStr(item.getAwardTime(), "yyyy-MM-dd HH:mm:ss");
                            giftTime.setText(TimeAgoUtil.formatTimeAgo(time));
                            ImageLoaderUtil.displayCdnImage(item.getGiftIcon(), giftIconView);
                            giftLayout.addView(itemView);
                        }
                    }
                }
            }
        }
        // Asks for page 1 with 20 records and tip set to true.
        new ART(this, bookId, true, 1, 20).execute();

    }

    private void loadRewardPage(final int page) {
        // A request while another is running is dropped; the running request's onFinally ends the
        // refresh indicators.
        if (loading) {
            return;
        }

        class BTask extends BookRewardsTask {

            public BTask(Context context, String bookId, int page) {
                super(context, bookId, page);
            }

            @Override
            protected void onSuccess(Object o) throws Exception {
                handleRewards((BookRewards) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                loading = true;
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
                // Runs after success or failure: clears loading, ends both pull indicators, and
                // refreshes the adapter once for all items added in handleRewards.
                loading = false;
                recordList.setTopRefreshComplete();
                recordList.setBottomRefreshComplete();
                recordAdapter.notifyDataSetChanged();
            }

            protected void handleRewards(BookRewards result) throws Exception {

                super.onSuccess(result);
                if (result == null) {
                    return;
                }

                // Updated before the empty-list check, so an empty last page still ends bottom
                // paging.
                isEnd = result.isEnd();

                // For example, 3 supporters and 120 coins after 0/0 write "共3人打赏" and "获得 120金币";
                // if the next page repeats 3/120, the texts are left as they are.
                if (result.getCount() != userCount || result.getNum() != coinNum) {
                    userCount = result.getCount();
                    coinNum = result.getNum();
                    String uc = "共" + userCount + "人打赏";
                    String cc = "获得 " + coinNum + "金币";
                    userTotalTv.setText(uc);
                    coinTotalTv.setText(cc);
                }


                List<ExcetionalSeries> newRs = result.getRewards();
                // An empty page neither clears the list nor moves page.
                if (newRs == null || newRs.size() == 0) {
                    return;
                }

                // When the task's getCount() is 1, the returned rewards replace the current list
                // instead of being added to it.
                if (getCount() == 1) {
                    recordAdapter.clear();
                }

                // Later bottom refreshes ask for one more than this value.
                BookReadingRewardRecordActivity.this.page = getCount();

                for (ExcetionalSeries et : newRs) {
                    recordAdapter.addItem(et, null);
                }

            }
        }
        new BTask(this, bookId, page).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter may be null if onCreate ended before it was created.
        if (recordAdapter != null) {
            recordAdapter.destroy();
        }
    }
}
