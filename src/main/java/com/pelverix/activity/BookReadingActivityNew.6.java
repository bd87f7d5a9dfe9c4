package com.pelverix.activity;

import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.NumberUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.iflytek.cloud.SpeechUtility;
import com.pelverix.R;
import com.pelverix.audio.AudioPlayService;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ErrorFilter;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.old.PositionRecordListener;
import com.pelverix.core.old.ShowableItem;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.model.Book;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.AddBookmarkTask;
import com.pelverix.task.ReadRecordLoadTask;
import com.pelverix.util.TTSHelper;
import com.pelverix.util.ViewAnimations;
import com.pelverix.widget.SharePreTextView;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.inject.InjectView;

public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
        ErrorFilter, ReaderListener, PositionRecordListener {

    public static final String START_CHAPTER_ID_INDEX = "start_chapter_id_index";
    public static final Location LOCATION = new Location(
            BookReadingActivityNew.class.getName());

    private static volatile ReaderStyle readerStyle = null;
    private static List<ChapterInfo> chapterList = null;

    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;
    private final AtomicInteger lastChapterIndex;

    @InjectView(R.id.act_book_reading_cur_time_tv)
    TextView curTimeTv;
    //阅读进度
    @InjectView(R.id.act_book_reading_grobal_progress_tv)
    TextView globalProgressView;

    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar nightProgressBar;

    @InjectView(R.id.layout_reader_progress_chapter_layout)
    View chapterLayout;
    //章节名称
    @InjectView(R.id.layout_reader_progress_chapter_title)
    TextView chapterTitleView;
    //当前占比
    @InjectView(R.id.layout_reader_progress_show_index)
    TextView showIndexView;
    //上一章
    @InjectView(R.id.layout_reader_progress_chapter_pre)
    View chapterPreView;
    //下一章
    @InjectView(R.id.layout_reader_progress_chapter_next)
    View chapterNextView;

    @InjectView(R.id.act_book_reading_top_panel)
    View topPanel;

    @InjectView(R.id.layout_reader_bottom_menu_night_iv)
    ImageView nightImageView;
    //底部阅读进度
    @InjectView(R.id.layout_reader_progress_seekbar_day)
    SeekBar daySeekBar;
    //底部阅读进度
    @InjectView(R.id.layout_reader_progress_seekbar_night)
    SeekBar nightProgressSeekBar;
    //底部分享
    @InjectView(R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;
    //语音朗读菜单
    @InjectView(R.id.layout_reader_yuyin_menu_root)
    View yuyinMenuRoot;
    @InjectView(R.id.layout_reader_yuyin_speaker_more)
    View speakerMoreView;
    @InjectView(R.id.layout_reader_share_top_scroll_view)
    ScrollView shareScrollView;
    ImageView shareImageView;
    SharePreTextView sharePreTextView;
    TextView headerTextView;
    //语音朗读SeekBar
    @InjectView(R.id.layout_reader_yuyin_seek_bar_day)
    SeekBar yuyinSeekBarDay;
    @InjectView(R.id.layout_reader_yuyin_seek_bar_night)
    SeekBar speechNightSeekBar;
    //定时器RadioGroup
    @InjectView(R.id.layout_reader_yuyin_timer_radio_group)
    RadioGroup timerRadioGroup;
    //语音朗读-退出
    @InjectView(R.id.layout_reader_yuyin_exit)
    View yuyinExitView;
    //15分钟定时器
    @InjectView(R.id.layout_reader_yuyin_time_15)
    RadioButton timer15Button;
    //30分钟定时器
    @InjectView(R.id.layout_reader_yuyin_time_30)
    RadioButton timer30Button;
    //选中起点
    @InjectView(R.id.act_read_sel_start_iv)
    ImageView selStartImage;
    //选中终点
    @InjectView(R.id.act_read_sel_end_iv)
    ImageView selectionEndImage;
    //文本选中效果
    @InjectView(R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;
    //阅读样式,外层
    @InjectView(R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;
    //阅读样式
    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRoot;
    //阅读样式_字体减小
    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduceView;
    //阅读样式_字体增大
    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlusView;
    //阅读样式_字体主题
    @InjectView(R.id.layout_reader_style_font_theme_lv)
    GridView fontThemeGrid;
    TextView footerTextView;
    @InjectView(R.id.layout_reader_bottom_menu_root)
    ViewGroup bottomMenuRoot;
    @InjectView(R.id.layout_reader_bottom_menu_dir)
    View bottomMenuDir;
    @InjectView(R.id.layout_reader_bottom_menu_title)
    TextView bottomMenuTitle;

    int pageTurnCount;
    private volatile String lastChapterId;
    private volatile int lastChapterIndex2;
    private AtomicBoolean autoPlayFlag;
    private volatile TTSHelper ttsHelper;
    private boolean clockEnabled;
    private TtsListener ttsListener;

    /**
     * 设置底部菜单的上边距
     */
    private void applyBottomMenuMargin(int margin) {
        margin = margin < 0 ? 0 : margin;

        int sh = SupperApplication.getScreenHeight();
        // A margin above half the screen height is replaced with a fixed 50, so the bottom menu is
        // never pushed past the middle. The check is skipped while the screen height is still
        // unknown (zero or less).
        if (sh > 0 && margin > (sh / 2)) {
            margin = 50;
        }
        //底部menu的margin
        View vgRoot = bottomMenuRoot;
        if (vgRoot != null) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) vgRoot
                    .getLayoutParams();
            if (p != null) {
                p.setMargins(0, margin, 0, 0);
                vgRoot.setLayoutParams(p);
            }
        }
    }

    /**
     * 缩小字体
     */
    private void decreaseFontSize() {
        int fs = readerStyle.getFontSize();
        // 30 is the hard floor for the font size. At or below it, nothing is applied and only the
        // reduce button is disabled.
        if (fs <= 30) {
            ToastUtil.show(this, "已经是最小字体");
            fontSizeReduceView.setEnabled(false);
        } else {
            fontSizePlusView.setEnabled(true);
            fs = fs - ReaderStyle.FONT_SIZE_STEP;
            // Clamps the step result back to 30. For example, 34 minus a larger step would
            // otherwise land under the floor.
            fs = (fs >= 30) ? fs : 30;
            readerStyle.setFontSize(fs);
            reloadReaderStyle(true);
        }
    }

    /**
     * 放大字体
     */
    private void increaseFontSize() {
        int fs = readerStyle.getFontSize();
        if (fs >= ReaderStyle.FONT_SIZE_MAX) {
            ToastUtil.show(this, "已经是最大字体");
            fontSizePlusView.setEnabled(false);
        } else {
            fontSizeReduceView.setEnabled(true);
            fs = fs + ReaderStyle.FONT_SIZE_STEP;
            // Clamps to FONT_SIZE_MAX so a step that overshoots still lands exactly on the
            // maximum.
            fs = (fs > ReaderStyle.FONT_SIZE_MAX) ? ReaderStyle.FONT_SIZE_MAX : fs;
            readerStyle.setFontSize(fs);
            reloadReaderStyle(true);
        }
    }

    private void applyStyleIfChanged(boolean force) {
        if (force) {
            reloadReaderStyle(true);
        }
    }

    private void reloadReaderStyle(boolean ignoreError) {

        // Both font buttons stay disabled while the style is applied and the page is relaid out,
        // so repeated taps cannot start overlapping reloads.
        setFontButtonsEnabled(false);

        // Applying the style and reloading the page are in separate try blocks. A failure while
        // applying the style still lets the current page reload.
        try {
            readerView.getHelper().applyReaderStyle(readerStyle);
            updateBackground();
            updateChapterTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            readerView.loadCurPageInfo(ignoreError);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block re-enables both buttons even if the reload throws. It also
            // re-enables them when the size sits at the minimum or maximum.
            setFontButtonsEnabled(true);
        }
    }

    private void setFontButtonsEnabled(boolean enabled) {
        fontSizeReduceView.setClickable(enabled);
        fontSizePlusView.setClickable(enabled);
        fontSizeReduceView.setEnabled(enabled);
        fontSizePlusView.setEnabled(enabled);
    }


    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);

        // -3 is posted by updateReadingProgress when it runs with "1" and has no page record.
        // Re-running it with "2" means this retry never posts another -3.
        if (msg.what == -3) {
            PageInfo pi = readerView.getCurPageInfo();
            if (pi != null && pi.getCurPPR() != null) {
                updateReadingProgress(pi, "2");
            }
        } else if (msg.what == -13) {
            hideNavigation();
        } else if (msg.what == -2) {
            removeMessage(msg.what);
        } else if (msg.what == SettingService.WHAT_SHOW_CHAPTER_LAYOUT) {
            // The chapter layout fades in over 1000 ms. Once the fade ends, a hide is queued 1500
            // ms later.
            ViewAnimations.fadeInAnimation(chapterLayout,
                    new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation arg0) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {

                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            chapterLayout.setVisibility(View.VISIBLE);
                            sendEmptyMessageDelayed(SettingService.WHAT_HIDE_CHAPTER_LAYOUT, 1500);
                        }
                    }, 1000);
        } else if (msg.what == SettingService.WHAT_HIDE_CHAPTER_LAYOUT) {
            ViewAnimations.fadeOutAnimation(chapterLayout,
                    new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation arg0) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {

                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            chapterLayout.setVisibility(View.GONE);
                        }
                    }, 1000);
        } else if (msg.what == SettingService.WHAT_TIMER_TICK) {
            // arg1 carries the timer's minutes and selects the radio button. obj carries the
            // remaining-time text shown on it.
            RadioButton rb = getMinuteRadio(msg.arg1);
            if (rb != null) {
                rb.setText(msg.obj.toString());
            }
        } else if (msg.what == SettingService.WHAT_TIMER_FINISH) {
            RadioButton rb = getMinuteRadio(msg.arg1);
            if (rb != null) {
                // When the timer finishes, the button label goes back to its plain minute text.
                rb.setText(msg.arg1 + "分钟");
            }
            if (ttsHelper != null) {
                stopSpeaking();
            }
        } else if (msg.what == SettingService.WHAT_CLOSE_DIALOG) {
            setBuyButtonVisible2(false, "WHAT_CLOSE_DIALOG");
        } else if (!clockEnabled) {
            removeMessage(SettingService.WHAT_CLOCK_TICK);
        } else if (msg.what == SettingService.WHAT_CLOCK_TICK) {
            String sts = DateUtil.formatDate(System.currentTimeMillis(), "HH:mm");
            curTimeTv.setText(sts);
            // Removing the pending tick before re-posting keeps at most one clock tick queued. The
            // clock refreshes every 45 s.
            removeMessage(SettingService.WHAT_CLOCK_TICK);
            sendEmptyMessageDelayed(SettingService.WHAT_CLOCK_TICK, 45 * 1000);
        } else if (msg.what == SettingService.WHAT_CHECK_TTS_START) {
            // Runs 3 s after initSpeech. If auto play still isn't on by then, the user is told to
            // open the speech app by hand.
            if (ttsHelper != null && !ttsHelper.isAutoPlay()) {
                ToastUtil.show(this, "讯飞语音服务启动失败！请手动打开讯飞语音App", 1);
            }
        }
    }

    private void updateChapterTitle() {

        Book book = getCurBook();
        ReadRecord ri = readerView.getCurrentReaderRecord();

        // With no read record, a view of the chapter at helper index 0 is reported. The title and
        // progress are not updated.
        if (ri == null) {
            try {
                String lastChapterId = readerView.getHelper().getChapterId(0);
                reportChapterView(lastChapterId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                int cid = ri.getChapterIndex();
                // A negative chapter index is treated as 0 and also written back into the record,
                // so the chapterList lookup below stays in range.
                cid = cid < 0 ? 0 : cid;
                if (ri.getChapterIndex() < 0) {
                    ri.setChapterIndex(0);
                }
                String title = chapterList.get(ri.getChapterIndex()).getTitle();
                if (title != null && title.trim().length() > 0) {
                    title = title.trim().replace("\r", "").replace("\n", "");
                }

                chapterTitleView.setText(title);
                if (book.getBookType() == Book.BookType.ONLINE) {
                    String lastChapterId = readerView.getHelper().getChapterId(cid);
                    if (!StringUtil.isEmpty(lastChapterId)) {
                        // A view is reported only when the chapter id differs from the last
                        // reported one. Re-running this for the same chapter (for example after a
                        // font change) adds no duplicate stat rows.
                        if (!lastChapterId.equals(this.lastChapterId))
                            reportChapterView(lastChapterId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            sendEmptyMessageDelayed(SettingService.WHAT_CLOCK_TICK, 45 * 1000);
            updateReadingProgress(null, "1");
            onChapterChanged();
        }
    }

    private void reportChapterView(String chapterId) {
        StatRecord statRecord = buildStatRecord(
                StatActionType.view, null, "章节_content");
        try {
            statRecord.addParamForAction("chapter_id", chapterId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SFHelper.addToDB(statRecord);
        // The id is remembered only after the stat row is handed to SFHelper. updateChapterTitle
        // compares against it.
        lastChapterId = chapterId;
    }

    /**
     * 更新阅读进度
     */
    private void updateReadingProgress(PageInfo pi, String from) {
        ReadRecord ri = readerView.getCurrentReaderRecord();
        if (ri == null) return;
        try {
            if (pi == null) {
                pi = readerView.getCurPageInfo();
            }
            int allChapterCount = chapterList.size();
            int curChapterIndex = ri.getChapterIndex();
            if (pi != null && pi.getCurPPR() != null) {
                curChapterIndex = pi.getCurPPR().getChapterIndex();
            }
            // Each chapter is an equal share of 100. For example, with 10 chapters and index 3 the
            // chapter spans 30.0 to 40.0, so _weightOfChapter is 10.0.
            double weightOfChapter = curChapterIndex * 100.0 / allChapterCount;
            double weightOfChapter2 = (curChapterIndex + 1) * 100.0
                    / allChapterCount;
            double _weightOfChapter = weightOfChapter2 - weightOfChapter;
            List<ShowableItem> chapterContent = readerView.getHelper().getShowableItems(curChapterIndex);
            int totalPage = 0;
            int curPage = 0;
            int tmpEndShowableIndex = 0;
            // The helper's end index is the fallback. The current page record takes precedence
            // when present. Negative values become 0.
            tmpEndShowableIndex = Math.max(readerView.getHelper().getEndShowableIndex(), 0);
            if (pi != null && pi.getCurPPR() != null) {
                tmpEndShowableIndex = Math.max(pi.getCurPPR().getEndShowableIndex(), 0);
                LogUtil.e(tag, "proStr=" + ",tmpEndShowableIndex(1)=" + tmpEndShowableIndex);
            } else {
                if (tmpEndShowableIndex == 0) {
                    tmpEndShowableIndex = readerView.getHelper().getCurPosition().getShowableIndex();
                }
                LogUtil.e(tag, "proStr=" + ",tmpEndShowableIndex(2)=" + tmpEndShowableIndex);
                // Without a page record the value may be stale, so a recheck is scheduled after
                // 500 ms.
                if ("1".equals(from)) {
                    sendEmptyMessageDelayed(-3, 500);
                }
            }


            int showableIndex = 0;
            for (ShowableItem si : chapterContent) {
                int len = si.getText().length();
                totalPage += len;
                curPage = (showableIndex == tmpEndShowableIndex) ? (curPage + len)
                        : curPage;
                showableIndex++;
            }

            // If no item matched tmpEndShowableIndex, curPage falls back to totalPage, which shows
            // the chapter as 100%.
            if (curPage == 0) {
                curPage = totalPage;
            }

            //一章中的占比转全站进度（总进度）
            double weightOfPage = _weightOfChapter * curPage / totalPage;

            double textProgress = weightOfChapter + weightOfPage;
            //直接显示当前页占比
            int progressOfChapter = (int) (curPage
                    * 100.0f / totalPage);
            progressOfChapter = Math.min(progressOfChapter, 100);
            // A value other than -1 in lastChapterIndex replaces the computed chapter percentage.
            // It is reset to -1 below, so the override applies to one update only.
            if (lastChapterIndex.get() != -1) {
                progressOfChapter = lastChapterIndex.get();
            } else if (lastChapterIndex2 == curChapterIndex || lastChapterIndex2 == -1) {

            } else if (curChapterIndex > lastChapterIndex2) {

            }

            daySeekBar.setProgress(progressOfChapter);
            nightProgressSeekBar
                    .setProgress(progressOfChapter);

            showIndexView.setText(progressOfChapter + "%");
            lastChapterIndex.set(-1);
            // The overall progress is capped at 100 before it is formatted.
            Float proAll = NumberUtil.formatNumber(Math.min(textProgress, 100));
            String proStr = proAll.toString();
            LogUtil.e(tag, "proStr=" + proStr + ",pb=" + daySeekBar.getProgress() +
                    ",curProgressOfChapter=" + progressOfChapter +
                    ",oldChapterIndex=" + lastChapterIndex2 + ",newChapterIndex=" +
                    curChapterIndex + ",curPage=" + curPage + ",totalPage=" + totalPage);
            // Remembers the chapter just shown. -1 means no chapter has been shown yet.
            lastChapterIndex2 = curChapterIndex;
            // Only an update backed by page info writes progress into the read record. Otherwise
            // the stored record's overall progress is shown if one exists.
            if (pi != null) {
                globalProgressView.setText(trimProgressText(proStr) + "%");
                ri.setProgressOfAll(proAll);
                ri.setProgressOfChapter(progressOfChapter);
            } else {
                ReadRecord ri2 = ReadRecordLoadTask.getReadRecord(getCurBook().getBookID());
                if (ri2 != null) {
                    globalProgressView.setText(trimProgressText(ri2.getProgressOfAll() + "") + "%");
                } else {
                    globalProgressView.setText(trimProgressText(proStr) + "%");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 缩小progress文本位数
     */
    private static String trimProgressText(String text) {
        // This truncates the decimals to two digits and does not round. "32.456" becomes "32.45",
        // while "32.5" and text without a dot are returned unchanged.
        if (StringUtil.isNotEmpty(text)) {
            String[] sp = text.split("[.]");
            if (sp.length > 1) {
                String str2 = sp[1];
                if (StringUtil.isNotEmpty(str2) && str2.length() > 2) {
                    str2 = str2.substring(0, 2);
                }
                text = sp[0] + "." + str2;
            }
        }
        return text;
    }

    private void onChapterChanged() {

    }

    private void addComment() {
        try {
            ReadRecord ri = readerView.getCurrentReaderRecord();
            if (ri != null) {

                // If the page text cannot be read, the bookmark is still added with an empty
                // snapshot.
                String contentSnapshot = "";
                try {
                    contentSnapshot = readerView.getCurPageInfo()
                            .getContentTextContainsImgTag();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int chapterId = ri.getChapterIndex();
                String title = chapterList.get(chapterId)
                        .getTitle();
                new AddBookmarkTask(this, ri, getCurBook()
                        .getBookID(), title, contentSnapshot) {

                    @Override
                    protected void onSuccess(Boolean result) throws Exception {
                        ToastUtil.show(
                                BookReadingActivityNew.this.getApplicationContext(),
                                "添加成功");
                    }
                }.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void speakCurrentPage() {
        if (ttsHelper == null || !ttsHelper.isAutoPlay()) {
            return;
        }
        PageInfo pi = readerView.getCurPageInfo();
        // An empty queue on a page holding only chapter comments reaches startSpeaking with null,
        // which goes to handleSpeechError.
        Queue<PageInfoPositionRecord> queueText = pi.getQueueText();
        if (queueText != null && queueText.size() > 0) {
            speakQueue(queueText);
        } else {
            if (pi.hasOnlyChapterComments()) {
                startSpeaking(null, true);
            }
        }
    }

    private void speakQueue(Queue<PageInfoPositionRecord> queue) {
        if (ttsHelper == null || !ttsHelper.isAutoPlay()) {
            return;
        }
        // Keeps the current state. A new queue plays immediately only if speech was already
        // playing; otherwise it is just queued.
        boolean isPlaying = ttsHelper.isPlaying();
        startSpeaking(queue, isPlaying);
    }

    private void notifyAudioService() {
        sendEvent(new BaseEvent(findLocation(AudioPlayService.class), SettingService.EVENT_AUDIO_PLAY));
    }

    private void resumeSpeaking() {

        if (ttsHelper == null || !ttsHelper.isAutoPlay()) {
            return;
        }
        // The running utterance is stopped before the current page's queue is reloaded and played.
        ttsHelper.stop();

        PageInfo pi = readerView.getCurPageInfo();
        Queue<PageInfoPositionRecord> queueText = pi.getQueueText();
        if (queueText != null && queueText.size() > 0) {
            startSpeaking(pi.getQueueText(), true);
        }
    }

    private void startSpeaking(Queue<PageInfoPositionRecord> queue,
                               boolean autoPlay) {

        if (ttsHelper == null || !ttsHelper.isAutoPlay()) {
            return;
        }
        // An empty or null queue goes to the error handler and leaves autoPlayFlag and the
        // helper's queue untouched.
        if (queue == null || queue.size() == 0) {
            handleSpeechError(null, this);
            return;
        }
        autoPlayFlag.set(true);
        ttsHelper.setRecordQueue(queue);
        if (autoPlay) {
            // The reader is redrawn for the current record before playback starts.
            this.readerView.reDraw(ttsHelper.getCurrentRecord());
            int r = ttsHelper.play();
            if (r != 0) {
                // 21001 is handled as the speech service not being installed. Any other nonzero
                // code is shown as a toast. Only 0 notifies the audio service.
                if (r == 21001) {
                    //未安装则跳转到提示安装页面
                    TTSHelper.showDownloadDialog(this);
                } else {
                    ToastUtil.show(this, "语音合成失败,错误码: " + r);
                }
            } else {
                notifyAudioService();
            }
        }

        // 通知界面更新
        refreshSpeechUi();
    }

    private void initSpeech(LinkedBlockingQueue<PageInfoPositionRecord> queue) {

        // The previous helper is released before anything else, including the permission check.
        if (ttsHelper != null) {
            ttsHelper.release();
        }

        // On API 23 and above, the WRITE_SETTINGS request uses code 110. No new helper is created
        // until it is granted.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!checkGrantedPermission("android.permission.WRITE_SETTINGS") && !Settings.System.canWrite
                    (this)) {
                showRequestPermDialogByWRITE_SETTINGS(110);
                return;
            }
        }

        if (ttsListener == null) {
            ttsListener = new TtsListener(this);
        }
        ttsHelper = new TTSHelper(getApplicationContext(), ttsListener, new TtsInitListener(queue, this));
        sendEmptyMessageDelayed(SettingService.WHAT_CHECK_TTS_START, 3000);
    }

    private void pauseSpeaking() {
        if (ttsHelper == null || !ttsHelper.isAutoPlay()) {
            return;
        }
        ttsHelper.applyDefaultParams();
    }

    /**
     * 判断是否安装了讯飞
     */
    private boolean isSpeechServiceInstalled() {
        boolean installed = false;
        try {
            installed = getSpeechUtility().checkServiceInstalled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installed;
    }

    public static SpeechUtility getSpeechUtility() {
        // The utility is created once, on first use, with the application instance.
        if (SpeechUtility.getUtility() == null) {
            SpeechUtility.createUtility(SupperApplication.getInstance(),
                    "appid=YOUR_APP_ID");
        }
        return SpeechUtility.getUtility();
    }

    /**
     * 音量键翻页
     */
    private void turnPageByVolumeKey(boolean next) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final long uptimeMillis = SystemClock.uptimeMillis();

                int x, y;

                // Previous page is a tap at (1, 1). Next page is a tap one pixel inside the far
                // corner.
                x = y = 1;

                if (next) {
                    y = SupperApplication.getScreenWidth() - 1;
                    x = SupperApplication.getScreenHeight() - 1;
                }

                // y holds the width-based value and x the height-based one, so y is passed as the
                // x coordinate.
                final MotionEvent down = MotionEvent.obtain(uptimeMillis,
                        uptimeMillis, MotionEvent.ACTION_DOWN, y, x, 0);

                final MotionEvent up = MotionEvent.obtain(uptimeMillis,
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, y, x,
                        0);

                // A synthetic down and up are fed straight to the reader view and then recycled,
                // since obtain() takes them from a pool.
                readerView.onTouchEvent(down);
                readerView.onTouchEvent(up);

                down.recycle();
                up.recycle();
            }
        });
    }

    private void tapScreenCenter() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {

                    final long uptimeMillis = SystemClock.uptimeMillis();
                    int x, y;

                    // A tap at the screen centre.
                    x = SupperApplication.getScreenWidth() / 2;
                    y = SupperApplication.getScreenHeight() / 2;

                    final MotionEvent downCenter = MotionEvent.obtain(
                            uptimeMillis, uptimeMillis,
                            MotionEvent.ACTION_DOWN, x, y, 0);

                    final MotionEvent upCenter = MotionEvent.obtain(
                            uptimeMillis, SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_UP, x, y, 0);

                    readerView.onTouchEvent(downCenter);
                    readerView.onTouchEvent(upCenter);

                    downCenter.recycle();
                    upCenter.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleMenu();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // While speech is active, volume keys go to the system so they change the volume
            // instead of turning pages.
            if (ttsHelper != null && ttsHelper.isAutoPlay()
                    && ttsHelper.isActive()) {

                res = super.onKeyDown(keyCode, event);
            } else if (readerStyle != null
                    && readerStyle.getUseSoundControl() == 1) {
                // With sound control on, volume down turns to the next page and volume up to the
                // previous one.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    turnPageByVolumeKey(true);
                } else {
                    turnPageByVolumeKey(false);
                }
            } else {
                res = super.onKeyDown(keyCode, event);
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (styleRoot.getVisibility() == View.VISIBLE) {
                styleRoot.setVisibility(View.GONE);
            } else if (popupView.getVisibility() == View.VISIBLE) {
                hidePopupView(new String[0]);
            } else if (bottomMenuRoot.getVisibility() == View.VISIBLE) {
                toggleMenu();
            } else if (yuyinMenuRoot.getVisibility() == View.VISIBLE) {
                yuyinMenuRoot.setVisibility(View.GONE);
            } else if (overlayView.getVisibility() == View.VISIBLE) {
                hideOverlayView();
            } else if (shareScrollView.getChildCount() > 0) {
                clearShareView();
            } else {
                exitReading();
            }
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean res = true;
        // With sound control on, volume key-ups are always consumed, so the system does not act on
        // them.
        if (readerStyle != null && readerStyle.getUseSoundControl() == 1) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                return true;
            }
        }
        res = super.onKeyUp(keyCode, event);
        return res;
    }

    @Override
    public void onTextCopied(String text) {
        ToastUtil.show(this, "文本复制成功", 1);
    }
}
