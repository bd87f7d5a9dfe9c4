/*
 * Screen that shows the user's gold-bean balance and a paged list of balance records. onCreate
 * sets up a RecyclerView with a divider, a load-more footer and a header holding the counts, a
 * banner and withdraw and share buttons. It then starts four tasks: bean counts, invite banner,
 * the first page of records, and the share URL. Record pages go through loadBalanceRecords, which
 * is guarded by the loading flag, advances page after each delivered page, and swaps a status
 * footer via showListFooter. Sharing uses ShareHelper once it has content; otherwise it fetches
 * the URL first and then shares.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.DynamicDrawableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.adapter.BalanceAdapter;
import com.pelverix.divider.ListDividerDecoration;
import com.pelverix.divider.WrapRecyclerView;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BalanceInfo;
import com.pelverix.model.GoldBeanInfo;
import com.pelverix.model.GoldBeansShareUrl;
import com.pelverix.model.InviteInfo;
import com.pelverix.task.BalanceListTask;
import com.pelverix.task.GoldBeansTask;
import com.pelverix.task.InviteTask;
import com.pelverix.task.GoldBeanInfoTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.widget.RoundImageView;
import com.pelverix.widget.ShadowLayout;
import com.pelverix.widget.PaddedImageSpan;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class MyGoldBeansActivity extends SupperActivity implements View.OnClickListener, WrapRecyclerView.OnLoadMoreListener2 {

    @InjectView(R.id.act_my_gold_beans_container)
    ViewGroup container;

    @InjectView(R.id.act_my_gold_beans_rcv)
    WrapRecyclerView recyclerView;

    @InjectView(R.id.act_my_gold_beans_earn_gb)
    Button earnButton;

    @InjectView(R.id.act_my_gold_beans_btn_container)
    ShadowLayout btnContainer;

    TextView currentCountView, grandTotalView;

    RoundImageView bannerView;

    BalanceAdapter adapter;

    private TextView footerView;

    public static Intent createIntent(Context context) {
        return new Intent(context, MyGoldBeansActivity.class);
    }

    /**
     * True while a BalanceListTask is running. Both loadBalanceRecords and loadNextPage check it,
     * so only one page request runs at a time.
     */
    private boolean loading = false;

    /**
     * The next page number to request. It starts at 1 and is increased only in checkLastPage,
     * after a page's items arrive.
     */
    private int page = 1;

    /**
     * Holds the share URL once loadShareUrl succeeds. onClick checks hasShareContent to decide
     * whether to fetch first.
     */
    private ShareHelper shareDialog = null;

    public static Intent createIntentFrom(Context context,String pageFrom) {
        Intent intent=new Intent(context, MyGoldBeansActivity.class);
        // The caller's source is stored under "page_from".
        intent.putExtra("page_from",pageFrom);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before loadShareUrl runs, so the task's success callback always has a helper to
        // fill.
        shareDialog = new ShareHelper(this);
        shareDialog.setShowDesc(true);
        shareDialog.setDesc(Html.fromHtml("每天初次晒收入奖励 <font color=\"#ff5a37\">3</font> 金豆"));
        earnButton.setOnClickListener(this);
        ListDividerDecoration decoration = new ListDividerDecoration(ContextCompat.getColor(this, R.color.col_f6f6f6)
                                                                     , ScreenUtil.dip2px(this, 1)
                                                                     , ScreenUtil.dip2px(this, 10)
                                                                     , ScreenUtil.dip2px(this, 10));
        // No divider is drawn under the footer row.
        decoration.setIncludeFooter(false);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setOnLoadMoreListener(this);
        adapter = new BalanceAdapter(this);
        recyclerView.setAdapter(adapter);
        // setupLoadMoreView calls loadInflater unconditionally, so by the time initHeader runs the
        // inflater is already set.
        setupLoadMoreView();
        initHeader();
        loadGoldBeanInfo();
        loadInviteInfo();
        loadBalanceRecords(page);
        loadShareUrl(false);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_my_gold_beans;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        ActionBarMenu actionBarMenu = new ActionBarMenu("我的金豆");
        ActionBarMenu.ItemView itemView = new ActionBarMenu.ItemView(getTopImageView(this, R.drawable.icon_help_black));
        itemView.setClickable(true);
        List<ActionBarMenu.ItemView> items = new ArrayList<>();
        items.add(itemView);
        actionBarMenu.setItems(items);
        return actionBarMenu;
    }

    @Override
    public void onActionBarClick(View view) {
        super.onActionBarClick(view);

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.act_my_gold_beans_earn_gb) { // 赚金豆

        } else if (id == R.id.act_my_gold_beans_withdraw) { // 提现

        } else if (id == R.id.act_my_gold_beans_share_balance) { // 分享赚金豆
            // Without content yet, the URL is fetched with share=true so the share dialog opens as
            // soon as it arrives. Later taps share directly.
            if (!shareDialog.hasShareContent()) {
                loadShareUrl(true);
            } else {
                shareDialog.onShareClicked();
            }

        }

    }

    /**
     * INVISIBLE rather than GONE keeps the layout space, so the screen does not jump when content
     * appears after loading.
     */
    private void setContentVisible(boolean visible) {
        recyclerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        btnContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void initHeader() {
        // inflater is an inherited field that is loaded lazily, so it is filled here when still
        // null.
        if (inflater == null) {
            loadInflater();
        }
        View header = inflater.inflate(R.layout.header_act_my_gold_beans_balance, recyclerView, false);
        View widthdraw = header.findViewById(R.id.act_my_gold_beans_withdraw);
        widthdraw.setOnClickListener(this);
        View share = header.findViewById(R.id.act_my_gold_beans_share_balance);
        share.setOnClickListener(this);
        currentCountView = (TextView) header.findViewById(R.id.act_my_gold_beans_current_count);
        grandTotalView = (TextView) header.findViewById(R.id.act_my_gold_beans_grand_total);
        bannerView = (RoundImageView) header.findViewById(R.id.act_my_gold_beans_banner);
        bannerView.setBorderRadius(ScreenUtil.dip2px(this, 6));

        // The header goes in at position 0. It starts showing zero counts until GoldBeanInfoTask
        // returns.
        recyclerView.addHeaderView(0, header);
        updateCounts("0", "0");
    }

    private void updateCounts(@NonNull String currentCount, @NonNull String grandTotal) {
        currentCountView.setText(buildCurrentCountText(currentCount));
        grandTotalView.setText(buildTotalText(grandTotal));
    }

    private void loadBanner(@NonNull String url) {
        ImageLoaderUtil.displayPubImage(url, bannerView, R.drawable.icon_my_gold_beans_banner_default);
    }

    private void loadGoldBeanInfo() {
        // Content is hidden and a progress dialog shown before the request. onFinally restores
        // both on success and on failure, and a failure also adds a retry view to the container.
        new GoldBeanInfoTask(this) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                setContentVisible(false);
                showProgressDialog("正在加载...");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                addRetryView(container, e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                setContentVisible(true);
                closeProgressDialog();
            }

            @Override
            protected void onSuccess(GoldBeanInfo beanInfo) throws Exception {
                super.onSuccess(beanInfo);
                // A null result leaves the placeholder zeros from initHeader in place.
                if (beanInfo != null) {
                    updateCounts(String.valueOf(beanInfo.getBean()), String.valueOf(beanInfo.getTotalBean()));
                }

            }
        }.execute();
    }

    private void loadInviteInfo() {
        new InviteTask(this) {
            @Override
            protected void onSuccess(InviteInfo inviteInfo) throws Exception {
                super.onSuccess(inviteInfo);
                if (inviteInfo != null) {
                    // The banner image URL comes from the invite info, with a default drawable
                    // shown while it loads or if it fails.
                    loadBanner(inviteInfo.img);
                }

            }
        }.execute();
    }

    private void loadShareUrl(final boolean share) {
        new GoldBeansTask(this) {
            @Override
            protected void onSuccess(GoldBeansShareUrl shareUrl) throws Exception {
                super.onSuccess(shareUrl);
                if (shareUrl != null) {
                    // The share title is empty and the link is the fetched URL. Only a call made
                    // from the share button passes share=true, which opens the dialog.
                    shareDialog.setShareContent("", shareUrl.url, null);
                    if (share) {
                        shareDialog.onShareClicked();
                    }
                }
            }
        }.execute();
    }

    /**
     * Builds "当前", a line break, the count and an icon. The "[icon]" text is covered by an image
     * span. Example with count "25": original has length 3+2+6=11 and "当前\n" has length 3, so
     * iconIdxStart=5. That gives 17dp text on [0,3), 40dp text on [3,5), and the 20dp icon on
     * [5,11).
     */
    private SpannableString buildCurrentCountText(@NonNull String count) {
        String original = "当前\n" + count + "[icon]";
        String currentPadding = "当前\n";
        String iconString = "[icon]";
        final int paddingSize = ScreenUtil.dip2px(this, 4);
        SpannableString currentText = new SpannableString(original);

        // 当前
        currentText.setSpan(new AbsoluteSizeSpan(ScreenUtil.dip2px(this, 17)), 0, currentPadding.length(), Spanned
                .SPAN_INCLUSIVE_EXCLUSIVE);
        // count
        int iconIdxStart = original.length() - iconString.length();
        currentText.setSpan(new AbsoluteSizeSpan(ScreenUtil.dip2px(this, 40)), currentPadding.length(), iconIdxStart, Spanned
                .SPAN_INCLUSIVE_EXCLUSIVE);
        // icon
        Drawable iconDrawable = ContextCompat.getDrawable(this, R.drawable.icon_gold_bean);
        final int iconSize = ScreenUtil.dip2px(this, 20);
        iconDrawable.setBounds(0, 0, iconSize, iconSize);
        currentText.setSpan(new PaddedImageSpan(iconDrawable, -100, paddingSize, 0), iconIdxStart,
                original.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return currentText;
    }

    /**
     * Same structure with smaller sizes. Example with count "100": the prefix "累计获得\n" has length
     * 5 and original has length 14, so iconIdxStart=8. That gives 12dp text on [0,5), 14dp text on
     * [5,8), and a 10dp icon on [8,14) aligned to the baseline.
     */
    private SpannableString buildTotalText(@NonNull String count) {
        String original = "累计获得\n" + count + "[icon]";
        String currentPadding = "累计获得\n";
        String iconString = "[icon]";
        final int paddingSize = ScreenUtil.dip2px(this, 4);
        SpannableString currentText = new SpannableString(original);

        // 累计获得
        currentText.setSpan(new AbsoluteSizeSpan(ScreenUtil.dip2px(this, 12)), 0, currentPadding.length(), Spanned
                .SPAN_INCLUSIVE_EXCLUSIVE);
        // count
        int iconIdxStart = original.length() - iconString.length();
        currentText.setSpan(new AbsoluteSizeSpan(ScreenUtil.dip2px(this, 14)), currentPadding.length(), iconIdxStart, Spanned
                .SPAN_INCLUSIVE_EXCLUSIVE);
        // icon
        Drawable iconDrawable = ContextCompat.getDrawable(this, R.drawable.icon_gold_bean);
        final int iconSize = ScreenUtil.dip2px(this, 10);
        iconDrawable.setBounds(0, 0, iconSize, iconSize);
        currentText.setSpan(new PaddedImageSpan(iconDrawable, DynamicDrawableSpan.ALIGN_BASELINE, paddingSize, 0), iconIdxStart,
                original.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return currentText;
    }

    private void loadBalanceRecords(int pageindex) {
        // Re-entrant calls while a page is loading are dropped, not queued.
        if (loading) {
            return;
        }
        loading = true;
        // The empty-first-page, end-of-list and error hooks each swap in a footer message.
        // checkLastPage appends the page's items, and onFinally clears the flag.
        new BalanceListTask(this, pageindex) {
            @Override
            protected void onEmptyFirstPage() {
                super.onEmptyFirstPage();
                showListFooter("暂无记录  (仅保留近7天记录)");
            }

            @Override
            protected void onLoadFinished() {
                super.onLoadFinished();
                showListFooter("没有更多了  (仅保留近7天记录)");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                showListFooter("暂无记录  (仅保留近7天记录)");
            }

            @Override
            protected void checkLastPage(List<BalanceInfo> t) {
                super.checkLastPage(t);
                for (BalanceInfo info : t) {
                    adapter.addItem(info, null);
                }
                adapter.notifyDataSetChanged();
                // page advances only after items are delivered, so a failed request leaves page
                // unchanged and the next load asks for the same page again.
                page++;
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loading = false;
                // Tells the list that this load-more round is over, so it can trigger another one.
                recyclerView.refreshLoadMoreComplete();
            }
        }.execute();
    }

    private void showListFooter(String msg) {
        // An empty message falls back to the default "no more" text.
        if (TextUtils.isEmpty(msg)) {
            msg = "没有更多了 (仅保留近7天记录)";
        }
        // Any attached footer is removed first, so repeated calls do not stack copies of the same
        // view.
        if (footerView != null && recyclerView.getFooterViewCount() > 0) {
            recyclerView.removeFooterView(footerView);
        }
        if (footerView == null) {
            // The footer TextView is built once with centred grey text at 48dp height, then reused
            // by later calls.
            footerView = new TextView(this);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this, 48));
            footerView.setLayoutParams(params);
            footerView.setGravity(Gravity.CENTER);
            footerView.setText(msg);
            footerView.setTextColor(0xffa2a2a2);
        }
        recyclerView.addFooterView(footerView);
    }

    private void setupLoadMoreView() {
        loadInflater();
        View footView = inflater.inflate(R.layout.refresh_footer_2, recyclerView, false);
        ViewGroup.LayoutParams layoutParams = footView.getLayoutParams();
        int dip45 = ScreenUtil.dip2px(this, 45);
        // Inflating with a parent and attachToRoot=false normally supplies layout params. The null
        // branch covers the case where it does not, and either way the result is full width and
        // 45dp tall.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip45);
            footView.setLayoutParams(layoutParams);
        } else {
            layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
            layoutParams.height = ScreenUtil.dip2px(this, 45);
        }

        recyclerView.setOnLoadMoreView(new SignDetailActivity.LoadMoreFooter(footView));
    }

    @Override
    public boolean loadNextPage() {
        if (loading) {
            return false;
        }
        loadBalanceRecords(page);
        return true;
    }
}
