package com.pelverix.activity;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.SparseArray;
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

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.SpeechUtility;
import com.pelverix.R;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ErrorFilter;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderListener;
import com.pelverix.core.old.BookPageBuilder;
import com.pelverix.core.old.PositionRecordListener;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.SpeakerModel;
import com.pelverix.model.SpeakerResultParent;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.task.ChapterBuyTask;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.task.UserIdCheckTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.TTSHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import roboguice.inject.InjectView;

/**
 * Reading screen that implements the reader, error-filter and position-record callbacks itself and
 * also handles the text-to-speech panel, the sleep timer, share cards and chapter purchase.
 */
public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ErrorFilter, ReaderListener, PositionRecordListener {
    public static final Location location = new Location(BookReadingActivityNew.class.getName());
    private static List<ChapterInfo> chapterList = null;
    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;
    private volatile TTSHelper ttsHelper;
    private volatile AtomicLong chapterCounter;
    @InjectView(R.id.layout_reader_bottom_menu_buy)
    ImageView buyButton;

    @InjectView(R.id.layout_reader_bottom_menu_root)
    ViewGroup bottomMenuRoot;
    @InjectView(R.id.layout_reader_bottom_menu_dir)
    View bottomMenuDir;
    @InjectView(R.id.layout_reader_bottom_menu_more_iv)
    View bottomMenuMoreIv;
    @InjectView(R.id.layout_reader_bottom_menu_title)
    TextView bottomMenuTitle;
    @InjectView(R.id.layout_reader_bottom_menu_yunyin)
    View yuyinView;
    @InjectView(R.id.layout_reader_bottom_menu_comments)
    View commentsView;

    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;
    @InjectView(R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar progressBar;
    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar progressBarNight;
    @InjectView(R.id.layout_reader_progress_chapter_next)
    View chapterNextView;
    @InjectView(R.id.layout_reader_progress_show_index)
    TextView showIndexView;
    @InjectView(R.id.layout_reader_progress_chapter_layout)
    View chapterLayout;

    @InjectView(R.id.layout_reader_progress_seekbar_day)
    SeekBar daySeekBar;
    @InjectView(R.id.layout_reader_share_top_scroll_view)
    ScrollView shareScrollView;

    @InjectView(R.id.layout_reader_yuyin_timer_radio_group)
    RadioGroup timerRadioGroup;

    @InjectView(R.id.layout_reader_yuyin_speaker_more)
    View speakerMoreView;

    @InjectView(R.id.layout_reader_yuyin_time_15)
    RadioButton timer15Button;
    @InjectView(R.id.layout_reader_yuyin_time_30)
    RadioButton timer30Button;
    @InjectView(R.id.layout_reader_yuyin_time_60)
    RadioButton timer60Button;
    @InjectView(R.id.layout_reader_yuyin_time_90)
    RadioButton yuyinTime90;

    @InjectView(R.id.layout_reader_yuyin_page_next)
    ImageView pageNextButton;
    @InjectView(R.id.layout_reader_yuyin_page_pre)
    ImageView pagePreButton;
    @InjectView(R.id.layout_reader_yuyin_page_play_or_pause)
    ImageView playPauseButton;

    /**
     * Keyed by view id, so iteration order follows ascending ids, not the order the speaker views
     * are declared in. loadSpeakerList fills the slots by valueAt(0..2) in that order.
     */
    SparseArray<TextView> speakerViews;
    @InjectView(R.id.layout_reader_yuyin_speaker_1)
    TextView yuyinSpeaker1;
    @InjectView(R.id.layout_reader_yuyin_speaker_2)
    TextView speaker2View;
    @InjectView(R.id.layout_reader_yuyin_speaker_3)
    TextView speaker3View;

    @InjectView(R.id.layout_reader_bottom_menu_comments_count)
    TextView commentsCountView;

    @InjectView(R.id.layout_reader_share_ban_shi_radio_group)
    RadioGroup banShiRadioGroup;

    @InjectView(R.id.layout_reader_share_bg_radio_group)
    RadioGroup bgRadioGroup;

    @InjectView(R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;

    @InjectView(R.id.act_read_sel_start_iv)
    ImageView selStartImage;

    @InjectView(R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;

    @InjectView(R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;

    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRoot;

    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduceView;

    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar styleNightSeekBar;

    @InjectView(R.id.layout_reader_style_font_theme_lv)
    GridView fontThemeGrid;

    private Animator dayAnimator;
    private Animator nightAnimator;


    ScheduledExecutorService scheduler;
    ScheduledFuture scheduledFuture;

    private volatile String lastBookId;

    /**
     * overridePendingTransition has to follow finish() directly for the fade to replace the
     * default exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        if (AppPreferences.getUmengConfig().getA4() == 1) {
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }

    /**
     * Returns null for any value other than 15, 30, 60 or 90.
     */
    private RadioButton getMinuteRadio(int minute) {
        RadioButton minuteRadio = null;
        if (minute == 15) {
            minuteRadio = timer15Button;
        } else if (minute == 30) {
            minuteRadio = timer30Button;
        } else if (minute == 60) {
            minuteRadio = timer60Button;
        } else if (minute == 90) {
            minuteRadio = yuyinTime90;
        }
        return minuteRadio;
    }

    private void ensureScheduler() {
        if (scheduler == null) {
            scheduler = new ScheduledThreadPoolExecutor(1);
        }
    }

    /**
     * Cancels any previous countdown before starting a new one. The task runs immediately and then
     * once per second on the single scheduler thread.
     */
    private void startSleepTimer(final int minute) {
        resetSleepTimer(false);
        ensureScheduler();
        try {
            scheduledFuture = scheduler.scheduleAtFixedRate(new SleepTimerTask(minute), 0, 1, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * force also shuts the executor down and drops it so that ensureScheduler builds a new one,
     * and clears every radio button. Without force, the executor is kept for reuse. Labels and
     * chapterCounter are always reset, so chapterCounter must already be set.
     */
    private void resetSleepTimer(boolean force) {
        if (scheduledFuture != null) {
            try {
                scheduledFuture.cancel(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (force) {
            if (scheduler != null) {
                try {
                    scheduler.shutdownNow();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            scheduler = null;
            timer15Button.setChecked(false);
            timer30Button.setChecked(false);
            timer60Button.setChecked(false);
            yuyinTime90.setChecked(false);
        }
        timer15Button.setText("15分钟");
        timer30Button.setText("30分钟");
        timer60Button.setText("60分钟");
        yuyinTime90.setText("90分钟");
        chapterCounter.set(0);
    }

    /**
     * Stops and replays from the current record so that a voice change applies at once, without
     * losing the position. It does nothing when speech is inactive or there is no current record.
     */
    private void restartSpeaking() {
        if (ttsHelper != null && ttsHelper.isActive()) {
            ttsHelper.stop();
            PageInfoPositionRecord record = ttsHelper.getCurrentRecord();
            if (record != null) {
                ttsHelper.updateCurrentRecord(record);
                readerView.reDraw(record);
                ttsHelper.play();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == timerRadioGroup) {
            // Stays 0 for an unknown id, and then no timer is started and no event is logged.
            int minute = 0;
            if (checkedId == R.id.layout_reader_yuyin_time_15) {
                minute = 15;
                timer15Button.setChecked(true);
            } else if (checkedId == R.id.layout_reader_yuyin_time_30) {
                minute = 30;
                timer30Button.setChecked(true);
            } else if (checkedId == R.id.layout_reader_yuyin_time_60) {
                minute = 60;
                timer60Button.setChecked(true);
            } else if (checkedId == R.id.layout_reader_yuyin_time_90) {
                minute = 90;
                yuyinTime90.setChecked(true);
            }
            if (minute > 0) {
                startSleepTimer(minute);
                HashMap<String, String> map = new HashMap<>();
                map.put("Speaking_TimeInterval", minute + "");
                PlatformUtil.onEventWithMap(this, "Speaking_TimeInterval", map);
            }
        } else if (group == bgRadioGroup) {
            refreshShareCard();
        } else if (group == banShiRadioGroup) {
            showShareCard(checkedId);
        }
    }

    private void bindSpeakerViews() {
        speakerViews.put(yuyinSpeaker1.getId(), yuyinSpeaker1);
        speakerViews.put(speaker2View.getId(), speaker2View);
        speakerViews.put(speaker3View.getId(), speaker3View);
        speakerMoreView.setOnClickListener(this);
        yuyinSpeaker1.setOnClickListener(this);
        speaker2View.setOnClickListener(this);
        speaker3View.setOnClickListener(this);
        pageNextButton.setOnClickListener(this);
        pagePreButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
    }

    /**
     * Only acts when in is true and the clicked view's tag holds a speaker name. It switches the
     * voice, restarts speech from the current position and marks only the target view as selected.
     */
    public void selectSpeakerView(TextView target, boolean in) {
        if (in) {
            TextView tv = speakerViews.get(target.getId());
            String speaker = (String) tv.getTag();
            if (!StringUtil.isEmpty(speaker)) {
                lastBookId = speaker;
                if (ttsHelper != null) {
                    ttsHelper.setVoice(speaker);
                }
                restartSpeaking();
                int size = speakerViews.size();
                for (int i = 0; i < size; i++) {
                    TextView curTv = speakerViews.valueAt(i);
                    if (curTv.getId() == target.getId()) {
                        curTv.setSelected(true);
                    } else {
                        curTv.setSelected(false);
                    }
                }
                HashMap<String, String> map = new HashMap();
                map.put("Speaking_VoiceName", speaker);
                PlatformUtil.onEventWithMap(this, "Speaking_VoiceName", map);
            }
        }
    }

    private void saveSpeakerName(String speaker) {
        AppPreferences.addSpeakerChoice(speaker);
    }

    private void loadSpeakerList() {
        SpeechUtility util = SpeechUtility.getUtility();
        if (util != null) {
            String speakersJson = util.getParameter("tts");
            if (!StringUtil.isEmpty(speakersJson)) {
                List<SpeakerModel> speakerList = null;
                SpeakerResultParent parent = null;
                try {
                    parent = GsonUtil.getGson().fromJson(speakersJson, new TypeToken<SpeakerResultParent>() {
                    }.getType());
                } catch (JsonSyntaxException ex) {
                    ex.printStackTrace();
                    parent = null;
                }
                if (parent != null && parent.getResult() != null) {
                    speakerList = parent.getResult().getTts();
                }
                if (speakerList != null && speakerList.size() != 0) {
                    int size = speakerList.size();
                    String tmpName = null;
                    Map<String, SpeakerModel> speakerMap = new HashMap<>();
                    String defaultSpeaker = null;
                    StringBuilder speakerNameString = new StringBuilder();
                    // Walks backwards so that the lowest-index entry marked selected "1" is
                    // assigned last and wins. Likewise, if two entries share a name, speakerMap
                    // keeps the one nearest the front.
                    for (int i = size - 1; i >= 0; i--) {
                        SpeakerModel model = speakerList.get(i);
                        speakerMap.put(model.getName(), model);
                        if ("1".equals(model.getSelected())) {
                            defaultSpeaker = model.getName();
                        }
                        speakerNameString.append(model.getNickname() + ",");
                    }
                    LogUtil.e(tag, "speakerList.size()=" + size + ",speakerList=" + speakerNameString.toString());
                    // A fixed name is used when no entry is marked selected. If that name is not
                    // in speakerMap, the slot it gets is shown as invisible.
                    if (defaultSpeaker == null) {
                        defaultSpeaker = "xiaojing";
                    }
                    if (!defaultSpeaker.equals(AppPreferences.getTtsSpeakerName())) {
                        AppPreferences.setTtsSpeakerName(defaultSpeaker);
                        saveSpeakerName(defaultSpeaker);
                    }
                    if (StringUtil.isEmpty(lastBookId)) {
                        lastBookId = defaultSpeaker;
                    }
                    if (ttsHelper != null) {
                        ttsHelper.setVoice(lastBookId);
                    }
                    List<String> speakerStringList = AppPreferences.getLastSpeakerChoices();
                    if (speakerStringList.size() == 0) {
                        saveSpeakerName(defaultSpeaker);
                    }
                    Map<String, String> stringMap = AppPreferences.toStringMap(speakerStringList);
                    // Tops the saved choices up to three from the service list in list order,
                    // skipping names already present. stringMap is the membership set that keeps
                    // duplicates out.
                    if (speakerStringList.size() < 3) {
                        //需要从speakerList中获取几个保存
                        for (int i = 0; i < size; i++) {
                            String name = speakerList.get(i).getName();
                            if (speakerStringList.size() < 3 && !stringMap.containsKey(name)) {
                                speakerStringList.add(name);
                                stringMap.put(name, name);
                            }
                            if (speakerStringList.size() >= 3) {
                                break;
                            }
                        }
                    }
                    // List.remove(Object) drops only the first occurrence. The default is then put
                    // at index 0, so it always gets the first slot.
                    if (stringMap.containsKey(defaultSpeaker)) {
                        speakerStringList.remove(defaultSpeaker);
                    }
                    speakerStringList.add(0, defaultSpeaker);
                    stringMap.put(defaultSpeaker, defaultSpeaker);
                    boolean isRunning = ttsHelper != null && ttsHelper.isActive();
                    LogUtil.e(tag, "defaultSpeaker=" + defaultSpeaker + ",curTmpSpeaker=" + lastBookId + ",isRunning=" + isRunning);
                    // Needs bindSpeakerViews to have put all three views in first. Slots are
                    // filled in speakerViews key order, and only the first three names in the list
                    // are shown even when more were collected.
                    for (int i = 0; i < 3; i++) {
                        TextView tv = speakerViews.valueAt(i);
                        SpeakerModel model = null;
                        if (i < speakerStringList.size()) {
                            model = speakerMap.get(speakerStringList.get(i));
                        }
                        // Empty slots get an empty tag, so selectSpeakerView ignores clicks on
                        // them.
                        if (model == null) {
                            tv.setVisibility(View.INVISIBLE);
                            tv.setText("");
                            tv.setTag("");
                        } else {
                            tv.setVisibility(View.VISIBLE);
                            tv.setText(model.getNickname());
                            tv.setTag(model.getName());
                        }
                        // While speech is running the speaker in use stays highlighted. Otherwise
                        // the service default is highlighted, even if the user picked another one
                        // earlier.
                        if (isRunning && StringUtil.isNotEmpty(lastBookId)) {
                            tmpName = lastBookId;
                        } else {
                            tmpName = defaultSpeaker;
                        }
                        if (model != null && tmpName.equalsIgnoreCase(model.getName())) {
                            tv.setSelected(true);
                        } else {
                            tv.setSelected(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        // Saves the chosen speaker under "cur_tmp_speaker". Nothing is written when no speaker was
        // chosen.
        if (StringUtil.isNotEmpty(lastBookId)) {
            outState.putString("cur_tmp_speaker", lastBookId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A speaker set since creation takes priority over the saved one.
        if (savedInstanceState != null && StringUtil.isEmpty(lastBookId)) {
            lastBookId = savedInstanceState.getString("cur_tmp_speaker");
        }
    }

    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                Bundle bundle = intent.getExtras();
                // EXTRA_LEVEL is relative to EXTRA_SCALE, not necessarily a percentage. getInt
                // yields 0 if the extra is missing.
                int currentLevel = bundle.getInt(BatteryManager.EXTRA_LEVEL);
                batteryView.setPower(currentLevel);
            }
        }
    }

    @Override
    protected SF getCurrentSF() {
        Book book = getCurBook();
        // Falls back to the base class value when no book is open.
        return (book != null ? book.getBookSF() : super.getCurrentSF());
    }

    private void showProcessingDialog(String msg) {
        super.showProgressDialog(msg);
    }

    private void hideProgressDialog() {
        super.closeProgressDialog();
    }

    @Override
    protected int buyChapters(int start) {
        int buyChapterSize = 0;
        Book book = getCurBook();
        BookPageBuilder currentHelper = readerView.getHelper();
        int size = currentHelper.getChapterCount();
        if (size == 0) {
            ToastUtil.show(this, "helper.getChapterSize() is 0");
        } else {
            if (start == 0) {
                ToastUtil.show(this, "请选择章节");
            } else {
                if (NetworkUtil.isAvailable(this)) {
                    prepareBuy(book);
                    List<OnLineChapterInfo> chapterInfos = new ArrayList<OnLineChapterInfo>();
                    List<OnLineChapterInfo> chapterInfosFree = new ArrayList<OnLineChapterInfo>();
                    int curIndex = 0;
                    try {
                        // If the current position cannot be read, the scan starts from chapter 0.
                        curIndex = readerView.getCurPageInfo().getCurReadRecord().getChapterIndex();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    int coins = 0;
                    // Example: start=3 with coins [0,5,5,0,5,5] from the current chapter. Paid
                    // picks are the 2nd, 3rd and 5th entries, free picks are the 1st and 4th,
                    // coins=15, and the loop stops at the 5th entry.
                    for (int i = curIndex; i < size; i++) {
                        ChapterInfo chapterInfo = (ChapterInfo) currentHelper.getChapters().get(i);
                        OnLineChapterInfo tmpChapterInfo = chapterInfo.getOnLineChapterInfo();
                        if (tmpChapterInfo.getCoin() <= 0) {
                            chapterInfosFree.add(tmpChapterInfo);
                        } else {
                            if (isInBuyHistory(tmpChapterInfo.getId())) {
                                chapterInfosFree.add(tmpChapterInfo);
                            } else {
                                chapterInfos.add(tmpChapterInfo);
                                coins += tmpChapterInfo.getCoin();
                                if (chapterInfos.size() >= start) {
                                    break;
                                }
                            }
                        }
                    }
                    // For a book whose score is 0, only free and already-bought chapters are
                    // queued for download. Paid picks are ignored, and the count returned is that
                    // of the queued chapters.
                    if (getBook().getBookScore() == 0) {
                        if (chapterInfosFree.size() > 0) {
                            User usr = AppPreferences.getUser();
                            String userId = usr != null ? usr.getUserID() : "";
                            for (OnLineChapterInfo chapter : chapterInfosFree) {
                                ChapterDownloadTask.createTask(this, null, chapter, userId, getBook());
                            }
                            ToastUtil.show(this, "已加入到下载列表!");
                            refreshBuyState();
                        }
                        return chapterInfosFree.size();
                    }
                    int paidSize = chapterInfos.size();
                    int mustCoins = computeBuyCost(chapterInfos, coins, getBook());
                    if (paidSize > 0) {
                        User loginUser = AppPreferences.getUser();
                        int uGoldNum = 0;
                        int uCouponNum = 0;
                        if (loginUser != null) {
                            uGoldNum = (int) loginUser.getAndroidGoldNum();
                            uCouponNum = loginUser.getCoupon();
                        }
                        VipInfo vipInfo = AppPreferences.getVipInfo();
                        boolean isVip = getBook().isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0;
                        // Coupons and gold together must cover mustCoins, unless the book is VIP
                        // and the user has remaining VIP free time.
                        if (!isVip && uCouponNum + uGoldNum < mustCoins) {
                            showBuyPrompt(mustCoins, 2);
                            if (buyPanel.getVisibility() == View.VISIBLE) {
                                refreshBuyState();
                            }
                            buyChaptersByGold(chapterInfos, coins, getBook());
                        } else {
                            if (NetworkUtil.isAvailable(this)) {
                                // Captured as final for the anonymous task. After a purchase the
                                // reader reopens at the chapter where the scan began.
                                final int startIndex = curIndex;
                                ChapterBuyTask buyTask = new ChapterBuyTask(this, book, chapterInfos, mustCoins) {
                                    @Override
                                    protected void onSuccess(Object res) throws Exception {
                                        handleBuyResult((Boolean) res);
                                    }

                                    @Override
                                    protected void onPreExecute() throws Exception {
                                        super.onPreExecute();
                                        BookReadingActivityNew.this.showProcessingDialog("处理中...");
                                    }

                                    // Runs the base success handling first. On true it refreshes
                                    // the book with the bought chapters, logs the gold spent,
                                    // queues downloads and reopens the reader at startIndex.
                                    protected void handleBuyResult(Boolean res) throws Exception {
                                        super.onSuccess(res);
                                        if (res) {
                                            BookReadingActivityNew.this.setCurBook2(getBook(), getChapters());
                                            SFHelper.addToDB(BookReadingActivityNew.this.buildStatRecord(StatActionType.purchase, null, "金币消耗").addParamForAction("gold", getCoinsUsed()));
                                            PlatformUtil.onEventWithParam("Read_Batch_Purchase", getCoinsUsed() + "");
                                            User curUser = AppPreferences.getUser();
                                            String userId = curUser != null ? curUser.getUserID() : "";
                                            for (OnLineChapterInfo chapter : getChapters()) {
                                                ChapterDownloadTask.createTask(BaseApplication.getDefaultMessageSender(), null, chapter, userId, getBook());
                                            }
                                            int tmpStart = startIndex;
                                            ReadRecord lastRec = new ReadRecord();
                                            lastRec.setChapterIndex(tmpStart);
                                            lastRec.setBookID(BookReadingActivityNew.this.getCurBook().getBookID());
                                            BookReadingActivityNew.this.openRecord(lastRec, false);
                                            BookReadingActivityNew.this.setPageChanged(false);
                                            BookReadingActivityNew.this.refreshReader();
                                            BookReadingActivityNew.this.refreshBuyState();
                                            BookReadingActivityNew.this.hideBuyDialog();
                                            BookReadingActivityNew.this.updateBuyHistory(userId);
                                        }
                                    }

                                    @Override
                                    protected void onException(Exception e) throws RuntimeException {
                                        // Too little gold opens the recharge dialog instead of the
                                        // default error handling.
                                        if (e instanceof GoldCoinTooLittleException) {
                                            BookReadingActivityNew.this.showRechargeDialog();
                                        } else {
                                            super.onException(e);
                                        }
                                    }

                                    @Override
                                    protected void onFinally() throws RuntimeException {
                                        super.onFinally();
                                        BookReadingActivityNew.this.hideProgressDialog();
                                    }
                                };
                                buyTask.execute();
                                // The paid count is returned only when a purchase task was
                                // started. Every other path returns 0.
                                buyChapterSize = paidSize;
                            } else {
                                showNetWorkDialog("提示", "网络已断开,请设置网络");
                            }
                        }
                    } else {
                        ToastUtil.show(this, "无需购买或已经购买");
                    }
                } else {
                    showNetWorkDialog("提示", "网络已断开,请设置网络");
                }
            }

        }
        return buyChapterSize;
    }

    @Override
    public int getCurrentChapterIndex() {
        if (readerView != null && readerView.getHelper() != null) {
            BookPageBuilder helper = readerView.getHelper();
            int index = 0;
            try {
                index = helper.getRecord().getChapterIndex();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return index;
        }
        return 0;
    }

    @Override
    public OnLineChapterInfo getChapterInfo(int index) {
        if (index >= 0 && chapterList != null && index < chapterList.size()) {
            return chapterList.get(index).getOnLineChapterInfo();
        }
        return null;
    }

    @Override
    public Book getBook() {
        return getCurBook();
    }

    @Override
    public int getChapterCount() {
        return readerView.getHelper().getChapterCount();
    }

    /**
     * Re-checks the user id and then refreshes the buy icon.
     */
    private void reloadChapters() {
        UserIdCheckTask userIdCheckTask = new UserIdCheckTask(this) {
            @Override
            protected void onSuccess(Object res) throws Exception {
                handleCheckResult((Void) res);
            }

            protected void handleCheckResult(Void ret) throws Exception {
                super.onSuccess(ret);
                BookReadingActivityNew.this.updateBuyIcon();
            }
        };
        userIdCheckTask.execute();
    }

    private void setBuyButtonVisible2(boolean visible, String from) {
        Book book = getCurBook();
        // Global or per-book free access always hides the button, whatever the value of visible.
        if (User.hasGlobalFree() || (book != null && book.hasFree())) {
            buyButton.setVisibility(View.GONE);
            LogUtil.e(tag, "setBuyButtonVisible(" + visible + "),from=" + from + ",User.hasGlobalFree(1) or book.hasFree(1)");
            return;
        }
        LogUtil.e(tag, "setBuyButtonVisible(" + visible + "),from=" + from);
        buyButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Both animators are created lazily and reused. Forward turns the icon from 0 to 90 degrees
     * over 200 ms, and backward turns it back.
     */
    private void animateMenuForward() {
        if (dayAnimator == null) {
            dayAnimator = ObjectAnimator.ofFloat(bottomMenuMoreIv, "rotation", new float[]{0.0f, 90.0f});
            dayAnimator.setDuration(200);
        }
        dayAnimator.start();
    }

    private void animateMenuBackward() {
        if (nightAnimator == null) {
            nightAnimator = ObjectAnimator.ofFloat(bottomMenuMoreIv, "rotation", new float[]{90.0f, 0.0f});
            nightAnimator.setDuration(200);
        }
        nightAnimator.start();
    }

}
