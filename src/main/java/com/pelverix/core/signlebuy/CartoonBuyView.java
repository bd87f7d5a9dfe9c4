/*
 * Shows one chapter's purchase panel: its name, its price and any reduced price, the user's coin
 * and coupon balance, an auto-buy checkbox, a buy button and a batch or VIP button. Call setBook
 * and setClickListener before the first setChapterInfo. That call runs initView, which looks up
 * the child views only once and wires handlers only if a listener is already set, and then
 * updateUI, which reads the book's ID. Taps go to the BuyClickListener. updateUserGoldNubmer
 * refreshes the balance and buy label later, and onRollChanged picks which preview image shows.
 */
package com.pelverix.core.signlebuy;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.utils.IOUtil;
import com.pelverix.R;
import com.pelverix.activity.R2aActivity;
import com.pelverix.activity.SignleBuyActivity;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;
import com.pelverix.util.PlatformUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CartoonBuyView extends LinearLayout {

    /**
     * Set only through setChapterInfo; both initView's cache check and updateUI read it.
     */
    private OnLineChapterInfo chapterInfo;
    /**
     * Must be set before the first setChapterInfo, because initView wires handlers on that call
     * only.
     */
    private BuyClickListener clickListener;
    /**
     * May be null in most checks, but updateUI reads its book ID for the auto-buy flag, so a book
     * is needed there.
     */
    private Book curBook;

    public void setClickListener(BuyClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setBook(Book book) {
        this.curBook = book;
    }

    public CartoonBuyView(Context context) {
        super(context);
    }

    public CartoonBuyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 章节名称
     */
    TextView tvChapterName;

    /**
     * 章节金额
     */
    TextView tvChapterPrice;

    /**
     * 章节折扣金额
     */
    TextView tvChapterPriceDiscount;

    /**
     * 用户金币数
     */
    TextView tvUserGoldNum;

    /**
     * 自动购买标志
     */
    CheckBox cbAutoBuy;

    /**
     * 购买按钮
     */
    TextView btnBuy;

    /**
     * checkbox点击
     */
    View cbLayout;

    /**
     * 批量购买
     */
    TextView tvBatchBuy;

    ImageView preImageViewLeftRight;

    ImageView preImageViewTopBottom;

    /**
     * Hidden together with preViewLayout when the chapter is already cached or listed by the host
     * activity.
     */
    View allBuyViewLayout;

    View preViewLayout;//预览 包含 左右翻页和上下翻页切换


    /**
     * Also acts as a marker: the batch button's click handler compares its label to this text to
     * choose between opening VIP and batch download.
     */
    private final String openVipTips = "开通VIP免费阅读";

    /**
     * Buy button label used when coins plus coupons are below the price.
     */
    private final String tips = "余额不足,充值并购买";

    /**
     * Forwards checkbox changes; updateUI detaches it while it sets the stored state, so restoring
     * the state does not report a change.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            clickListener.onAutoBuyChanged(isChecked);
        }
    };


    private void initView() {
        // tvChapterName doubles as the done-once flag, so later setChapterInfo calls skip all
        // lookups and wiring, even if a listener was set afterwards.
        if (this.tvChapterName == null) {
            this.tvChapterName = (TextView) findViewById(R.id.widget_buy_view_chapter_name_tv);
            this.tvChapterPrice = (TextView) findViewById(R.id.widget_buy_view_price_tv);
            this.tvChapterPriceDiscount = (TextView) findViewById(R.id.widget_buy_view_price_tv_discount);
            this.tvUserGoldNum = (TextView) findViewById(R.id.widget_buy_view_coin_tv);
            this.cbAutoBuy = (CheckBox) findViewById(R.id.widget_buy_view_auto_check_box);
            this.btnBuy = (TextView) findViewById(R.id.widget_buy_view_chapter_btn);
            this.cbLayout = findViewById(R.id.widget_buy_view_auto_cb_layout);
            this.tvBatchBuy = (TextView) findViewById(R.id.widget_buy_view_for_batch_tv);
            preImageViewLeftRight = (ImageView) (findViewById(R.id.widget_buy_view_cartoon_pre_iv_left_and_right));
            preImageViewTopBottom = (ImageView) (findViewById(R.id.widget_buy_view_cartoon_pre_iv_top_and_bottom));
            allBuyViewLayout = findViewById(R.id.widget_buy_view_buy_layout);
            preViewLayout = findViewById(R.id.widget_buy_view_preview_layout);
            if (this.clickListener != null) {
                this.btnBuy.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records an event whose parameter is the current button label plus the
                        // book type suffix, so the two label states are told apart.
                        PlatformUtil.onEventWithParam("Read_Single_Click", btnBuy.getText().toString() + PlatformUtil.getBookTypeSuffix(curBook));
                        // The Bundle carries the checkbox state so the host knows whether auto-buy
                        // is on for this purchase.
                        Bundle extra = new Bundle();
                        extra.putBoolean("is_checked", cbAutoBuy.isChecked());
                        clickListener.onSingleBuy(v, getChapterInfo(), extra);
                    }
                });
                this.cbLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole row toggles the checkbox, so the tap area is larger than the
                        // box.
                        boolean isChecked = !CartoonBuyView.this.cbAutoBuy.isChecked();
                        CartoonBuyView.this.cbAutoBuy.setChecked(isChecked);
                        clickListener.onAutoBuyChanged(isChecked);
                    }
                });

                this.tvBatchBuy.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlatformUtil.onEventWithParam("Read_Single_Click", tvBatchBuy.getText().toString() + PlatformUtil.getBookTypeSuffix(curBook));
                        // The label set by updateUI decides the action: the open-VIP text means
                        // the book is VIP and the user has no VIP free time.
                        if (openVipTips.equals(tvBatchBuy.getText().toString())) {
                            clickListener.onOpenVip(getChapterInfo());
                        } else {
                            clickListener.onBatchDownload(getChapterInfo());
                        }
                    }
                });

                // updateUI runs right after this and sets the button visible again for non-VIP
                // books; only its discount check hides it afterwards.
                if (this.curBook != null && (this.curBook.hasDiscount() || this.curBook.hasFree() || User.hasGlobalFree())) {
                    this.tvBatchBuy.setVisibility(View.GONE);
                }
                // Only when the view sits in SignleBuyActivity; any exception, such as a null
                // book, leaves both layouts as they were.
                try {
                    if (this.allBuyViewLayout.getContext() instanceof SignleBuyActivity) {
                        SignleBuyActivity context = (SignleBuyActivity) this.allBuyViewLayout.getContext();
                        boolean isCached = false;
                        // A chapter counts as cached when its file exists, is a regular file and
                        // is longer than 10 bytes.
                        File checkFile = new File(PathUtil.getChapterFilePath(this.curBook.getBookID(), this.chapterInfo.getId()));
                        if(checkFile.exists() && checkFile.isFile() && (checkFile.length() > 10)){
                            isCached = true;
                        }

                        boolean isVisited = false;
                        // Also skips purchase when the map from checkBindMobile holds this
                        // chapter's ID as a key.
                        if( (context.checkBindMobile() != null) && context.checkBindMobile().containsKey(this.chapterInfo.getId())){
                            isVisited = true;
                        }

                        if (isCached || isVisited) {
                            this.allBuyViewLayout.setVisibility(View.GONE);
                            this.preViewLayout.setVisibility(View.GONE);
                        } else {
                            this.allBuyViewLayout.setVisibility(VISIBLE);
                            this.preViewLayout.setVisibility(VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public OnLineChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    public void setChapterInfo(OnLineChapterInfo chapterInfo) {
        // Assigned before initView because the cache check there reads the chapter ID.
        this.chapterInfo = chapterInfo;
        this.initView();
        this.updateUI();
    }

    /**
     * Appends the VIP suffix and colors it at 0.8 size; e.g. for "8金币" (3 chars) the 8-char suffix
     * gives length 11, so the spans cover 3 to 11. If isShowVip is false the text stays unchanged.
     */
    public static void setStyleText(boolean isShowVip,TextView view){
        if(isShowVip){
            String text = view.getText().toString()+" （VIP专享）";
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            ForegroundColorSpan vipForegroundColorSpan = new ForegroundColorSpan(0xFFF7A437);
            RelativeSizeSpan vipRelativeSizeSpan = new RelativeSizeSpan(0.8f);
            builder.setSpan(vipForegroundColorSpan, text.length()-" （VIP专享）".length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(vipRelativeSizeSpan, text.length() - " （VIP专享）".length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(builder);
        }
    }

    /**
     * Fills every label from chapterInfo, curBook, the stored VIP info and the stored user, so it
     * needs initView to have found the views first.
     */
    private void updateUI() {
        //获取章节名称
        this.tvChapterName.setText(this.chapterInfo.getName());
        //获取章节原价
        int coin = this.chapterInfo.getCoin();
        // A book-wide discount price replaces the chapter's own coin price.
        if (this.curBook != null && this.curBook.hasDiscount()) {
            coin = this.curBook.getDiscountGoldNum();
        }

        VipInfo vipInfo = AppPreferences.getVipInfo();
        //章节金额
        String chaPrice = coin + "金币";
        this.tvChapterPrice.setText(chaPrice);
        List<OnLineChapterInfo> temp = new ArrayList<OnLineChapterInfo>();
        temp.add(this.chapterInfo);
        // The amount R2aActivity.getPayNum2 returns for a one-chapter list; e.g. coin 20 and a
        // result of 16 strike out "20金币" and show "16金币".
        int curPrice = R2aActivity.getPayNum2(temp, coin, curBook);
        if (coin != curPrice) {
            Paint pricePaint = this.tvChapterPrice.getPaint();
            pricePaint.setFlags(pricePaint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            this.tvChapterPrice.setTextColor(this.getResources().getColor(R.color.col_919191));
            // The VIP suffix appears only while the stored VIP free time is above zero.
            boolean isShowVip = vipInfo != null && vipInfo.getVipFreeTime() > 0;
            this.tvChapterPriceDiscount.setVisibility(View.VISIBLE);
            this.tvChapterPriceDiscount.setText(String.format(Locale.getDefault(), "%d金币", curPrice));
            setStyleText(isShowVip,this.tvChapterPriceDiscount);
        } else {
            this.tvChapterPriceDiscount.setVisibility(View.GONE);
        }

        boolean isAutoBuy = true;
        // Auto-buy defaults to on; only an existing per-book flag file makes the stored setting
        // count.
        if (IOUtil.fileExist(PathUtil.getAutoBuyFlagPath(this.curBook.getBookID()))) {
            isAutoBuy = PathUtil.isAutoBuyEnabled(this.curBook.getBookID());
        }
        this.cbAutoBuy.setOnCheckedChangeListener(null);
        this.cbAutoBuy.setChecked(isAutoBuy);
        this.cbAutoBuy.setOnCheckedChangeListener(checkedListener);
        User user = AppPreferences.getUser();
        int androidGoldNum = 0;
        int coupon = 0;
        // With no stored user, the balance shows as zero coins and zero coupons.
        if (user != null) {
            androidGoldNum = Math.round(user.getAndroidGoldNum());
            coupon = user.getCoupon();
        }

        //设置用户金币数
        this.tvUserGoldNum.setText("余额：" + androidGoldNum + "  金币 + " + coupon + "  代金券");

        //用户金币余额显示
        int price = this.chapterInfo.getCoin();
        if (this.curBook != null && this.curBook.hasDiscount()) {
            price = this.curBook.getDiscountGoldNum();
        }
        // Compares against the list or discount price, not curPrice; e.g. price 20 with 12 coins
        // and 5 coupons gives 17 < 20, so the recharge label shows. A price of 0 never shows it.
        if ((price > 0) && (androidGoldNum + coupon) < price) {
            this.btnBuy.setText(tips);
        } else {
            // Without a book the button keeps whatever label it had.
            if (curBook != null) {
                this.btnBuy.setText("购买本" + curBook.getChapterUnit());
            }
        }
        // For VIP books the label picks the click action; see the check in initView's batch
        // handler.
        if (this.curBook != null && this.curBook.isVip()) {
            long time = 0;
            if (vipInfo != null) {
                time = vipInfo.getVipFreeTime();
            }
            if (time <= 0) {
                this.tvBatchBuy.setText(openVipTips);
            } else {
                this.tvBatchBuy.setText("批量下载");
            }
        } else {
            this.tvBatchBuy.setVisibility(View.VISIBLE);
        }

        // Runs last, so a discount hides the batch button whatever the branches above set.
        if (this.curBook != null && this.curBook.hasDiscount()) {
            this.tvBatchBuy.setVisibility(View.GONE);
        }

    }

    /**
     * Does nothing until setChapterInfo has run, since both the views and chapterInfo are null
     * before that. It uses the same affordability rule as updateUI but with the passed balance.
     */
    void updateUserGoldNubmer(int monthlyGoldNum, int coupon) {
        if (this.tvUserGoldNum != null && this.chapterInfo != null) {
            String chaPrice = "" + " + " + coupon + "  代金券";
            String temp = "余额：" + (monthlyGoldNum) + " 金币" + chaPrice;

            this.tvUserGoldNum.setText(temp);

            //用户金币余额显示
            int price = this.chapterInfo.getCoin();
            if (this.curBook != null && this.curBook.hasDiscount()) {
                price = this.curBook.getDiscountGoldNum();
            }
            if ((price > 0) && (monthlyGoldNum + coupon) < price) {
                this.btnBuy.setText(tips);
            } else {
                this.btnBuy.setText("购买本章");
            }
        }
    }

    /**
     * Shows exactly one of the two preview images; initView must have run first, or the image
     * fields are null.
     */
    public void onRollChanged(boolean isTopAndBottom){
        if(isTopAndBottom){
            preImageViewTopBottom.setVisibility(VISIBLE);
            preImageViewLeftRight.setVisibility(GONE);
        }else{
            preImageViewLeftRight.setVisibility(VISIBLE);
            preImageViewTopBottom.setVisibility(GONE);
        }
    }

}
