/*
 * Shows a bottom sheet for rewarding one book with gifts. It loads the book's award summary (rank,
 * coin total and supporter avatars) and the gift list through AwardInfoTask, and spends coins on a
 * tapped gift through CoinSyncTask. Before any server call, rewardGift compares the gift cost with
 * the locally stored coin balance and prepares the parent's purchase flow if the balance is too
 * low. A recharge event re-syncs the balance and retries the last tapped gift. The rewarding flag
 * runs from a coin task's onPreExecute to its onFinally and makes further taps return early.
 */
package com.pelverix.activity;

import api.ApiClient;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.GiftAwardAdapter;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.Book;
import com.pelverix.model.GiftItem;
import com.pelverix.model.Tips;
import com.pelverix.model.User;
import com.pelverix.model.resp.AwardInfo;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.temp.TempUserSourceParam;
import com.pelverix.service.SettingService;
import com.pelverix.task.AwardInfoTask;
import com.pelverix.task.CoinSyncTask;
import com.pelverix.task.UserCoinSyncTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.PlatformUtil;

import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;
import com.pelverix.adapter.AdapterItem2;

public class BookReadingRewardActivity extends R2aActivity implements View.OnClickListener {

    @InjectView(R.id.act_br_reward_root_view)
    View rootView;

    @InjectView(R.id.header_br_reward_bk_root_layout)
    View bookRootLayout;

    @InjectView(R.id.act_br_reward_list)
    FamiliarRecyclerView rewardList;

    @InjectView(R.id.header_br_reward_book_cover)
    ImageView bookCover;

    @InjectView(R.id.header_br_reward_icon_layout)
    RelativeLayout iconLayout;

    @InjectView(R.id.header_reward_without_data)
    TextView noDataView;

    @InjectView(R.id.header_reward_has_data)
    LinearLayout hasDataLayout;

    @InjectView(R.id.header_br_reward_ranking_tv)
    private TextView rankingTv;

    @InjectView(R.id.header_br_reward_total_tv)
    private TextView totalTv;

    @InjectView(R.id.header_br_reward_total_user_tv)
    private TextView totalUserTv;

    private String bookId;

    private String bookName;

    private GiftAwardAdapter adapter;

    /**
     * Last gift tapped. Nothing in this class clears it, so every later eventSlotE event retries
     * this gift.
     */
    private GiftItem selectedGift;

    /**
     * True from a CoinSTask's onPreExecute until its onFinally. While it is set, rewardGift
     * returns at once.
     */
    private boolean rewarding;

