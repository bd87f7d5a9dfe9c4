package com.pelverix.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.FontThemeAdapter;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ErrorFilter;
import com.pelverix.core.ReaderListener;
import com.pelverix.core.old.PositionRecordListener;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.enums.BookDBStatus;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.JXTitle2;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.recharge.DataRecConfig;
import com.pelverix.model.recharge.RecDiscount;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookDuiHuanUtil;
import com.pelverix.task.JXTitleTask;
import com.pelverix.task.LoadRecConfigTask;
import com.pelverix.task.PromotionTask;
import com.pelverix.task.StringLoadTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.BitmapUtil;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.PlatformUtil;
import com.pelverix.widget.SharePreTextView;
import java.io.Serializable;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import roboguice.inject.InjectView;

public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
        ErrorFilter, ReaderListener, PositionRecordListener {

    public static final Location location = new Location(BookReadingActivityNew.class.getName());
    @InjectView(R.id.layout_reader_progress_seekbar_day)
    SeekBar daySeekBar;
    @InjectView(R.id.layout_reader_bottom_menu_buy)
    ImageView buyButton;
    ViewGroup contentGroup;
    ImageView logoImageView;
    SharePreTextView shareTextView;
    @InjectView(R.id.layout_reader_share_top_close_iv)
    View shareTopCloseView;
    Bitmap shareBitmap;
    @InjectView(R.id.layout_reader_share_top_scroll_view)
    ScrollView shareScrollView;
    @InjectView(R.id.act_tabhost_audio_entrance)
    ViewGroup audioEntranceGroup;
    @InjectView(R.id.act_book_reading_rd_close)
    View readCloseView;
    @InjectView(R.id.layout_reader_advert_content_iv)
    ImageView advertIcon;
    JXTitle2 jxTitle;
    TextView shareTitleView;
    TextView footerTextView;
    @InjectView(R.id.layout_reader_yuyin_time_30)
    RadioButton timer30Button;
    @InjectView(R.id.layout_reader_share_ban_shi_radio_group)
    RadioGroup banShiRadioGroup;
    @InjectView(R.id.layout_reader_share_bg_radio_group)
    RadioGroup bgRadioGroup;
    @InjectView(R.id.layout_reader_share_btn)
    View shareButton;
    @InjectView(R.id.layout_reader_share_root_layout)
    View shareRootLayout;
    @InjectView(R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;
    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;
    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;
    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar progressBarNight;
    @InjectView(R.id.act_read_sel_start_iv)
    ImageView selStartImage;
    @InjectView(R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;
    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduceView;
    @InjectView(R.id.layout_reader_style_font_theme_lv)
    GridView fontThemeGrid;
    FontThemeAdapter fontThemeAdapter;
    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;
    @InjectView(R.id.layout_reader_bottom_menu_dir)
    View bottomMenuDir;
    @InjectView(R.id.layout_reader_bottom_menu_yunyin)
    View yuyinView;
    boolean shareReady;
    com.pelverix.activity.ShareHelper readerController;
    String excerptText;
    private Bitmap backgroundBitmap;
    private String excerptSource;
    private final AtomicBoolean dataRecLoaded;
    /**
     * Holds the last discount from a loaded config. It stays null until a load succeeds with a
     * non-null config.
     */
    private final AtomicReference<RecDiscount> cachedDiscount;
    /**
     * Used as a set of stat keys already recorded; only the presence of a key matters, not its
     * value.
     */
    private final Map<String, String> extraParams;

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Other broadcast actions are ignored. "level" is the BatteryManager.EXTRA_LEVEL key
            // and is passed on as is.
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getExtras().getInt("level");
                batteryView.setPower(level);
            }
        }
    }

    private void showShareCard(final int styleId) {
        try {
            // A ScrollView accepts only one direct child, so the previous card must be removed
            // before addView below, or it throws IllegalStateException.
            if (shareScrollView.getChildCount() > 0) {
                shareScrollView.removeAllViews();
            }
            if (styleId == R.id.layout_reader_share_ban_shi_1) {
                contentGroup = (ViewGroup) LayoutInflater.from(this)
                        .inflate(R.layout.layout_share_ban_shi_1, shareScrollView, false);
            } else if (styleId == R.id.layout_reader_share_ban_shi_2) {
                contentGroup = (ViewGroup) LayoutInflater.from(this)
                        .inflate(R.layout.layout_share_ban_shi_2, shareScrollView, false);
            } else if (styleId == R.id.layout_reader_share_ban_shi_3) {
                contentGroup = (ViewGroup) LayoutInflater.from(this)
                        .inflate(R.layout.layout_share_ban_shi_3, shareScrollView, false);
            }
            final ViewGroup preContentLayout = contentGroup.findViewById(R.id.layout_reader_share_ban_shi_pre_content_layout);
            logoImageView = contentGroup.findViewById(R.id.layout_reader_share_ban_shi_book_logo);
            shareTitleView = contentGroup.findViewById(R.id.layout_reader_share_ban_shi_book_title_chapter);
            shareTitleView.setText("摘自 《" + getCurBook().getBookTitle() + "》");
            footerTextView = contentGroup.findViewById(R.id.layout_reader_share_ban_shi_book_chapter);
            footerTextView.setText(readerView.getHelper().getCurChapterName());
            shareTopCloseView.setOnClickListener(this);
            bgRadioGroup.setOnCheckedChangeListener(this);
            banShiRadioGroup.setOnCheckedChangeListener(this);
            shareButton.setOnClickListener(this);
            shareRootLayout.setOnClickListener(this);
            shareScrollView.addView(contentGroup);
            shareRootLayout.setVisibility(View.VISIBLE);
            // Posted so that preContentLayout.getWidth() is read after the newly added card has
            // been laid out; before the layout pass it returns 0, and the text view would be built
            // with no width.
            shareRootLayout.post(new Runnable() {
                @Override
                public void run() {
                    TMP_MODE tmpMode = getShareTheme();
                    int textColor = tmpMode.getBsSptv_TextColor();
                    int bgColor = tmpMode.getBsSptv_BgColor();
                    // Upper bound for the card height. For example, a 1920 px screen at density 3
                    // gives 209 dp = 627 px, so maxH = 1293.
                    int maxH = SupperApplication.getScreenHeight() - ScreenUtil.dip2px(SupperApplication.getInstance(), 209);
                    int padddingTB = ScreenUtil.dip2px(SupperApplication.getInstance(), 20);
                    int w = preContentLayout.getWidth();
                    int height = 0;
                    if (styleId == R.id.layout_reader_share_ban_shi_1) {
                        // Style 1 takes 34 px off the text width and adds the same 34 px back to
                        // the height, around the bordered text. Styles 2 and 3 use the full width.
                        w = preContentLayout.getWidth() - 34;
                        shareTextView = new SharePreTextView(preContentLayout.getContext(), w, excerptText, bgColor, textColor);
                        int chHeight = shareTextView.getAllChildViewHeight();
                        int childH = chHeight + 34;
                        // The card height is the text height plus fixed room for the rest of each
                        // layout: 154 dp for style 1, 182 dp for style 2 and 207 dp for style 3.
                        height = childH + ScreenUtil.dip2px(SupperApplication.getInstance(), 154);
                    } else if (styleId == R.id.layout_reader_share_ban_shi_2) {
                        shareTextView = new SharePreTextView(preContentLayout.getContext(), w, excerptText, bgColor, textColor);
                        shareTextView.setLineColor(tmpMode.getLineColor());
                        shareTextView.setPaddingBySelf(0, padddingTB, 0, padddingTB);
                        int chHeight = shareTextView.getAllChildViewHeight();
                        height = chHeight + ScreenUtil.dip2px(SupperApplication.getInstance(), 182);
                    } else if (styleId == R.id.layout_reader_share_ban_shi_3) {
                        shareTextView = new SharePreTextView(preContentLayout.getContext(), w, excerptText, bgColor, textColor);
                        shareTextView.setPaddingBySelf(0, padddingTB, 0, padddingTB);
                        int chHeight = shareTextView.getAllChildViewHeight();
                        height = chHeight + ScreenUtil.dip2px(SupperApplication.getInstance(), 207);
                    }
                    preContentLayout.addView(shareTextView, new ViewGroup.LayoutParams(w, shareTextView.getAllChildViewHeight()));
                    // Only the card is capped at maxH. The text view keeps its full content
                    // height, so a long excerpt scrolls inside shareScrollView.
                    height = Math.min(height, maxH);
                    ViewGroup.LayoutParams groupLP = contentGroup.getLayoutParams();
                    groupLP.height = height;
                    contentGroup.setLayoutParams(groupLP);
                    refreshShareCard();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the card colours from the checked background and style buttons. Returns null when
     * none of white, black or pink is checked.
     */
    public TMP_MODE getShareTheme() {
        TMP_MODE res = null;
        int bgCheck = bgRadioGroup.getCheckedRadioButtonId();
        if (bgCheck == R.id.layout_reader_share_white) {
            int textColor = -1;
            int bgColor = -1;
            int shareLogoId = R.drawable.share_logo_yellow;
            int cardBordId = 0;
            textColor = Color.parseColor("#FFa3702d");
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                bgColor = Color.parseColor("#FFfaf6ed");
                cardBordId = R.drawable.border_yellow;
            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                bgColor = -1;
            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3) {
                textColor = Color.parseColor("#FF5F2A1A");
                bgColor = Color.TRANSPARENT;
            }
            res = new TMP_MODE(-1, bgColor, shareLogoId, cardBordId, textColor);
            // Only style 2 gets a line colour; showShareCard reads it for that style alone.
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                res.setLineColor(Color.parseColor("#FFEFD9AC"));
            }
        } else if (bgCheck == R.id.layout_reader_share_black) {
            int textColor = Color.TRANSPARENT;
            int bgColor = Color.TRANSPARENT;
            int shareLogoId = R.drawable.share_logo_black;
            int cardBordId = 0;
            textColor = Color.parseColor("#FF232323");
            bgColor = Color.parseColor("#FFA98D5F");
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                cardBordId = R.drawable.border_black;
            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {

            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3) {
                textColor = Color.TRANSPARENT;
            }
            // The black and pink branches pass their arguments to TMP_MODE in a different order
            // from the white branch above. Keep each branch's order when editing.
            res = new TMP_MODE(textColor, textColor, shareLogoId, cardBordId, bgColor);
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                res.setLineColor(Color.parseColor("#FF443829"));
            }
        } else if (bgCheck == R.id.layout_reader_share_pink) {
            int textColor = Color.TRANSPARENT;
            int bgColor = Color.TRANSPARENT;
            int shareLogoId = R.drawable.share_logo_pink;
            int cardBordId = 0;
            textColor = Color.parseColor("#FFF5DEDD");
            bgColor = Color.parseColor("#FF602B1A");
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                cardBordId = R.drawable.border_pink;
            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {

            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3) {
                bgColor = Color.parseColor("#FF5F2A1A");
                textColor = Color.TRANSPARENT;
            }
            res = new TMP_MODE(textColor, textColor, shareLogoId, cardBordId, bgColor);
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                res.setLineColor(Color.parseColor("#FFA77B73"));
            }
        }
        return res;
    }

    /**
     * Static, so it holds no reference to the activity. Serializing an instance writes only
     * shareDesc. When run, it reports the share as a "Read_Excerpt_Share" event.
     */
    private static class TmpShareCallBack implements Serializable, Runnable {
        private String shareDesc;

        public TmpShareCallBack(String shareDesc) {
            this.shareDesc = shareDesc;
        }

        @Override
        public void run() {
            PlatformUtil.onEventWithParam("Read_Excerpt_Share", shareDesc);
        }
    }

    private void shareExcerpt() {
        try {
            if (backgroundBitmap != null
                    && !backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
            }
            // Cleared before capturing, so that if captureView throws, the field is null rather
            // than pointing at a bitmap recycled above.
            backgroundBitmap = null;
            // The captured image covers the whole scroll view, so the capture must happen before
            // clearShareView removes the card.
            backgroundBitmap = BitmapUtil.captureView(shareScrollView);
            readerController.setShareContent("", "", backgroundBitmap);
            readerController.setBookId(getCurBook().getBookID());
            readerController.onShareClicked();
            // The text is style plus "+" plus background, for example "出版+白色". A missing part is
            // left out.
            StringBuilder desc = new StringBuilder();
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                desc.append("出版+");
            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                desc.append("社交+");
            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3) {
                desc.append("文艺+");
            }

            int bgId = bgRadioGroup.getCheckedRadioButtonId();
            if (bgId == R.id.layout_reader_share_white) {
                desc.append("白色");
            } else if (bgId == R.id.layout_reader_share_black) {
                desc.append("黑色");
            } else if (bgId == R.id.layout_reader_share_pink) {
                desc.append("粉色");
            }
            readerController.setCallback2(new TmpShareCallBack(desc.toString()));
            clearShareView();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(tag, "handShareSelectText err:", e);
        }
        // Outside the try, so navigation is hidden whether or not sharing succeeded.
        hideNavigation();
    }

    private void prepareShare() {
        final Book book = getCurBook();
        if (book != null) {
            // Imported books skip the network load and use the app share URL as the source.
            if (book.isImportedBook()) {
                excerptSource = com.pelverix.activity.ShareHelper.getAppShareUrl();
                showShareCard(banShiRadioGroup.getCheckedRadioButtonId());
            } else {
                String bookUrl = "http://m.reader.example/main-android/detail/" + book.getBookID();
                StringLoadTask shareLoad = new StringLoadTask(this, bookUrl) {
                    @Override
                    protected void onPreExecute() throws Exception {
                        super.onPreExecute();
                        showProgressDialog("");
                    }

                    @Override
                    protected void onSuccess(String s) throws Exception {
                        super.onSuccess(s);
                        if (StringUtil.isNotEmpty(s)) {
                            excerptSource = s;
                        }
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        closeProgressDialog();
                        showShareCard(banShiRadioGroup.getCheckedRadioButtonId());
                    }
                };
                shareLoad.execute();
            }
        }
    }


    @Override
    public void loadUserAndShowDialog(Book book) {
        logNeedBuyTips("updateBuyInfo()");
        // Buy info is applied before the superclass shows its dialog.
        applyBuyInfo(book);
        super.loadUserAndShowDialog(book);

    }

    @Override
    protected void onBookOpened() {
        super.onBookOpened();
        Book book = getCurBook();
        if (book!=null){
            // The book is marked as read on the shelf before its database status is set to exists.
            BookShelfFragment.markBookRead(book.getBookID());
        }
        setDbStatus(BookDBStatus.exists);
    }


    private void loadDiscountConfig() {
        Book curBook = getCurBook();
        // Nothing is loaded or shown unless a book is open, the reader view exists and a
        // RecDiscount is stored in preferences.
        if (curBook != null && readerView != null
                && AppPreferences.getRecDiscount() != null) {
            // Set in onFinally, so after one attempt, even a failed one, later calls reuse
            // cachedDiscount without reloading. A null cached value hides the entry.
            if (dataRecLoaded.get()) {
                showDiscountEntry(cachedDiscount.get());
                return;
            }
            LoadRecConfigTask task = new LoadRecConfigTask(this) {
                @Override
                protected void onSuccess(DataRecConfig dataRecConfig) throws Exception {
                    super.onSuccess(dataRecConfig);
                    if (dataRecConfig != null) {
                        cachedDiscount.set(dataRecConfig.getDiscount());
                        showDiscountEntry(dataRecConfig.getDiscount());
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    dataRecLoaded.set(true);
                }
            };
            task.execute();
        }
    }

    private void showDiscountEntry(RecDiscount discount) {
        if (discount == null || !discount.isValid()) {
            audioEntranceGroup.setVisibility(View.GONE);
            return;
        }
        // The entry stays hidden on a day when the new-user recharge discount applies, even if the
        // discount is valid.
        if (AppPreferences.isNewUserRechargeDiscountToday()) {
            audioEntranceGroup.setVisibility(View.GONE);
            return;
        }
        audioEntranceGroup.setVisibility(View.VISIBLE);
        // the view event is recorded only once per key
        String statId = StatActionType.view.name() + "_幸运折扣_button";
        if (!extraParams.containsKey(statId)) {
            // The literal text "null" is recorded when the current page info cannot be read.
            String chapterId = "null";
            try {
                chapterId = readerView.getCurPageInfo().getChapterId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            SFHelper.addToDB(buildStatRecord(StatActionType.view, null, "幸运折扣_button")
                    .addParamForAction("chapter_id", chapterId));
            extraParams.put(statId, "-");
        }
        audioEntranceGroup.setOnClickListener(this);
        readCloseView.setOnClickListener(this);
    }

    /**
     * Only the first matching case shows a toast: global free, then a redeemed free period for
     * this book, then a cached promotion. Otherwise nothing is shown.
     */
    private void showFreeToast() {
        Book book = getCurBook();
        if (User.hasGlobalFree()) {
            View viewToast = LayoutInflater.from(this).inflate(R.layout.toast_book_reading, null);
            TextView tvToast = viewToast.findViewById(R.id.toast_book_reading_tv);
            tvToast.setText("全场免费\n" + User.getFreeTimeOnGlobalFree());
            Toast toast = new Toast(this);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(viewToast);
            toast.show();
        } else if (book != null && BookDuiHuanUtil.hasFree(book.getBookID())) {
            long expireTime = BookDuiHuanUtil.getExpireTime(book.getBookID());
            View viewToast = LayoutInflater.from(this).inflate(R.layout.toast_book_reading, null);
            TextView tvToast = viewToast.findViewById(R.id.toast_book_reading_tv);
            tvToast.setText("限时免费\n" + formatRemainingTime(expireTime));
            Toast toast = new Toast(this);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(viewToast);
            toast.show();
        } else if (book != null && PromotionTask.isCached(book.getBookID())) {
            View viewToast = LayoutInflater.from(this).inflate(R.layout.toast_book_reading, null);
            TextView tvToast = viewToast.findViewById(R.id.toast_book_reading_tv);
            String label = PromotionTask.getDiscountLabel(book.getBookID());
            // An empty promotion label shows "已过期". A "限免" label shows the free prefix; any other
            // label shows the discount prefix.
            if (StringUtil.isEmpty(label)) {
                tvToast.setText("已过期");
            } else {
                String prefix = label.equals("限免") ? "限时免费" : "限时优惠";
                tvToast.setText(prefix + "\n" + book.getFreeTimeOnCoupon());
            }
            Toast toast = new Toast(this);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(viewToast);
            toast.show();
        }
    }

    private static String formatRemainingTime(long expireTime) {
        // The difference is taken as an absolute value, so the result is never negative. For
        // example, 90,061,000 ms gives 1 day, 1 hour and 1 minute, written as "还剩1天1时1分". Seconds
        // are dropped.
        long diff = Math.abs(expireTime - SettingService.getServerTime());
        long d = diff / (1000 * 60 * 60 * 24);
        long h = (diff % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long m = (diff % (1000 * 60 * 60 * 24) % (1000 * 60 * 60)) / (1000 * 60);
        return String.format(Locale.CHINA, "还剩%d天%d时%d分", d, h, m);
    }

    /**
     * 打赏动画
     */

    public void playRewardAnimation() {
        // overridePendingTransition only affects a transition started just before it, so call this
        // right after startActivity or finish.
        overridePendingTransition(R.anim.slide_bottom_to_top_enter_reward, R.anim.slide_bottom_to_top_exit_reward);
    }

    private void updateBuyIcon() {
        final Book book = getCurBook();
        if (book != null && buyButton != null) {
            try {
                VipInfo vipInfo = AppPreferences.getVipInfo();
                // A book with a score of 0 or less always shows the download icon.
                if (book.getBookScore() <= 0) {
                    buyButton.setImageResource(R.drawable.ic_book_read_download);
                } else {
                    if (book.isVip()) {
                        // A VIP book with VIP free time left shows the download icon. If it must
                        // be bought whole, the buy button is also hidden. Every other case shows
                        // the buy icon.
                        if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                            if (book.isNeedBuyAll()) {
                                buyButton.setImageResource(R.drawable.ic_book_read_download);
                                setBuyButtonVisible2(false, "updateBuyIcon-001");
                            } else {
                                buyButton.setImageResource(R.drawable.ic_book_read_download);
                            }
                        } else {
                            if (book.isNeedBuyAll()) {
                                buyButton.setImageResource(R.drawable.ic_book_read_buy);
                            } else {
                                buyButton.setImageResource(R.drawable.ic_book_read_buy);
                            }
                        }
                    } else {
                        if (book.isNeedBuyAll()) {
                            buyButton.setImageResource(R.drawable.ic_book_read_buy);
                        } else {
                            buyButton.setImageResource(R.drawable.ic_book_read_buy);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadTitleIcon() {
        // The click listener is set before the load, so the icon can be clicked even if no title
        // arrives.
        advertIcon.setOnClickListener(this);
        new JXTitleTask(this) {

            @Override
            protected void onSuccess(JXTitle2 title) throws Exception {
                super.onSuccess(title);
                // The result can arrive after the activity is gone; in that case the views are not
                // touched. jxTitle stays unchanged when no title is returned.
                if (isSelfDestoryed()) {
                    return;
                }
                if (title != null) {
                    BookReadingActivityNew.this.jxTitle = title;
                    ImageLoaderUtil.displayCdnImage(title.getIcon(), advertIcon);
                }
            }
        }.execute();
    }

}
