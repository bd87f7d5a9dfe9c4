/*
 * Adds a whole-book purchase dialog to the R2bActivity purchase screen. populateBuyDialog works
 * out the displayed price from discount tags and VIP status, fills the views and slides the dialog
 * in. contentHeight is measured on the first showing and reused for every slide animation. The buy
 * button loads the last read position through loadPayTypes and calls startReadBuy. For online
 * books that method buys chapters from that position; for EPUB books it runs BuyBookTask through
 * showTopLayout. If gold plus coupons falls short, it switches to the recharge flow instead.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.animation.Animator;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.signlebuy.BuyView;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.enums.LastBuyType;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.task.BuyBookTask;
import com.pelverix.task.UserCoinSyncTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.ViewAnimations;

import java.util.Locale;

import roboguice.inject.InjectView;

public class R2cActivity extends R2bActivity {

    /**
     * Source of the last read chapter used to pick the starting chapter of a purchase.
     */
    @Inject
    protected ReadRecordDao readRecordDao;

    @InjectView(R.id.act_signle_buy_buy_count_2)
    TextView buyCountView;
    @InjectView(R.id.act_signle_buy_buy_price_2)
    TextView buyPriceView2;
    @InjectView(R.id.act_signle_buy_buy_price_2_unit)
    TextView buyPriceUnitView;
    @InjectView(R.id.act_signle_buy_buy_price_new_2)
    TextView buyPriceNewView;
    @InjectView(R.id.act_signle_buy_buy_free_gold_num_2)
    TextView freeGoldNumView2;
    @InjectView(R.id.act_signle_buy_buy_btn_2)
    Button buyButton2;
    @InjectView(R.id.act_signle_buy_include_child_buy_dialog)
    View buyDialogView;
    @InjectView(R.id.act_signle_buy_include_child_buy_dialog_content)
    View buyDialogContentView;
    @InjectView(R.id.widget_buy_view_open_vip_tips_2c)
    private TextView vipTipsView;

    /**
     * Zero until the dialog content has been laid out once; after that it is the pixel distance
     * used by the slide-in and slide-out animations.
     */
    int contentHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dark background, the content area, the buy button and the VIP tip all go through
        // onClick; the background click closes the dialog and the content click is absorbed.
        buyDialogView.setOnClickListener(this);
        buyDialogContentView.setOnClickListener(this);
        buyButton2.setOnClickListener(this);
        vipTipsView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The VIP tip opens the VIP screen with a source label such as "整本购买_漫画" for comic books
        // or "_音频" for audio books, expects a result under request code 41394, and closes the
        // dialog.
        if(v==vipTipsView){
            Book book=showPayTypeList();
            String postTail ="";
            if(book!=null){
                if(book.isCartoonBook()){
                    postTail="_漫画";
                }else if (book.isMp3Book()) {
                    postTail="_音频";
                }
            }
            Intent intent = OpenVipActivity.createSingleBuyIntent(this,"整本购买"+postTail);
            startActivityForResult(intent, 41394);
            hideBuyDialog();
            return;
        }
        if(v==buyDialogContentView){
            // 阻止事件传播到下层
        }else if(v==buyButton2){
            // startReadBuy sets the same buy type again; the chapter index comes from the stored
            // read record.
            setLastBuyType(LastBuyType.zenben_buy);
            Book book = showPayTypeList();
            ReadRecord record = loadPayTypes(); // 数据库缓存阅读的章节
            startReadBuy(book, record);
        }else if (v == buyDialogView) {
            // 一点击buy_dialog_content_view外面的区域，就把他隐藏掉
            hideBuyDialog();
        }
    }

    /**
     * Catches every key, not only back: while the batch panel or the dialog is visible, the first
     * key press closes that view and the event is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean r=true;
        if(batchBuyLayout!=null&&batchBuyLayout.getVisibility()==View.VISIBLE){
            hideBatchPanel();
        }else if(buyDialogView!=null&&buyDialogView.getVisibility()==View.VISIBLE){
            hideBuyDialog();
        }else {
            r=super.onKeyDown(keyCode,event);
        }
        return r;
    }

    /**
     * Requires a non-null current book. A database error is logged and treated as no record. A
     * missing record is replaced by a fresh one, and a negative chapter index becomes 0 so it can
     * safely index the chapter list.
     */
    protected ReadRecord loadPayTypes() {
        ReadRecord record = null;
        String bookID = showPayTypeList().getBookID();
        try {
            record = readRecordDao.getLastReadRecord(bookID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(record==null){
            record=ReadRecord.getInstance(bookID);
        }
        if (record.getChapterIndex() < 0) {
            record.setChapterIndex(0);
        }
        return record;
    }

    /**
     * Does nothing without a logged-in user. Otherwise it syncs the coin balance first and shows
     * the dialog in onFinally, so the dialog appears even when the sync fails, using the stored
     * balance.
     */
    protected void loadUserAndShowDialog(final Book book) {
        User user = AppPreferences.getUser();
        if (user != null) {
            new UserCoinSyncTask(this, user.getUserID()) {
                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    populateBuyDialog(book);
                }
            }.execute();
        }
    }

    protected void populateBuyDialog(Book book) {
        // The book score is scaled to gold coins: a score of 1.99 gives 199.
        int bookPrice = Math.round(book.getBookScore() * 100); // 原价
        int realPrice = bookPrice;

        VipInfo vipInfo = AppPreferences.getVipInfo();

        boolean isVip = ((vipInfo != null) && vipInfo.getVipFreeTime() > 0);

        // With a discount: global free makes it 0, tag 7 uses the preferential price, tag 8 is
        // ceil(score * discount), and tag 4 is the full price, cut to 80% rounded up for VIPs (199
        // becomes 160). Other tags keep the original price.
        if (book.hasYouHui()) {
            int bookTag = book.getBookTag();
            if (User.hasGlobalFree()) {
                realPrice = 0;
            } else {
                if (bookTag == 7) {
                    realPrice = book.getPreferentialBookGoldNum();
                } else if (bookTag == 8) {
                    realPrice = (int) Math.ceil(book.getBookScore() * book.getDiscount());
                } else if (bookTag == 4) {
                    realPrice = (int) Math.ceil(book.getBookScore() * 100);
                    if (isVip) {
                        realPrice = (int) Math.ceil(0.8f * realPrice);
                    }
                }
            }
        } else if (isVip) {
            if (book.isVip()) {
                realPrice = 0;
            } else {
                realPrice = Math.round(0.8f * bookPrice);
            }
        }

        User user = AppPreferences.getUser();
        int goldNum = 0;
        int couponNum = 0;
        if (user != null) {
            goldNum = (int) user.getAndroidGoldNum();
            couponNum = user.getCoupon();
        }

        // Coupons count toward the balance, so 100 gold plus 60 coupons is enough for a price of
        // 160.
        if (goldNum + couponNum >= realPrice) {
            buyButton2.setText("立即购买");
        } else {
            buyButton2.setText("余额不足,充值并购买");
        }

        buyCountView.setText("购买：《" + book.getBookTitle() + "》");

        updateBuyTipVisibility(showPayTypeList(), vipInfo, this.vipTipsView);

        // The struck-through original price is shown only when the final price differs from it.
        if (bookPrice == realPrice) {// 原价为现价
            buyPriceView2.setVisibility(View.GONE);
            buyPriceUnitView.setVisibility(View.GONE);
        } else {// 现价不为原价
            buyPriceView2.setVisibility(View.VISIBLE);
            buyPriceUnitView.setVisibility(View.VISIBLE);
            Paint paint = buyPriceView2.getPaint();
            paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            buyPriceView2.setText(bookPrice + "");
        }

        buyPriceNewView.setText(String.format(Locale.getDefault(), "%d金币", realPrice));
        BuyView.setStyleText(isVip, buyPriceNewView, book);

        freeGoldNumView2.setText(String
                .format(Locale.getDefault(),
                        "余额：%d 金币 + %d 代金券",
                        goldNum,
                        couponNum));

        buyDialogView.setVisibility(View.VISIBLE);
        if (batchBuyLayout.getVisibility() == View.VISIBLE) {
            hideBatchPanel();
        }
        // On the first showing, the content is laid out invisibly, and the posted runnable reads
        // its height after layout before starting the animation. Later showings reuse the stored
        // height.
        if (contentHeight == 0) {
            buyDialogContentView.setVisibility(View.INVISIBLE);
            buyDialogContentView.post(new Runnable() {
                @Override
                public void run() {
                    buyDialogContentView.setVisibility(View.VISIBLE);
                    contentHeight = buyDialogContentView.getHeight();
                    getBuyTypeName();
                }
            });
        } else {
            getBuyTypeName();
        }
    }

    /**
     * Only the slide-out carries this listener, so the background becomes INVISIBLE after the
     * content has slid away. That makes later hideBuyDialog calls no-ops.
     */
    Animator.AnimatorListener dialogAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            buyDialogView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };


    public final void hideBuyDialog() {
        if (buyDialogView.getVisibility() == View.VISIBLE) {
            ViewAnimations.fadeOut(buyDialogView, null);
            ViewAnimations.slideOut(buyDialogContentView, contentHeight, dialogAnimatorListener);
        }
    }

    private void getBuyTypeName() {
        ViewAnimations.fadeIn(buyDialogView, null);
        ViewAnimations.slideIn(buyDialogContentView, contentHeight, null);
    }

    protected void startReadBuy(Book book, ReadRecord rr) {
        // A stored chapter index past the end of the chapter list is pulled back to the last
        // chapter, so the lookup below stays in range.
        if (rr != null && chapterInfos != null && chapterInfos.size() > 0 && rr.getChapterIndex() >= chapterInfos.size()) {
            rr.setChapterIndex(chapterInfos.size() - 1);
        }

        setLastBuyType(LastBuyType.zenben_buy);
        attachSfInfo(book);

        if (book.getBookType() == Book.BookType.ONLINE) {
            // 判断是否足够，否则充值
            int leftGoldNum = 0;
            int couponNum = 0;

            User user = AppPreferences.getUser();
            if (user != null) {
                leftGoldNum = (int) user.getAndroidGoldNum();
                couponNum = user.getCoupon();
            }

            // The balance check uses the amount from R2aActivity's pay info, not the price shown
            // in the dialog.
            int need = R2aActivity.getPayInfo(book).getPayNum();

            // When gold plus coupons falls short, the needed amount is stored with setBuyParams,
            // both panels are closed and refreshBuyInfoForBook takes over, without any purchase.
            if (leftGoldNum + couponNum < need) {
                setBuyParams(need, 3);
                hideBuyDialog(); // 对话框-----gone
                if (batchBuyLayout.getVisibility() == View.VISIBLE) {
                    hideBatchPanel();
                }
                refreshBuyInfoForBook(book);
                return;
            }

            // Checked after the balance check, so a short balance triggers the recharge flow even
            // when the chapter list is empty.
            if (chapterInfos == null || chapterInfos.size() == 0) {
                ToastUtil.show(this, "章节列表为空");
                return;
            }

            String startChapterId = null;
            if (rr != null) {
                // The chapter index was clamped above, so it can only fall outside the list when
                // it is negative.
                startChapterId = chapterInfos.get(rr.getChapterIndex()).getOnLineChapterInfo().getId();
            } else {
                startChapterId = chapterInfos.get(0).getOnLineChapterInfo().getId();
            }
            if (StringUtil.isEmpty(startChapterId)) {
                ToastUtil.show(this, "startChapterId is null");
                return;
            }
            if (!NetworkUtil.isAvailable(this)) {
                showNetWorkDialog("提示", "网络已断开,请设置网络");
                return;
            }

            hideBuyDialog();
            // Buying starts from the chosen chapter with the full pay amount; the dialog is closed
            // first.
            buyChapters(startChapterId, need, 1);
        } else if (book.getBookType() == Book.BookType.EPUB) {
            // EPUB books run the same balance and network checks but need no chapter list, and buy
            // the whole book through showTopLayout. Other book types only get the buy type and
            // attachSfInfo.
            int leftGoldNum = 0;
            int couponNum = 0;

            User user = AppPreferences.getUser();
            if (user != null) {
                leftGoldNum = (int) user.getAndroidGoldNum();
                couponNum = user.getCoupon();
            }

            int need = R2aActivity.getPayInfo(book).getPayNum();

            if (leftGoldNum + couponNum < need) {
                setBuyParams(need, 3);
                hideBuyDialog();
                if (batchBuyLayout.getVisibility() == View.VISIBLE) {
                    hideBatchPanel();
                }
                refreshBuyInfoForBook(book);
                return;
            }
            if (!NetworkUtil.isAvailable(this)) {
                showNetWorkDialog("提示", "网络已断开,请设置网络");
                return;
            }
            hideBuyDialog();
            showTopLayout(need);
        }
    }

    /**
     * Buys the current book through BuyBookTask. A false result shows a failure toast. Success
     * reports the purchase and calls onBatchLoaded with the task's book.
     */
    protected void showTopLayout(int need) {
        Book book = showPayTypeList();
        if (book == null) {
            ToastUtil.show(this, "book is null");
            return;
        }
        new BuyBookTask(this, book, need) {
            @Override
            protected void onSuccess(Boolean aBoolean) throws Exception {
                handleSuccess(aBoolean);
            }

            protected void handleSuccess(Boolean aBoolean) throws Exception {
                if (!aBoolean) {
                    ToastUtil.show(getContext(), "购买失败");
                    return;
                }
                ToastUtil.show(getContext(), "购买成功");
                String userId = getUser().getUserID();
                BookDetailsActivity.reportBuySuccess(getApplicationContext(), userId, getPrice(), getBook().getBookScore(), getBookID());
                onBatchLoaded(getBook(), null);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // A cancelled operation is silently ignored, a too-small coin balance opens the
                // recharge dialog, and other exceptions get the task's default handling.
                if (!(e instanceof OperationCanceledException)) {
                    if (e instanceof GoldCoinTooLittleException) {
                        showRechargeDialog();
                    } else {
                        super.onException(e);
                    }
                }
            }
        }.execute();
    }
}