    /**
     * The book, cover and name always become extras. "from_sf" is only added when a Book is given;
     * without it, executeEvent reads null and keeps the "9"/"5" channel.
     */
    public static Intent createIntent(Context context, String bookId, String cover,String bookname, Book book) {
        Intent intent = new Intent(context, BookReadingRewardActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookCover", cover);
        intent.putExtra("bookName",bookname);
        if(book != null){
            intent.putExtra("from_sf",book.getFromSource());
        }
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_br_reward_layout;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBuyChildLayoutHeight(ScreenUtil.dip2px(this, 401)+1);

        rootView.setOnClickListener(this);
        hasDataLayout.setOnClickListener(this);

        bookId = getIntent().getStringExtra("bookId");
        bookName = getIntent().getStringExtra("bookName");
        adapter = new GiftAwardAdapter(this);
        rewardList.setAdapter(adapter);

        // Only loads the cover image from the "bookCover" extra.
        showPayTypeList();
        // The first load is not silent: it shows a progress dialog and fills the gift list. Later
        // reloads pass true so the gifts are not appended a second time.
        loadAwardInfo(bookId,false);

        rewardList.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
                AdapterItem2 item = adapter.getItem(position);
                // Taps on items whose data is not a GiftItem do nothing.
                if(item.getData() instanceof GiftItem){
                    GiftItem gift = (GiftItem) item.getData();
                    // Kept so that a recharge event in executeEvent can repeat this reward after
                    // the balance sync.
                    selectedGift = gift;
                    int cost = gift.getCoinNum();
                    rewardGift(cost,gift.getId(),gift.getName());

                    PlatformUtil.onEventWithParam("Reward_Gift_Click",gift.getName());
                }
            }
        });

        // After 500 ms, dims the root and book header with the half-transparent black and fades
        // both in from alpha 0 to 1 over 300 ms. finish() sets them back to transparent.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.setBackgroundColor(getResources().getColor(R.color.trans_black_50));
                bookRootLayout.setBackgroundColor(getResources().getColor(R.color.trans_black_50));

                ObjectAnimator objectAnimator=ObjectAnimator.ofFloat(rootView,"alpha",0.f,1.f);
                objectAnimator.setDuration(300 );
                objectAnimator.start();

                ObjectAnimator objectAnimator2=ObjectAnimator.ofFloat(bookRootLayout,"alpha",0.f,1.f);
                objectAnimator2.setDuration(300);
                objectAnimator2.start();
            }
        }, 500);
    }

    /**
     * Checks run in order: network, an in-flight reward, local balance; only then is the server
     * asked. The first failing check stops the method.
     */
    private void rewardGift(final int cost, final String id, final String name){

        if (!NetworkUtil.isAvailable(this)) {
            showNetWorkDialog("提示", "网络已断开,请设置网络");
            return;
        }
        if(rewarding){    // 正在调用 is rewarding now
            return;
        }

        // Cached balance, 0 when no user is stored.
        int userGoldNum = createSpacerView();

        // For example, with a balance of 50 and a gift costing 100, this opens the purchase setup
        // (type 4) with the book and gift names, and no coin task runs.
        if(userGoldNum < cost){
            setBuyParams(cost,4);
            setBookInfo(bookName,cost,name);
            return;
        }

        // Local class so the callbacks can reuse cost, id and name from this call.
        class CoinSTask extends CoinSyncTask{

            public CoinSTask(Context context, String bookId, String id) {
                super(context, bookId, id);
            }

            @Override
            protected void onSuccess(Object o) throws Exception {
                // The task result is cast to Boolean. The base onSuccess is called from
                // onCoinSynced, not here.
                onCoinSynced((Boolean)o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("请稍后...");
                rewarding = true;
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // A server rejection for too few coins leads to the same purchase setup as the
                // local check above, even though the local check passed.
                if(e instanceof GoldCoinTooLittleException){
                    setBuyParams(cost,4);
                    setBookInfo(bookName,cost,name);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
                // Cleared whether the task succeeded or failed, so the next tap can start a new
                // reward.
                rewarding = false;
            }

            protected void onCoinSynced(Boolean success) throws Exception{
                super.onSuccess(success);
                // Both a null and a false result show the retry toast; only true counts as a
                // reward.
                if(success!=null && success){
                    onUrlReady(name);
                }
                else{
                    ToastUtil.show(getContext(), "网络异常,请金主稍后再试!");
                }
            }
        }

        new CoinSTask(this,bookId,id).execute();

    }

    /**
     * 获取用户金币数
     */
    private int createSpacerView(){
        // getAndroidGoldNum is cast to int, dropping any fraction. With no stored user the result
        // is 0, so any gift with a positive cost goes to the purchase setup.
        int userGoldNum= 0;
        User u = AppPreferences.getUser();
        if(u!=null){
            userGoldNum =(int) u.getAndroidGoldNum();
        }
        return userGoldNum;
    }

    /**
     * 打赏成功
     * @param giftName
     */
    private void onUrlReady(String giftName){
        Tips.makeTips(BookReadingRewardActivity.this, 3000)
                .show(String.format("成功打赏一个%s",giftName));
        PlatformUtil.onEventWithParam("Reward_Gift_Done",giftName);
        // Silent reload after a reward: no progress dialog, and only the header summary is
        // refreshed, not the gift list.
        loadAwardInfo(bookId,true);
    }

    @Override
    public void onClick(View v) {
        // Tapping the dimmed area outside the sheet closes it; tapping the supporters header opens
        // the full record list.
        if(v==rootView){
            finish();
        }
        else if(v==hasDataLayout){
            startActivity(BookReadingRewardRecordActivity.createIntent(this,bookId));
            PlatformUtil.onEvent("Reward_Head_Click");
        }
        // The parent's onClick runs for every click, after the handling above.
        super.onClick(v);
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        int evt = event.getWhat();
        if(evt == SettingService.eventSlotE){
            if(selectedGift!=null) {
                postRunOnUi(new UITask(this, event) {
                    @Override
                    public void run() {

                        try {
                            BaseEvent event = (BaseEvent) getData();

                            if (event != null) {

                                Map extra = event.getExtra();
                                if (extra != null) {
                                    if (extra.containsKey("_gold_")) {
                                        // The channel is "9" when getFromAddress equals
                                        // BookDetailsActivity's class name (case ignored) and "5"
                                        // otherwise. A "from_sf" extra of "65" overrides both, so
                                        // that case gives "65".
                                        String fromAddress = getFromAddress();
                                        String fromChannel =
                                                BookDetailsActivity.class.getName().equalsIgnoreCase(fromAddress) ? "9" : "5";
                                        String from_old = getIntent().getStringExtra("from_sf");
                                        if ("65".equals(from_old)) {
                                            fromChannel = from_old;
                                        }

                                        TempUserSourceParam tusp = TempUserSourceParam.createByRecharge(bookId, fromChannel);
                                        // "_gold_" and "_money_" are cast to String and parsed. A
                                        // cast or parse failure lands in the catch below and skips
                                        // only this report; the coin sync still runs.
                                        tusp.setGold(Integer.parseInt((String) extra.get("_gold_")));
                                        tusp.setMoney(Float.parseFloat((String) extra.get("_money_")));
                                        SFHelper.submit(tusp);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        User u = AppPreferences.getUser();
                        if (u != null) {
                            // Needs a stored user; without one, nothing is synced or retried.
                            new UserCoinSyncTask(BookReadingRewardActivity.this, u.getUserID()) {
                                @Override
                                protected void onPreExecute() throws Exception {
                                    super.onPreExecute();
                                    showProgressDialog("");
                                }

                                @Override
                                protected void onFinally() throws RuntimeException {
                                    super.onFinally();
                                    closeProgressDialog();
                                    // The retry runs in onFinally, so it happens even when the
                                    // sync failed. rewardGift then checks the balance again and
                                    // may open the purchase setup once more.
                                    if(selectedGift!=null){
                                        rewardGift(selectedGift.getCoinNum(),selectedGift.getId(),selectedGift.getName());
                                    }
                                }
                            }.execute();
                        }
                    }
                });
            }

        }
    }

    private void showPayTypeList() {
        String cover = getIntent().getStringExtra("bookCover");

        // With an empty cover extra nothing is loaded, and the ImageView keeps the image from its
        // layout.
        if(!StringUtil.isEmpty(cover)){
            ImageLoaderUtil.displayPubImage(ApiClient.appendUrlForCDN(cover),bookCover,R.drawable.ic_book_default);
        }
    }

    /**
     * silent controls two things: whether a progress dialog is shown, and whether the gifts are
     * added to the adapter. The dialog close in onFinally runs either way.
     */
    private void loadAwardInfo(String bookId, final boolean silent){
        class ATast extends AwardInfoTask{

            public ATast(Context context, String bookId) {
                super(context, bookId);
            }

            @Override
            protected void onSuccess(Object o) throws Exception {
                onAwardInfo((AwardInfo)o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if(!silent){
                    showProgressDialog("请稍后...");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }

            protected void onAwardInfo(AwardInfo info) throws Exception{
                // The base onSuccess runs before the header and list are updated.
                super.onSuccess(info);
                showAwardInfo(info);
                if(!silent){
                    addGiftsToAdapter(info);
                }
            }
        }
        new ATast(this,bookId).execute();
    }

    private void showAwardInfo(AwardInfo info){
        // A null result shows the no-data text and hides the supporters header.
        if(info == null){
            noDataView.setVisibility(View.VISIBLE);
            hasDataLayout.setVisibility(View.GONE);
        }
        else{
            // 设置排名
            String rank = info.getRanking()==0 || info.getRanking()>1000
                    ? "未上榜"
                    : String.format("%d",info.getRanking()) ;
            // A rank of 0 or above 1000 shows 未上榜; any other value is shown as a number, for
            // example 37 shows "37".
            rankingTv.setText(rank);

            String total = info.getAwardCoinTotal()<10000
                    ? String.format("%d",info.getAwardCoinTotal())
                    : String.format("%.1f万",Math.round((float)info.getAwardCoinTotal()/10000.0f * 10)/10.0f);
            // Totals below 10000 are shown as they are. Larger totals are divided by 10000 and
            // rounded to one decimal with 万: 12345 gives 1.2345, then 12.345 × 10 rounds to 12,
            // giving "1.2万"; 15500 gives "1.6万".
            totalTv.setText(total);

            // With zero supporters the no-data text is shown, even though the rank and total were
            // set above.
            if(info.getAwardUserTotal() == 0){
                noDataView.setVisibility(View.VISIBLE);
                hasDataLayout.setVisibility(View.GONE);
            }
            else{

                noDataView.setVisibility(View.GONE);
                hasDataLayout.setVisibility(View.VISIBLE);

                totalUserTv.setText(String.format("等%d人打赏",info.getAwardUserTotal()));
                List<String> users = info.getAwardUserIcons();
                // Old avatars are removed only when the new list is non-empty; a null or empty
                // list leaves the previous avatars in place.
                if (users != null && users.size() != 0) {
                    iconLayout.removeAllViews();

                    // Each avatar is 35dp square. leftMargin = i × (35dp − 10dp), so each avatar
                    // starts 25dp after the previous one and covers 10dp of it; for example, i = 2
                    // gives 50dp.
                    int w = ScreenUtil.dip2px(this,35);
                    int d = ScreenUtil.dip2px(this,10);
                    for (int i = 0; i < users.size(); i++) {

                        String u = users.get(i);
                        CircleImageView civ = new CircleImageView(this);
                        civ.setBorderWidth(ScreenUtil.dip2px(this,1));
                        civ.setBorderColor(Color.WHITE);
                        RelativeLayout.LayoutParams t
                                = new RelativeLayout.LayoutParams(w,w);
                        // 头像依次向左重叠排列
                        t.leftMargin = w * i - i * d;
                        civ.setLayoutParams(t);
                        iconLayout.addView(civ);
                        ImageLoaderUtil.displayCdnImage(u,civ);
                    }
                }
            }
        }

    }

    private void addGiftsToAdapter(AwardInfo info){
        if(info == null || info.getGifts()==null){
            return;
        }

        for(int i=0;i<info.getGifts().size();i++){
            // Each element is cast to GiftItem and wrapped with a null second argument. Items are
            // appended, never replaced.
            GiftItem gi = (GiftItem) info.getGifts().get(i);
            AdapterItem2 item = new AdapterItem2(gi,null);
            adapter.addItem(item);
        }
        // A single notify after the whole loop.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adapter!=null){
            adapter.destroy();
        }
    }

    @Override
    public void finish() {
        // After the parent's finish, both backgrounds go back to transparent and the sheet's own
        // exit animation replaces the default one.
        super.finish();
        rootView.setBackgroundColor(getResources().getColor(R.color.transparent));
        bookRootLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

        overridePendingTransition(R.anim.slide_bottom_to_top_enter_reward,
                R.anim.slide_bottom_to_top_exit_reward);
    }
}
