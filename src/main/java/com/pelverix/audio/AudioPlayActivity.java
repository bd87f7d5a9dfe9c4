/*
 * Runs the audio player screen for one book. It waits for the audio service to start, works out
 * which book to play from the intent or from the service's current loader, refreshes stale book or
 * chapter data, and then finishStart() binds the shared player, a chapter loader and the views.
 * Control clicks go through startServiceIfNeeded(), which restarts a stopped service and queues a
 * play task that finishStart() runs once the restart completes. When the loader reports that a
 * chapter needs payment, the chapter is stored in pendingChapter/pendingChapterIndex and a
 * purchase popup opens; a completed purchase, or a recharge followed by a retried purchase,
 * switches the player to that chapter. Two nested classes hold the activity through weak
 * references: a player listener that refreshes the title and spinner, and a loader subclass that
 * sends payment errors back to the screen.
 */
package com.pelverix.audio;

import android.accounts.OperationCanceledException;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.task.AsyncTask;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.activity.AudioPlayListActivity;
import com.pelverix.activity.BatchDownloadActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.R2aActivity;
import com.pelverix.activity.ShareHelper;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.enums.BookDBStatus;
import com.pelverix.enums.LastBuyType;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.TempPayInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.bookdetail.BookInfo;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.temp.TempUserSourceParam;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookInfoTask;
import com.pelverix.task.UserCoinSyncTask;
import com.pelverix.task.SingleBookTask;
import com.pelverix.task.BookChapterCacheTask;
import com.pelverix.task.online.ChapterBuyTask;
import com.pelverix.task.online.ChapterListLoadTask;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.inject.InjectView;

public class AudioPlayActivity extends AbstractAudioPlayActivity implements View.OnClickListener, PlaybackControlView.OnCustomViewClickListener, com.pelverix.audio.AudioPlayer.UrlCallback {

    private static final String TAG = AudioPlayActivity.class.getSimpleName();

    /**
     * Request code for the play list screen. onActivityResult() handles results only under this
     * code.
     */
    private static final int REQUEST_CHANGE_CHAPTER = 1001;

    @InjectView(R.id.id_audio_play_act_close_iv)
    ImageView closeIv;
    @InjectView(R.id.id_audio_play_act_more_iv)
    ImageView moreIv;
    @InjectView(R.id.id_audio_play_act_icon_iv)
    android.widget.ImageView iconIv;
    @InjectView(R.id.id_audio_play_act_title_tv)
    TextView titleTv;
    @InjectView(R.id.id_audio_play_act_author_tv)
    TextView authorTv;

    @InjectView(R.id.id_audio_play_act_download_tv)
    TextView downloadTv;
    @InjectView(R.id.id_audio_play_act_comment_tv)
    TextView commentTv;
    @InjectView(R.id.id_audio_play_act_share_tv)
    TextView shareTv;

    @InjectView(R.id.act_audio_play_view)
    PlaybackControlView playbackControlView;

    /**
     * The player from AudioPlayService.getInstance(), set only in initAudioManager(). It stays
     * null until the first start sequence finishes, and the next, previous and timer handlers do
     * nothing while it is null.
     */
    AudioPlayer audioManager;

    @Inject
    ReadRecordDao recordDb;

    /**
     * Reassigned each time the single-buy popup is built. The buy result reads its checked state
     * to store the auto-pay flag, and the field stays null if that popup was never shown.
     */
    CheckBox autoPayCheckBox;

    /**
     * Flipped by the more button and reset when the popup is dismissed. animateMoreButton() reads
     * it to pick the rotation direction and to decide whether to open the popup when the animation
     * ends.
     */
    private boolean moreMenuOpen;
    private TextView autoPayDescTv;
    private ShareHelper shareHelper;
    /**
     * Chapter awaiting purchase, set by checkChapterDownloadable() or by the loader's
     * onLoadError(). A successful single purchase passes it with pendingChapterIndex to
     * setChapter(), and a recharge success retries buying it.
     */
    private OnLineChapterInfo pendingChapter;
    private Book book;
    private String bookId;
    /**
     * Copied from audioManager.getLoader() in initAudioManager(), so it can be a loader the
     * service already held rather than the one built there. Many methods dereference it without a
     * null check and therefore depend on the start sequence having finished.
     */
    MediaInfoLoader mediaInfoLoader = null;
    /**
     * Stays -1 until a chapter is marked pending, and is always written together with
     * pendingChapter.
     */
    private int pendingChapterIndex = -1;
    private Player.EventListener playerListener = null;
    /**
     * Written by onCreate(), the service start and stop callbacks, and startServiceIfNeeded().
     * Only the Starting value is ever tested, to refuse a second start while one is in progress.
     */
    private volatile SERVICE_STATE serviceState = SERVICE_STATE.IDLE;

    /**
     * Reads the flag that forces the next initAudioManager() to rebind the player even when
     * audioManager is already set. onPlayerError sets it, and the end of a successful rebind
     * clears it.
     */
    private boolean isReloadPending() {
        return reloadPending.get();
    }

    private void setReloadPending(boolean pending) {
        reloadPending.set(pending);
    }

    private final AtomicBoolean reloadPending = new AtomicBoolean(false);

    /**
     * Binds the player once per activity, or again after onPlayerError() has set the reload flag.
     * It offers the service a loader for this book. If setLoader() returns false, the service's
     * current loader is compared with the new one: with a current index of 3 and an intent chapter
     * of 5, it calls setChapter(5, …) with chapter 5 from the current loader's list and shows the
     * spinner. An index of -1, or equal indexes, leaves playback alone.
     */
    private void initAudioManager() {
        if (audioManager == null || isReloadPending()) {
            // Starts the async shelf check that handleBackAction() later uses to decide whether to
            // offer adding the book to the shelf.
            loadBookDbStatus(book);
            audioManager = AudioPlayService.getInstance();
            playbackControlView.setPlayer(audioManager.getPlayer());
            PlatformUtil.onEventWithParam("Player_PV", "《" + book.getBookTitle() + "》");
            MediaInfoLoader newMediaInfoLoader = new MediaInfoLoaderImpl(book, this);
            if (audioManager.setLoader(newMediaInfoLoader)) {
                playbackControlView.showLoadingPro("initAudioManager()");
            } else {
                MediaInfoLoader mediaInfoLoader = audioManager.getLoader();
                int currentChapterIndex = mediaInfoLoader.getReadRecord().getChapterIndex();
                int newIndex = newMediaInfoLoader.getReadRecord().getChapterIndex();
                if (currentChapterIndex != newIndex && newIndex >= 0) {
                    audioManager.setChapter(newIndex, (OnLineChapterInfo) mediaInfoLoader.getChapterList().get(newIndex));
                    playbackControlView.showLoadingPro("initAudioManager(),setSuc==false");
                }
            }
            // This activity then receives onSleepTimerTick() text from the player's timer.
            audioManager.setSleepTimerListener(this);
            // Reads the loader back from the service because the one built above may have been
            // refused.
            mediaInfoLoader = audioManager.getLoader();
            playbackControlView.setMediaInfoLoader(mediaInfoLoader);
            playerListener = new PlayerEventListener(this);
            audioManager.addListener(playerListener);
            // Cleared only after the whole rebind, so one player error forces exactly one rebind.
            setReloadPending(false);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.act_test_audio;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting makes startServiceIfNeeded refuse to act until onAudioServiceStarted() moves the state
        // to Started.
        serviceState = SERVICE_STATE.Starting;
        // Logs the page view before any views are wired.
        StatRecord statRecord = buildStatRecord(StatActionType.view, null, StatPageType.page_self.name());
        SFHelper.addToDB(statRecord);
        if (PlatformUtil.supportsStatusBarColor()) {
            // Semi-transparent black status bar, on devices that support coloring it.
            getWindow().setStatusBarColor(0x33000000);
        }
        shareHelper = new ShareHelper(this);
        shareHelper.setShareType(5);
        playbackControlView.show();
        playbackControlView.setOnCustomViewClickListener(this);
        closeIv.setOnClickListener(this);
        moreIv.setOnClickListener(this);
        downloadTv.setOnClickListener(this);
        commentTv.setOnClickListener(this);
        shareTv.setOnClickListener(this);
        // The full Book extra is optional, and book_id may come on its own. resolveBook() fills
        // in whichever of the two is missing.
        book = (Book) getIntent().getSerializableExtra("book");
        bookId = getIntent().getStringExtra("book_id");
    }

    @Override
    protected void onResume() {
        // Hides the navigation bar again on every resume, on devices that have one.
        super.onResume();
        if (SupperApplication.hasNavigationBar()) {
            hideNavigation();
        }
    }


    /**
     * Fetches the book by bookId. On success it replaces the book and continues the start sequence
     * through loadChapterState(). On failure it finishes the activity, so the screen never stays
     * open without a book.
     */
    private void loadBookInfo() {
        new BookInfoTask(this, bookId, tag) {
            @Override
            protected void onSuccess(BookInfo o) throws Exception {
                handleBookInfo((BookInfo) o);
            }

            protected void handleBookInfo(BookInfo o) throws Exception {
                // The base success handling runs before the book is replaced.
                super.onSuccess(o);
                AudioPlayActivity.this.book = o.getBook();
                loadChapterState();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                AudioPlayActivity.this.finish();
            }
        }.execute();
    }


    @Override
    void onAudioServiceStarted() {
        startCount.incrementAndGet();
        serviceState = SERVICE_STATE.Started;
        if (NetworkUtil.isGPRS(this) && startCount.get() == 1) {
            Bundle params = new Bundle();
            params.putBoolean("canceled", false);
            SupperActivity.showChoiceDialog(AudioPlayActivity.this, "温馨提示", "您当前正在使用数据流量，请确认是否继续播放？", params, new ProxyOnClickListener.DialogCallBack() {
                @Override
                public void onOK(Bundle bundle) {
                    resolveBook();
                }

                @Override
                public void onCancel(Bundle bundle) {
                    finish();
                }
            }, "取消播放", "继续播放");
        } else {
            resolveBook();
        }
    }

    /**
     * Picks the book to play. Example: with no Book extra and book_id "a1", a service playing "A1"
     * matches, because the comparison ignores case, and that book is reused. A service playing
     * another book leads to a fetch of "a1". With no book_id at all, the playing book and its id
     * are adopted. With neither, a toast is shown and the start stops. A Book extra from the
     * intent skips all of this.
     */
    private void resolveBook() {
        if (book == null) {
            AudioPlayer audioManager = AudioPlayService.getInstance();
            Book currentBook = null;
            if (audioManager != null && audioManager.getLoader() != null) {
                currentBook = audioManager.getLoader().getBook();
            }
            if (currentBook == null) {
                if (StringUtil.isEmpty(bookId)) {
                    // The start sequence ends here, so nothing binds the player.
                    ToastUtil.show(SupperApplication.getAppContext(), "onAudioServiceStarted(),book_id == null");
                    return;
                } else {
                    loadBookInfo();
                    return;
                }
            } else {
                if (StringUtil.isNotEmpty(bookId)) {
                    // A matching in-service book is reused, and the flow goes on to
                    // loadChapterState() for the chapter refresh and the view setup.
                    if (currentBook.getBookID().equalsIgnoreCase(bookId)) {
                        book = currentBook;
                        loadChapterState();
                        return;
                    } else {
                        loadBookInfo();
                        return;
                    }
                } else {
                    // bookId is taken from the adopted book so read-record lookups, auto-pay files
                    // and stats have an id.
                    book = currentBook;
                    bookId = currentBook.getBookID();
                }
            }
        }
        loadChapterState();
    }

    @Override
    void onAudioServiceStopped() {
        serviceState = SERVICE_STATE.Stopped;
        playbackControlView.hideLoadingPro("onAudioServiceStopped()");
    }


    /**
     * Makes sure a read record exists for bookId. The player and view binding sit in finally, so
     * they still run when the record store throws. Afterwards at most one queued task runs, such
     * as the play task that startServiceIfNeeded() queued. Each call polls only one task, so a
     * second queued task waits for the next finishStart().
     */
    private void finishStart() {
        try {
            ReadRecord readRecord = recordDb.getLastReadRecord(bookId);
            if (readRecord == null) readRecord = ReadRecord.getInstance(bookId);
            recordDb.saveReadRecord(readRecord);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BookShelfFragment.refreshDelayed(500L);
            initAudioManager();
            updateView();
        }
        Runnable runnable = null;
        if (pendingTasks.size() > 0)
            runnable = pendingTasks.poll();
        if (runnable != null)
            runnable.run();
    }

    /**
     * Shows the chapter name, title and author, then starts the cover load.
     */
    private void updateView() {
        bindTitleValue("updateView()");
        titleTv.setText(book.getBookTitle());
        authorTv.setText(book.getBookAuthor());
        loadCover();
    }

    /**
     * The cover shown in iconIv. It is replaced on each load, recycled in onDestroy(), and is the
     * source that shareBook() compresses.
     */
    private volatile Bitmap coverBitmap = null;

    /**
     * Requests the cover at 150 dp wide, which is about 300 px on a density-2 screen. If
     * getGenericBookCoverURL() throws, the URL stays null and no load starts.
     */
    private void loadCover() {
        int ww = ScreenUtil.dip2px(this, 150.0F);
        String url = null;
        try {
            url = book.getGenericBookCoverURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!StringUtil.isEmpty(url)) {
            String cacheFile = PathUtil.getCoverCachePath(book);
            ImageLoadTask task = new ImageLoadTask(this, url, cacheFile) {
                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    // The old bitmap is detached from the view before it is recycled, so the view
                    // never draws a recycled bitmap.
                    if (coverBitmap != null) {
                        iconIv.setImageBitmap(null);
                        recycleBitmap(coverBitmap);
                    }
                }

                @Override
                protected void onSuccess(Bitmap b) throws Exception {
                    coverBitmap = b;
                    iconIv.setImageBitmap(coverBitmap);
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    LogUtil.e(AudioPlayActivity.this.tag, "Exception:", e);
                }
            };
            task.setImageWidth(ww);
            task.execute();
        }
    }


    /**
     * Does nothing for null or already recycled bitmaps, so callers can pass fields that may be
     * unset.
     */
    private void recycleBitmap(Bitmap b) {
        if (b != null && !b.isRecycled()) b.recycle();
    }

    @Override
    protected void onDestroy() {
        // The image is cleared before the recycle for the same reason as in loadCover(). Removing
        // the listener drops the service player's reference to it.
        super.onDestroy();
        iconIv.setImageBitmap(null);
        recycleBitmap(coverBitmap);
        recycleBitmap(shareBitmap);
        if (shareHelper != null) shareHelper.releaseAndReset();
        if (playerListener != null && audioManager != null) {
            audioManager.removeListener(playerListener);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The slide animation applies on every path that finishes the screen, including back,
        // close and failed loads.
        overridePendingTransition(R.anim.slide_bottom_to_top_enter_reward, R.anim.slide_bottom_to_top_exit_reward);
    }

    /**
     * Liveness test used by the weakly held callbacks before they touch views.
     */
    private static boolean isActivityAlive(AudioPlayActivity a) {
        return a != null && !a.isSelfDestoryed();
    }

    private static Intent createIntent(Context context) {
        return new Intent(context, AudioPlayActivity.class);
    }

    public static Intent buildIntent(Context context) {
        return createIntent(context);
    }

    public static Intent createIntentForBook(Context context, Book book) {
        return createIntentForBookChapter(context, book, -1);
    }

    /**
     * A chapterIndex of -1 means no specific chapter, and playback resumes from the read record.
     * With a null book the intent has no extras, and resolveBook() then falls back to the
     * playing book.
     */
    public static Intent createIntentForBookChapter(Context context, Book book, int chapterIndex) {
        Intent intent;
        if (book != null) {
            intent = createIntentForBookId(context, book.getBookID(), chapterIndex);
            intent.putExtra("book", book);
        } else {
            intent = createIntent(context);
        }
        return intent;
    }

    /**
     * An empty id gives a bare intent without chapter_index, so MediaInfoLoaderImpl reads the
     * default of -1.
     */
    private static Intent createIntentForBookId(Context context, String bookId, int chapterIndex) {
        Intent intent = createIntent(context);
        if (StringUtil.isNotEmpty(bookId)) {
            intent.putExtra("book_id", bookId);
            intent.putExtra("chapter_index", chapterIndex);
        }
        return intent;
    }

    /**
     * The from string is only logged. The chapter name comes from the service's playback state,
     * and nothing changes when the service is not running or has no entry. Exceptions are
     * swallowed so player callbacks cannot crash the screen.
     */
    private void bindTitleValue(String from) {
        LogUtil.e(TAG, "bindTitleValue(),from=" + from);
        if (AudioPlayService.isRunning()) {
            try {
                AudioPlayService.ChapterEntry chapterEntry = AudioPlayService.getInstance().getPlaybackState();
                if (chapterEntry != null) {
                    playbackControlView.setPlayDesc(chapterEntry.getChapterInfo().getName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPlayListClick() {
        try {
            StatRecord statRecord = buildStatRecord(StatActionType.click, null, "播放列表_button");
            SFHelper.addToDB(statRecord);
            PlatformUtil.onEventWithParam("Player_Playlist_Click", "《" + book.getBookTitle() + "》");
            startActivityForResult(AudioPlayListActivity.newAudioPlayIntent(this, bookId, book), REQUEST_CHANGE_CHAPTER);
            overridePendingTransition(R.anim.slide_bottom_to_top_enter_reward, R.anim.slide_bottom_to_top_exit_reward);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CHANGE_CHAPTER && data != null) {
            OnLineChapterInfo onLineChapterInfo = (OnLineChapterInfo) data.getSerializableExtra("changeInfo");
            int position = data.getIntExtra("position", -1);
            if (onLineChapterInfo != null && position != -1) {
                NotCanAutoDownloadException exception = checkChapterDownloadable(onLineChapterInfo);
                if (exception != null) {
                    showSingleBuyPopup(onLineChapterInfo, exception.getErrCode());
                } else {
                    savePositionAtChapterStart(position);
                    AudioPlayer audioPlayer = AudioPlayService.getInstance();
                    if (audioPlayer != null) {
                        audioPlayer.setChapter(position, onLineChapterInfo);
                        playbackControlView.showLoadingPro("onActivityResult()");
                    } else {
                        if (!AudioPlayService.isRunning() || isReloadPending()) {
                            startServiceIfNeeded("onActivityResult()");
                        }
                    }
                }
            }
        }
    }

    /**
     * Last positive timer choice, set only by setTimer(). It serves as the popup's fallback when
     * audioManager is null, and setTimer(-1) leaves it unchanged.
     */
    private volatile int timerMinutes = 0;

    @Override
    public void onCustomTimeClick(int[] locations) {
        if (AudioPlayService.isRunning()) {
            try {
                StatRecord statRecord = buildStatRecord(StatActionType.click, null, "定时关闭_button");
                SFHelper.addToDB(statRecord);
                PlatformUtil.onEventWithParam("Player_Timing_Click", "《" + book.getBookTitle() + "》");
                showCustomTimePopup(audioManager != null ? audioManager.getSleepTimerMinutes() : timerMinutes, locations);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNextClick() {
        try {
            SFHelper.addToDB(buildStatRecord(StatActionType.click, buildEpisodeParams(), "下一集_button"));
            if (audioManager != null) {
                AudioPlayService.ChapterEntry entry = audioManager.getPlaybackState();
                List<OnLineChapterInfo> chapterList = mediaInfoLoader.getChapterList();
                int cindex = -1;
                if (entry != null) {
                    cindex = entry.getChapterIndex() + 1;
                } else {
                    cindex = mediaInfoLoader.getReadRecord().getChapterIndex() + 1;
                }
                if (cindex < chapterList.size()) {
                    OnLineChapterInfo onLineChapterInfo = chapterList.get(cindex);
                    NotCanAutoDownloadException exception = checkChapterDownloadable(onLineChapterInfo);
                    if (exception != null) {
                        showSingleBuyPopup(onLineChapterInfo, exception.getErrCode());
                    } else {
                        savePositionAtChapterStart(cindex);
                        if (startServiceIfNeeded("onNextClick()")) {
                            audioManager.setChapter(cindex, onLineChapterInfo);
                            playbackControlView.showLoadingPro("onNextClick()");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreviousClick() {
        try {
            SFHelper.addToDB(buildStatRecord(StatActionType.click, buildEpisodeParams(), "上一集_button"));
            if (audioManager != null) {
                AudioPlayService.ChapterEntry entry = audioManager.getPlaybackState();
                List<OnLineChapterInfo> chapterList = mediaInfoLoader.getChapterList();
                int cindex = -1;
                if (entry != null) {
                    cindex = entry.getChapterIndex() - 1;
                } else {
                    cindex = mediaInfoLoader.getReadRecord().getChapterIndex() - 1;
                }
                if (cindex >= 0) {
                    OnLineChapterInfo onLineChapterInfo = chapterList.get(cindex);
                    NotCanAutoDownloadException exception = checkChapterDownloadable(onLineChapterInfo);
                    if (exception != null) {
                        showSingleBuyPopup(onLineChapterInfo, exception.getErrCode());
                    } else {
                        savePositionAtChapterStart(cindex);
                        if (startServiceIfNeeded("onPreviousClick()")) {
                            audioManager.setChapter(cindex, onLineChapterInfo);
                            playbackControlView.showLoadingPro("onPreviousClick()");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPlayOrPauseClick(boolean isPlay) {
        try {
            if (startServiceIfNeeded("onPlayOrPauseClick(" + isPlay + ")")) {
                NotCanAutoDownloadException exception = checkChapterDownloadable(getCurrentChapter());
                if (exception != null) {
                    if (audioManager != null) audioManager.pause();
                    showSingleBuyPopup(exception.getOnLineChapterInfo(), exception.getErrCode());
                }
                String action = isPlay ? "播放_button" : "暂停_button";
                SFHelper.addToDB(buildStatRecord(StatActionType.click, buildEpisodeParams(), action));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onFastForwardClick(boolean isForward) {
        try {
            if (startServiceIfNeeded("onFastForwardClick(" + isForward + ")")) {
                String action = isForward ? "快进_button" : "快退_button";
                SFHelper.addToDB(buildStatRecord(StatActionType.click, buildEpisodeParams(), action));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrubClick() {
        try {
            SFHelper.addToDB(buildStatRecord(StatActionType.click, buildEpisodeParams(), "进度_button"));
            startServiceIfNeeded("onScrubClick()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null when there is no playback chapter, so buildStatRecord() then leaves the action
     * params unset.
     */
    private Map<String, Object> buildEpisodeParams() {
        Map<String, Object> statExtra = null;
        if (audioManager != null && audioManager.getPlaybackState() != null && audioManager.getPlaybackState().getChapterInfo() != null) {
            statExtra = new HashMap<>();
            statExtra.put("episodeName", audioManager.getPlaybackState().getChapterInfo().getTitle());
        }
        return statExtra;
    }


    /**
     * A thread-safe queue. Tasks are offered during a restart and polled one at a time in
     * finishStart().
     */
    private final Queue<Runnable> pendingTasks = new LinkedBlockingQueue<>();

    // Queued while the service restarts and run once it is ready again.
    private Runnable createPlayTask() {
        return new Runnable() {
            @Override
            public void run() {
                // Looks up the player when the task runs, after the restart, and does nothing if
                // there is none.
                AudioPlayer audioPlayer = AudioPlayService.getInstance();
                if (audioPlayer != null) audioPlayer.play();
            }
        };
    }

    /**
     * Points the record at the start of the given chapter and persists it. It does nothing before
     * the loader is bound.
     */
    private void savePositionAtChapterStart(int currentChapterIndex) {
        if (mediaInfoLoader != null) {
            mediaInfoLoader.getReadRecord().setChapterIndex(currentChapterIndex);
            mediaInfoLoader.getReadRecord().setShowableIndex(0);
            mediaInfoLoader.saveRecord();
        }
    }

    /**
     * Returns true only when the service is running, and the caller then goes ahead with its
     * action. It returns false while a start is in progress, which drops the click. It also
     * returns false after starting a restart, which pauses the old player, shows the spinner,
     * queues a play task and marks Starting. The restart then flows through
     * onAudioServiceStarted(), resolveBook() and finishStart(), which runs the queued task.
     */
    private boolean startServiceIfNeeded(final String from) {
        if (serviceState == SERVICE_STATE.Starting) return false;
        if (!AudioPlayService.isRunning()) {
            if (audioManager != null) {
                audioManager.pause();
            }
            destroyHwPay();
            playbackControlView.showLoadingPro(from);
            pendingTasks.offer(createPlayTask());
            serviceState = SERVICE_STATE.Starting;
            AudioPlayService.start(this, getClass());
        } else {
            return true;
        }
        return false;
    }


    private void destroyHwPay() {
    }

    /**
     * Builds an exception object, without throwing it, when the loader's canAutoDownload() returns
     * true for the chapter; its error code comes from checkDownloadState(). It also marks the
     * chapter and its temporary index as pending so a later purchase targets it. It returns null
     * for a null loader or chapter, or when a check throws.
     */
    private NotCanAutoDownloadException checkChapterDownloadable(OnLineChapterInfo onLineChapterInfo) {
        NotCanAutoDownloadException e = null;
        if (mediaInfoLoader != null && onLineChapterInfo != null) {
            try {
                int tChapterIndex = onLineChapterInfo.getTmpChapterIndex();
                if (mediaInfoLoader.canAutoDownload(onLineChapterInfo)) {
                    int err = mediaInfoLoader.checkDownloadState(onLineChapterInfo);
                    e = new NotCanAutoDownloadException(err, onLineChapterInfo, tChapterIndex);
                    this.pendingChapter = onLineChapterInfo;
                    this.pendingChapterIndex = tChapterIndex;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return e;
    }

    /**
     * Prefers the chapter in the service's playback entry, otherwise the chapter at the read
     * record's index. The index is stamped into the chapter's temporary index so
     * checkChapterDownloadable() can carry it into pendingChapterIndex.
     */
    private OnLineChapterInfo getCurrentChapter() {

        OnLineChapterInfo onLineChapterInfo = null;
        int chapterIndex;
        if (audioManager != null) {
            AudioPlayService.ChapterEntry chapterEntry = audioManager.getPlaybackState();
            if (chapterEntry != null) {
                onLineChapterInfo = chapterEntry.getChapterInfo();
                chapterIndex = chapterEntry.getChapterIndex();
            } else {
                chapterIndex = mediaInfoLoader.getReadRecord().getChapterIndex();
                onLineChapterInfo = (OnLineChapterInfo) mediaInfoLoader.getChapterList().get(chapterIndex);
            }
        } else {
            chapterIndex = mediaInfoLoader.getReadRecord().getChapterIndex();
            onLineChapterInfo = (OnLineChapterInfo) mediaInfoLoader.getChapterList().get(chapterIndex);
        }
        onLineChapterInfo.setTmpChapterIndex(chapterIndex);
        return onLineChapterInfo;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == closeIv) {
            handleBackAction();
        } else if (v == moreIv) {
            // The state flips first; the animation's end callback opens the popup only when the
            // new state is open.
            moreMenuOpen = !moreMenuOpen;
            animateMoreButton();
            SFHelper.addToDB(buildStatRecord(StatActionType.click, null, "更多_button"));
        } else if (v == downloadTv) {
            StatRecord statRecord = buildStatRecord(StatActionType.click, null, "下载_button");
            SFHelper.addToDB(statRecord);
            PlatformUtil.onEventWithParam("Player_Download_Click", "《" + book.getBookTitle() + "》");
            openBatchDownload();
        } else if (v == commentTv) {
            StatRecord statRecord = buildStatRecord(StatActionType.click, null, "评论_button");
            SFHelper.addToDB(statRecord);
            PlatformUtil.onEventWithParam("Player_Comment_Click", "《" + book.getBookTitle() + "》");
            openComment();
        } else if (v == shareTv) {
            StatRecord statRecord = buildStatRecord(StatActionType.click, null, "分享_button");
            SFHelper.addToDB(statRecord);
            PlatformUtil.onEventWithParam("Player_Share_Click", "《" + book.getBookTitle() + "》");
            shareBook();
        } else if (v.getId() == R.id.popup_audio_play_more_look_detail) {
            openBookDetail();
        } else if (v.getId() == R.id.popup_audio_play_more_auto_pay) {
            toggleAutoPay();
        } else if (v.getId() == R.id.popup_audio_play_custom_time_15) {
            setTimer(15);
        } else if (v.getId() == R.id.popup_audio_play_custom_time_30) {
            setTimer(30);
        } else if (v.getId() == R.id.popup_audio_play_custom_time_60) {
            setTimer(60);
        } else if (v.getId() == R.id.popup_audio_play_custom_time_90) {
            setTimer(90);
        } else if (v.getId() == R.id.popup_audio_play_custom_time_close) {
            // -1 is the cancel value that setTimer() checks.
            setTimer(-1);
        } else if (v.getId() == R.id.popup_audio_play_single_buy_one) {
            PlatformUtil.onEventWithParam("Read_Single_Click", ((TextView) v).getText() + PlatformUtil.getBookTypeSuffix(book));
            dismissPopup();
            StatRecord statRecord = buildStatRecord(StatActionType.click, null, "购买_button").setPage(StatPageType.signle_buy.name())
                    .addParamForAction("title", ((TextView) v).getText());
            SFHelper.addToDB(statRecord);
            // Buys the chapter stored when the popup was shown.
            buySingleChapter(pendingChapter.getId());
        } else if (v.getId() == R.id.popup_audio_play_single_buy_more_than) {
            PlatformUtil.onEventWithParam("Read_Batch_Pur_Click", ((TextView) v).getText() + PlatformUtil.getBookTypeSuffix(book));
            dismissPopup();
            showBatchBuyView();
        }
    }

    /**
     * 单章购买
     */
    private void buySingleChapter(final String chapterId) {
        // Without a network a dialog is shown, and no buy type is recorded.
        if (!NetworkUtil.isAvailable(this)) {
            showNetWorkDialog("提示", "网络已断开,请设置网络");
            return;
        }
        // The buy type is recorded first so a later recharge success can retry this same kind of
        // purchase.
        setLastBuyType(LastBuyType.signle_buy);
        new ChapterBuyTask(AudioPlayActivity.this, mediaInfoLoader.getBook(), chapterId) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleBuyResult((OnLineBuyResult) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("处理中...");
            }

            // A null result does nothing. Otherwise it stores the checkbox as the auto-pay flag,
            // marks the chapter bought in the loader, switches the player to the pending chapter
            // and logs stats. The gold logged is coin plus coupon, for example 30 + 10 = 40. It
            // then refreshes the user.
            protected void handleBuyResult(OnLineBuyResult o) throws Exception {
                if (o != null) {
                    boolean autoBuyFlag = false;
                    if (autoPayCheckBox != null) {
                        autoBuyFlag = autoPayCheckBox.isChecked();
                        PathUtil.setAutoPay(getBook().getBookID(), autoBuyFlag);
                    }
                    mediaInfoLoader.markBought(getChapterId());
                    ToastUtil.show(AudioPlayActivity.this.getApplicationContext(), "购买成功!");
                    if (audioManager != null && pendingChapter != null) {
                        audioManager.setChapter(pendingChapterIndex, pendingChapter);
                    }
                    String autoBuyStr = autoBuyFlag ? "开启" : "关闭";
                    StatRecord statRecord = buildStatRecord(StatActionType.purchase, null, "自动购买_button").setPage(StatPageType.signle_buy.name())
                            .addParamForAction("autoBuy", autoBuyStr);
                    SFHelper.addToDB(statRecord);
                    StatRecord coinRecord = buildStatRecord(StatActionType.purchase, null, "金币消耗").setPage(StatPageType.signle_buy.name())
                            .addParamForAction("gold", o.getBuyCoin() + o.getBuyCoupon());
                    SFHelper.addToDB(coinRecord);
                    refreshUserInfo(getCurrentUserId());
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // Cancellation is silent. Too few coins opens the recharge dialog, tagged with
                // this class and the single-buy type, and skips the base error handling. Any other
                // error goes to the base handling.
                if (!(e instanceof OperationCanceledException)) {
                    if (e instanceof GoldCoinTooLittleException) {
                        Bundle extras = new Bundle();
                        extras.putString("CLS_NAME", AudioPlayActivity.class.getName());
                        extras.putString("BUY_TYPE", LastBuyType.signle_buy.name());
                        showRechargeDialog(getPayNum(), 1, extras);
                        if (batchBuyLayout.getVisibility() == View.VISIBLE) {
                            hideBatchBuyView();
                        }
                        onCoinNotEnough();
                        return;
                    }
                    super.onException(e);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Runs after success and failure alike, so the progress dialog always closes.
                closeProgressDialog();
            }
        }.execute();
    }

    @Override
    public void executeEvent(BaseEvent baseEvent) {
        super.executeEvent(baseEvent);
        int what = baseEvent.getWhat();
        if (what == SettingService.EVENT_RECHARGE_SUCCESS) {
            postRunOnUi(new UITask(this, baseEvent) {
                @Override
                public void run() {
                    try {
                        BaseEvent baseEvent = (BaseEvent) getData();
                        if (baseEvent != null) {
                            Map extra = baseEvent.getExtra();
                            if (extra != null) {
                                String source = null;
                                if (getLastBuyType() == LastBuyType.zenben_buy) {
                                    source = "4";
                                } else if (getLastBuyType() == LastBuyType.batch_buy) {
                                    source = "2";
                                } else if (getLastBuyType() == LastBuyType.signle_buy) {
                                    source = "1";
                                }
                                if (book != null && "65".equals(book.getFromSource())) {
                                    source = book.getFromSource();
                                }
                                if (source != null && book != null) {
                                    TempUserSourceParam p = TempUserSourceParam.createByRecharge(book.getBookID(), source);
                                    // A missing or non-numeric _gold_ or _money_ throws and is
                                    // caught below. The submit is skipped, but the refresh that
                                    // follows still runs.
                                    p.setGold(Integer.parseInt((String) extra.get("_gold_")));
                                    p.setMoney(Float.parseFloat((String) extra.get("_money_")));
                                    SFHelper.submit(p);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        refreshUserBalance();
                        hideBatchBuyView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    User user = AppPreferences.getUser();
                    if (user != null) {
                        new UserCoinSyncTask(getContext(), user.getUserID()) {
                            @Override
                            protected void onPreExecute() throws Exception {
                                super.onPreExecute();
                            }

                            @Override
                            protected void onFinally() throws RuntimeException {
                                super.onFinally();
                                if (getLastBuyType() == LastBuyType.zenben_buy) {
                                    buyWholeBook(book, mediaInfoLoader.getReadRecord());
                                } else if (getLastBuyType() == LastBuyType.batch_buy) {
                                    batchBuy(getBuyCount());
                                } else if (getLastBuyType() == LastBuyType.signle_buy && pendingChapter != null) {
                                    buySingleChapter(pendingChapter.getId());
                                }
                            }
                        }.execute();
                    }
                }
            });
        }
    }

    /**
     * Opens the community page for this book in a web view, using a token-checked URL built from
     * the book id.
     */
    private void openComment() {
        if (book != null) {
            String url = RespURLInfo.makeCheckTokenUrl("http://m.readerapp.example/client/community/home/", book.getBookID());
            startActivity(WebViewActivity.newIntent(AudioPlayActivity.this, book.getBookTitle(), url, false));
        }
    }


    private Bitmap shareBitmap = null;

    /**
     * Compresses the current cover off the UI thread. Back on the UI thread it recycles the
     * previous share image, fills the share helper and opens sharing. The new image is kept so
     * onDestroy() can recycle it.
     */
    private void shareBook() {
        if (book != null) {
            new AsyncTask() {
                @Override
                protected Object doInBackground() throws Exception {
                    return compressCover();
                }

                @Override
                protected void onSuccess(Object o) {
                    handleCompressed((Bitmap) o);
                }

                protected Bitmap compressCover() throws Exception {
                    return ImageUtil.compressImage(coverBitmap, 0x20);
                }

                protected void handleCompressed(Bitmap o) {
                    super.onSuccess(o);
                    recycleBitmap(shareBitmap);
                    String shareTitle = shareHelper.getBookShareTitle(book);
                    String contentUrl = ShareHelper.getBookUrl(book);
                    shareHelper.setShareContent(shareTitle, contentUrl, (Bitmap) o);
                    shareHelper.setBookId(book.getBookID());
                    shareHelper.setTitle(book.getBookTitle());
                    shareHelper.onShareClicked();
                    shareBitmap = o;
                }
            }.execute();
        }
    }

    /**
     * Records the click, opens the detail screen and closes the more popup.
     */
    private void openBookDetail() {
        if (book != null) {
            StatRecord statRecord = buildStatRecord(StatActionType.click, null, "查看音频详情_button");
            SFHelper.addToDB(statRecord);
            startActivity(BookDetailsActivity.newIntentFromSource(this, book, AudioPlayActivity.class.getSimpleName()));
            dismissPopup();
        }
    }


    /**
     * Reads the effective flag, which defaults to on, stores its opposite and shows a toast with
     * the new value. The stat names the action the user took, for example closing auto-pay when it
     * was on.
     */
    private void toggleAutoPay() {
        if (StringUtil.isEmpty(bookId)) return;
        boolean autoPay = isAutoPayEnabled(bookId);
        String action = "";
        if (autoPay) {
            action = "关闭自动购买_button";
        } else {
            action = "开启自动购买_button";
        }
        StatRecord statRecord = buildStatRecord(StatActionType.click, null, action);
        SFHelper.addToDB(statRecord);
        PathUtil.setAutoPay(bookId, !autoPay);
        dismissPopup();
        showAutoPayToast();
    }

    /**
     * With no per-book auto-pay file the flag counts as on; otherwise the stored value decides.
     * For example, a new book reports true until a choice is saved.
     */
    private boolean isAutoPayEnabled(String bookId) {
        return IOUtil.fileExist(PathUtil.getAutoPayFilePath(bookId)) ? PathUtil.isAutoPay(bookId) : true;
    }

    /**
     * @param timer 定时分钟数，-1 表示关闭定时
     */
    private void setTimer(int timer) {
        // Nothing happens unless the service is running and the player is bound, and the popup
        // then stays open.
        if (AudioPlayService.isRunning() && audioManager != null) {

            if (timer == -1) {
                audioManager.cancelSleepTimer();
                playbackControlView.setTimerText("关闭定时");
            } else {
                timerMinutes = timer;
                audioManager.startSleepTimer(timer, this);
            }

            String des;

            if (timer == -1) des = "关闭定时";
            else des = timer + "分钟";


            Map<String, Object> params = new HashMap<>();
            if (timer == -1) {
                params.put("time", "关闭定时");
            } else {
                params.put("time", timer + "分钟");
            }
            // The same stat target is logged for every choice; the chosen time goes in the params.
            StatRecord statRecord = buildStatRecord(StatActionType.click, params, "关闭定时");
            SFHelper.addToDB(statRecord);

            PlatformUtil.onEventWithParam("Player_Timing", des);
            dismissPopup();
        }
    }

    /**
     * Clearing the reference keeps the popup builders from dismissing the same window twice.
     */
    private void dismissPopup() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }


    @Override
    public void onSleepTimerTick(String info) {
        playbackControlView.setTimerText(info);
    }


    /**
     * Opens batch download starting at the current chapter index. If the loader or playback state
     * is missing, the exception is swallowed.
     */
    private void openBatchDownload() {
        try {
            startActivity(BatchDownloadActivity.createIndexIntent(AudioPlayActivity.this, mediaInfoLoader.getBook(), getRechargeNotice()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rotates the button from 0 to 90 degrees on open and back on close, over 300 ms. Because the
     * popup's dismiss listener resets the state and calls this again, closing by any route rotates
     * the button back.
     */
    private void animateMoreButton() {
        moreIv.clearAnimation();
        ObjectAnimator objectAnimator = null;
        if (moreMenuOpen) {
            objectAnimator = ObjectAnimator.ofFloat(moreIv, "rotation", 0f, 90f);
        } else {
            objectAnimator = ObjectAnimator.ofFloat(moreIv, "rotation", 90f, 0f);
        }
        objectAnimator.setDuration(300);
        objectAnimator.start();
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (moreMenuOpen) {
                    showMorePopup();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Shows a full-screen popup whose content is padded down 34 dp plus the status bar height. The
     * right padding is 15 dp plus a third of that, for example 45 + 15 = 60 px at density 3.
     * Tapping the padded background closes it, and any earlier popup is dismissed first so only
     * one exists.
     */
    private void showMorePopup() {
        loadInflater();
        View moreViews = inflater.inflate(R.layout.popup_audio_play_more, null);
        int padding = ScreenUtil.dip2px(this, 15.0F);
        int paddingTop = ScreenUtil.dip2px(this, 34.0F) + getStatusBarHeight();
        moreViews.setPadding(0, paddingTop, padding + padding / 3, 0);
        int popupHeight = SupperApplication.getScreenHeight();

        moreViews.findViewById(R.id.popup_audio_play_more_look_detail).setOnClickListener(this);
        moreViews.findViewById(R.id.popup_audio_play_more_auto_pay).setOnClickListener(this);
        autoPayDescTv = moreViews.findViewById(R.id.popup_audio_play_more_auto_pay_desc);

        String flagStr = isAutoPayEnabled(bookId) ? "关闭自动购买" : "开启自动购买";
        autoPayDescTv.setText(flagStr);

        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

        mPopupWindow = new PopupWindow(moreViews, WindowManager.LayoutParams.MATCH_PARENT, popupHeight, true);

        moreViews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
            }
        });

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation_alpha);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the state and rotates the button back on every dismiss.
                moreMenuOpen = false;
                animateMoreButton();
            }
        });
        mPopupWindow.setClippingEnabled(false);
        mPopupWindow.showAtLocation(mGlobalView, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Places the menu above and left of the anchor. The bottom padding is the screen height minus
     * the anchor's y. The right padding is the screen width minus the anchor's x, less 20 dp plus
     * a fifth and a tenth of it. Example at density 2: 40 + 8 + 4 = 52 px; on a 1080 px screen
     * with x at 900 this gives 180 - 52 = 128 px.
     */
    private void showCustomTimePopup(int currentTimer, int[] locations) {
        loadInflater();
        View moreViews = inflater.inflate(R.layout.popup_audio_custom_time, null);
        int padding = ScreenUtil.dip2px(this, 20.0F);
        int windowX = locations[0];

        int paddingRight = SupperApplication.getScreenWidth() - windowX;

        int barHeight = SupperApplication.getScreenHeight() - locations[1];

        moreViews.setPadding(0, 0, paddingRight - padding - padding / 5 - padding / 10, barHeight);
        int popupHeight = SupperApplication.getScreenHeight();

        moreViews.findViewById(R.id.popup_audio_play_custom_time_15).setOnClickListener(this);
        moreViews.findViewById(R.id.popup_audio_play_custom_time_30).setOnClickListener(this);
        moreViews.findViewById(R.id.popup_audio_play_custom_time_60).setOnClickListener(this);
        moreViews.findViewById(R.id.popup_audio_play_custom_time_90).setOnClickListener(this);
        View localSet = moreViews.findViewById(R.id.popup_audio_play_custom_time_close);
        View localSetDiv = moreViews.findViewById(R.id.popup_audio_play_custom_time_close_divider);

        localSet.setOnClickListener(this);

        // The close row appears only when a timer is active, that is, when the minutes are not 0.
        if (currentTimer == 0) {
            localSetDiv.setVisibility(View.GONE);
            localSet.setVisibility(View.GONE);
        } else {
            localSetDiv.setVisibility(View.VISIBLE);
            localSet.setVisibility(View.VISIBLE);
        }

        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

        mPopupWindow = new PopupWindow(moreViews, WindowManager.LayoutParams.MATCH_PARENT, popupHeight, true);


        moreViews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
            }
        });

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation_alpha);
        mPopupWindow.setClippingEnabled(false);
        mPopupWindow.showAtLocation(mGlobalView, Gravity.NO_GRAVITY, 0, 0);
    }


    /**
     * Builds the purchase popup for one chapter and does nothing for a null chapter. The original
     * coin price is shown struck through only when the paid price differs: a 50-coin chapter paid
     * at 40 shows a struck 50 beside 40. The auto-pay checkbox saves its value as soon as it
     * changes.
     */
    private void showSingleBuyPopup(OnLineChapterInfo e, int errCode) {
        if (e == null) return;
        StatRecord statRecord = buildStatRecord(StatActionType.view, null, "页面").setPage(StatPageType.signle_buy.name());
        SFHelper.addToDB(statRecord);
        PlatformUtil.onEventWithParam("Read_Single_PV", "音频");
        loadInflater();
        View moreViews = inflater.inflate(R.layout.popup_audio_play_single_buy, null);
        int popupHeight = SupperApplication.getScreenHeight();

        TextView popupSingleBuyOneTV = moreViews.findViewById(R.id.popup_audio_play_single_buy_one);

        popupSingleBuyOneTV.setOnClickListener(this);

        // The button offers recharge-and-buy only for the not-enough-coins state; every other code
        // says buy this episode.
        if (errCode == DownloadOnLineFreeBookTask.STATE_COIN_NOT_ENOUGH) {
            popupSingleBuyOneTV.setText("余额不足，充值并购买");
        } else {
            popupSingleBuyOneTV.setText("购买本集");
        }
        StatRecord buyButtonRecord = buildStatRecord(StatActionType.view, null, "购买_button").addParamForAction("title", popupSingleBuyOneTV.getText());
        buyButtonRecord.setPage(StatPageType.signle_buy.name());
        buyButtonRecord.addParamForAction("chapterName", e.getName());
        SFHelper.addToDB(buyButtonRecord);

        View popupSingleBuyMoreTV = moreViews.findViewById(R.id.popup_audio_play_single_buy_more_than);

        popupSingleBuyMoreTV.setOnClickListener(this);

        TextView popupSingleBuyTitleTV = moreViews.findViewById(R.id.popup_audio_play_single_buy_title);

        popupSingleBuyTitleTV.setText(e.getTitle());

        int coin = e.getCoin();

        TextView popupSingleBuyOldPriceTV = moreViews.findViewById(R.id.popup_audio_play_single_buy_price_old);

        Paint paint = popupSingleBuyOldPriceTV.getPaint();

        int colorFlags = paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG;

        paint.setFlags(colorFlags);

        popupSingleBuyOldPriceTV.setText(String.format(Locale.getDefault(), "%d 金币", coin));

        TempPayInfo payInfo = R2aActivity.getChapterPayInfo(e, coin, this.book);

        int payNum3 = payInfo.getPayNum();

        boolean priceEquals = coin == payNum3;

        popupSingleBuyOldPriceTV.setVisibility(priceEquals ? View.GONE : View.VISIBLE);

        TextView popupSingleBuyDiscountTV = moreViews.findViewById(R.id.popup_audio_play_single_buy_price_discount_text);
        popupSingleBuyDiscountTV.setText(formatDiscount(payInfo));


        TextView popupSingleBuyPriceTV = moreViews.findViewById(R.id.popup_audio_play_single_buy_price);

        popupSingleBuyPriceTV.setText(String.format(Locale.getDefault(), "%d 金币", payNum3));

        TextView popupSingleBuyBalanceTV = moreViews.findViewById(R.id.popup_audio_play_single_buy_balance);

        popupSingleBuyBalanceTV.setText(buildBalanceText());

        autoPayCheckBox = moreViews.findViewById(R.id.popup_audio_play_single_buy_auto_pay);

        autoPayCheckBox.setChecked(isAutoPayEnabled(bookId));

        autoPayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PathUtil.setAutoPay(bookId, isChecked);
            }
        });

        // The empty listener absorbs taps on the panel, so the background's close handler fires
        // only for taps outside it.
        moreViews.findViewById(R.id.popup_audio_play_single_buy_root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

        mPopupWindow = new PopupWindow(moreViews, WindowManager.LayoutParams.MATCH_PARENT, popupHeight, true);


        moreViews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
            }
        });

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation_alpha);
        mPopupWindow.setClippingEnabled(false);
        mPopupWindow.setOutsideTouchable(true);

        if (SupperApplication.hasNavigationBar()) {
            View bottomHeightView = moreViews.findViewById(R.id.popup_audio_nav_bar_height_tv);
            bottomHeightView.setVisibility(View.VISIBLE);
            int bh = SupperApplication.getNavigationBarHeight();
            // A reported height of 200 px or more is replaced by 50 dp.
            if (bh >= 200) {
                bh = ScreenUtil.dip2px(this, 50.0F);
            }
            ImageUtil.setLayoutParamsByPX(bottomHeightView, ViewGroup.LayoutParams.MATCH_PARENT, bh);
        }

        mPopupWindow.showAtLocation(mGlobalView, Gravity.NO_GRAVITY, 0, 0);

    }

    /**
     * Falls back to "0金币" when there is no user or loader. Coupons appear only when the book
     * accepts them and the count is not 0; for example 120 coins and 5 coupons give "120 金币 + 5
     * 代金券".
     */
    private String buildBalanceText() {
        String balanceText = "0金币";
        User user = AppPreferences.getUser();
        if (user != null && mediaInfoLoader != null) {
            Book book = mediaInfoLoader.getBook();
            // The cast to int drops any fractional part of the gold balance.
            int coin = (int) user.getAndroidGoldNum();
            int coupon = user.getCoupon();
            if (book.paySupportCoinOnly() || coupon == 0) {
                balanceText = String.format(Locale.getDefault(), "%d 金币", coin);
            } else {
                balanceText = String.format(Locale.getDefault(), "%d 金币 + %d 代金券", coin, coupon);
            }
        }
        return balanceText;
    }

    @Override
    public int createSpacerView() {
        if (audioManager != null) {
            AudioPlayService.ChapterEntry chapterEntry = audioManager.getPlaybackState();
            if (chapterEntry != null) {
                return Math.min(chapterEntry.getChapterIndex() + 1, chapterEntry.getChapterCount() - 1);
            }
        }
        return mediaInfoLoader.getReadRecord().getChapterIndex();
    }

    @Override
    public OnLineChapterInfo getChapterInfo(int index) {
        OnLineChapterInfo info = null;
        try {
            info = (OnLineChapterInfo) mediaInfoLoader.getChapterList().get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    @Override
    public Book showPayTypeList() {
        return book;
    }

    /**
     * Current chapter index. When audioManager is set, this assumes the service has a playback
     * entry.
     */
    public int getRechargeNotice() {
        int cindex = -1;
        if (audioManager != null) {
            cindex = audioManager.getPlaybackState().getChapterIndex();
        } else {
            cindex = mediaInfoLoader.getReadRecord().getChapterIndex();
        }
        return cindex;
    }

    @Override
    public int resumePendingPayment() {
        int count = 0;
        try {
            count = mediaInfoLoader.getChapterList().size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Shows a centered long toast with the icon above text that reflects the stored auto-pay flag.
     */
    private void showAutoPayToast() {
        boolean autoPay = PathUtil.isAutoPay(bookId);
        View view = LayoutInflater.from(this).inflate(R.layout.toast_book_reading, null);
        TextView tv = view.findViewById(R.id.toast_book_reading_tv);
        Drawable d = getResources().getDrawable(R.drawable.ic_audio_play_auto_pay_gou);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        tv.setCompoundDrawablePadding(ScreenUtil.dip2px(AudioPlayActivity.this, 12.0F));
        tv.setCompoundDrawables(null, d, null, null);
        tv.setText(autoPay ? "已开启自动购买" : "已关闭自动购买");
        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        toast.show();
    }

    /**
     * Stays unknow until the shelf check finishes. Books that are not online keep unknow, so back
     * never prompts for them.
     */
    private volatile BookDBStatus bookDbStatus = BookDBStatus.unknow;

    /**
     * For online books it checks availability and caches chapters in a task. The status is set
     * once in the background step and again from the result in onSuccess.
     */
    private void loadBookDbStatus(Book book) {
        if (book.getBookType() != Book.BookType.ONLINE) {
            bookDbStatus = BookDBStatus.unknow;
        } else {
            new BookChapterCacheTask(AudioPlayActivity.this, book) {
                @Override
                protected void onSuccess(Object o) throws Exception {
                    handleCheckResult((Boolean) o);
                }

                @Override
                public Object run() throws Exception {
                    return cacheChapters();
                }

                @Override
                public Boolean cacheChapters() throws Exception {
                    // The status is set as soon as the check returns, before caching. onSuccess
                    // then overwrites it with the result of the base cacheChapters().
                    boolean flag = checkBookAvailable();
                    bookDbStatus = flag ? BookDBStatus.exists : BookDBStatus.unexists;
                    return super.cacheChapters();
                }

                protected void handleCheckResult(Boolean o) throws Exception {
                    super.onSuccess(o);
                    bookDbStatus = o.booleanValue() ? BookDBStatus.exists : BookDBStatus.unexists;
                }
            }.execute();
        }
    }

    /**
     * Start lifecycle of the audio service as this screen sees it.
     */
    enum SERVICE_STATE {
        IDLE, Starting, Started, Stopped
    }

    /**
     * Incremented on each service start; only the first start on mobile data shows the data-usage
     * prompt.
     */
    final AtomicInteger startCount = new AtomicInteger(0);

    /**
     * Every stat carries this page, the parent page, the book-id params and the action name.
     * Action params are serialized to JSON only when present.
     */
    private StatRecord buildStatRecord(StatActionType actionType, Object actionParams, String target) {
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage(StatPageType.ting_shu_bo_fang.name());
        statRecord.setParentPage(getParentPage());
        statRecord.setPageParams(buildPageParams());
        statRecord.setAction(actionType.name());
        if (actionParams != null) statRecord.setActionParams(GsonUtil.getGson().toJson(actionParams));
        statRecord.setTarget(target);
        return statRecord;
    }

    /**
     * Produces JSON holding a single book_id entry, or null when the book is not yet known.
     */
    private String buildPageParams() {
        String bid = null;
        if (book != null) {
            Map<String, Object> pageParams = new HashMap<>();
            pageParams.put("book_id", book.getBookID());
            bid = GsonUtil.getGson().toJson(pageParams);
        }
        return bid;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBackAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * For an online book that is not on the shelf, having bought any chapter adds it to the shelf
     * silently before exiting; otherwise a dialog offers to add it. Unknown or existing status
     * simply finishes the screen.
     */
    private void handleBackAction() {
        if (book != null && bookDbStatus == BookDBStatus.unexists) {
            if (mediaInfoLoader != null && mediaInfoLoader.getBoughtCount() > 0) {
                addToShelfAndExit(true);
            } else {
                SupperActivity.showChoiceDialog(AudioPlayActivity.this, "提示", "喜欢本书就放入书架吧！", null, new ProxyOnClickListener.DialogCallBack() {
                    @Override
                    public void onOK(Bundle bundle) {
                        StatRecord statRecord = buildStatRecord(StatActionType.click, null, "加入书架_button");
                        try {
                            statRecord.addParamForAction("chapter_id", audioManager.getPlaybackState().getChapterInfo().getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SFHelper.addToDB(statRecord);
                        addToShelfAndExit(true);
                    }

                    @Override
                    public void onCancel(Bundle bundle) {
                        exitWithoutAddingToShelf();
                    }

                });
                // The view stat is logged when the dialog opens. The chapter id lookup sits in try
                // because the player or its state may be missing.
                StatRecord statRecord = buildStatRecord(StatActionType.view, null, "加入书架_button");
                try {
                    statRecord.addParamForAction("chapter_id", audioManager.getPlaybackState().getChapterInfo().getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SFHelper.addToDB(statRecord);
            }
        } else {
            finish();
        }
    }


    @Override
    protected void onBatchLoaded(Book book, List<OnLineChapterInfo> list) {
        super.onBatchLoaded(book, list);
        if (book == null || list == null || list.size() == 0) return;
        for (int i = 0; i < list.size(); i++) {
            OnLineChapterInfo info = list.get(i);
            mediaInfoLoader.markBought(info.getId());
        }
        refreshUserInfo(getCurrentUserId());
    }

    /**
     * Returns null when no user is logged in.
     */
    private String getCurrentUserId() {
        User user = AppPreferences.getUser();
        return user == null ? null : user.getUserID();
    }

    /**
     * Syncs coins before showing the buy popup so the balance shown is current. The popup opens in
     * onFinally, so it appears even if the sync fails. With no user, no popup opens.
     */
    private void showBuyPopupAfterCheck(final OnLineChapterInfo chapter, final int errCode) {
        User user = AppPreferences.getUser();
        if (user != null) {
            String userId = user.getUserID();
            new UserCoinSyncTask(this, userId) {
                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    showProgressDialog("");
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    closeProgressDialog();
                    showSingleBuyPopup(chapter, errCode);
                }
            }.setNotify(false).execute();
        }
    }

    /**
     * Scales the discount by ten. For 0.85 that gives 8.5, which rounds to 9; the two differ, so
     * the text is "8.5折". For 0.8 it gives 8, which is whole, so "8折", with a VIP suffix when the
     * user has VIP free time. A discount of 0 or less gives an empty string.
     */
    private String formatDiscount(TempPayInfo tempPayInfo) {
        float tf = tempPayInfo.getDiscount();
        String disStr = "";
        tf *= 10F;
        if (tf > 0) {
            int zh = (int) (0.5f + tf);
            disStr = (tf == zh) ? "" + zh : "" + tf;
            VipInfo vipInfo = AppPreferences.getVipInfo();
            boolean vflag = vipInfo != null && vipInfo.getVipFreeTime() > 0;
            disStr += "折";
            if (tf == 8 && vflag) {
                disStr += "(VIP专享)";
            }
        }
        return disStr;
    }

    /**
     * Refreshes stale book data before finishing the start sequence. Both paths in the code end in
     * finishStart(). When both update checks are true, the book refresh runs first and then
     * the chapter refresh.
     */
    private void loadChapterState() {
        // Without a book the start stops and the player is never bound.
        if (book == null) return;
        boolean f0 = BookShelfFragment.hasUpdate(book);
        boolean f1 = BookShelfFragment.hasUpdateByDate(book);
        if (!f0 && !f1) {
            finishStart();
        } else {
            if (f0 && f1) {
                new SingleBookTask(this, book.getBookID()) {
                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        // The update time is read after the book refresh, so the chapter load
                        // starts from the refreshed value.
                        long time = BookShelfFragment.getChapterUpdateTime(AudioPlayActivity.this.book.getBookID());
                        refreshChaptersSince(time);
                    }
                }.execute();
            } else {
                if (f0) {
                    refreshChaptersSince(BookShelfFragment.getChapterUpdateTime(book.getBookID()));
                }
                if (f1) {
                    new SingleBookTask(this, book.getBookID()) {
                        @Override
                        protected void onFinally() throws RuntimeException {
                            super.onFinally();
                            finishStart();
                            BookShelfFragment.sendReloadEvent();
                        }
                    }.execute();
                }
            }
        }
    }


    /**
     * Loads chapters updated since the given time. finishStart() and the shelf reload run in
     * onFinally, so the start completes even if the load fails.
     */
    private void refreshChaptersSince(long time) {
        new ChapterListLoadTask(this, book, time) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleChapters((List<OnLineChapterInfo>) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
            }

            protected void handleChapters(List<OnLineChapterInfo> o) throws Exception {
                super.onSuccess(o);
                LogUtil.e(tag, "章节更新成功！");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                finishStart();
                BookShelfFragment.sendReloadEvent();
            }
        }.execute();
    }

    /**
     * Holds the activity weakly so the service's player cannot keep a finished screen reachable.
     * Each callback checks liveness before touching views.
     */
    private static class PlayerEventListener extends Player.DefaultEventListener {

        private final WeakReference<AudioPlayActivity> activityRef;

        public PlayerEventListener(AudioPlayActivity activity) {
            activityRef = new WeakReference<AudioPlayActivity>(activity);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
            super.onTimelineChanged(timeline, manifest);
            AudioPlayActivity activity = activityRef.get();
            if (isActivityAlive(activity)) {
                activity.bindTitleValue("onTimelineChanged()");
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            super.onPositionDiscontinuity(reason);
            AudioPlayActivity activity = activityRef.get();
            // Only a move into a new period refreshes the title; other position jumps are ignored.
            if (isActivityAlive(activity) && reason == Player.DISCONTINUITY_REASON_PERIOD_TRANSITION) {
                activity.bindTitleValue("onPositionDiscontinuity()");
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            super.onTracksChanged(trackGroups, trackSelections);
            AudioPlayActivity activity = activityRef.get();
            if (isActivityAlive(activity)) {
                activity.bindTitleValue("onTracksChanged()");
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            super.onLoadingChanged(isLoading);
            // The title refreshes only when loading stops.
            if (!isLoading) {
                AudioPlayActivity activity = activityRef.get();
                if (isActivityAlive(activity)) {
                    activity.bindTitleValue("onLoadingChanged()");
                }
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            super.onPlayerStateChanged(playWhenReady, playbackState);
            AudioPlayActivity activity = activityRef.get();
            if (isActivityAlive(activity)) {
                try {
                    if (playbackState == Player.STATE_READY) {
                        // Ready hides the spinner that chapter switches and restarts show.
                        activity.playbackControlView.hideLoadingPro("onPlayerStateChanged()");
                    } else if (playbackState == Player.STATE_ENDED) {
                        // When playback ends, pause() is called. This listener does not otherwise
                        // handle the end state.
                        activity.audioManager.pause();
                    }
                    activity.bindTitleValue("onPlayerStateChanged()");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            AudioPlayActivity activity = activityRef.get();
            // The toast is shown before the liveness check.
            ToastUtil.show(activityRef.get(), "播放出错！请检查网络");
            if (isActivityAlive(activity)) {
                // The next initAudioManager() call is forced to rebind the player.
                activity.setReloadPending(true);
                activity.playbackControlView.hideLoadingPro("onPlayerError()");
            }
        }
    }

    /**
     * Reads chapter_index from the intent when built. A value of 0 or more becomes the read
     * record's index, which initAudioManager() compares with the service's current loader.
     */
    public static class MediaInfoLoaderImpl extends com.pelverix.audio.MediaInfoLoaderImpl {
        private final String loaderTag = "MediaInfoLoaderImpl";
        private volatile WeakReference<AudioPlayActivity> activityRef;

        public MediaInfoLoaderImpl(Book book, AudioPlayActivity activity) {
            super(book);
            this.activityRef = new WeakReference<>(activity);
            if (book != null) {
                int chapterIndex = activity.getIntent().getIntExtra("chapter_index", -1);
                if (chapterIndex >= 0) this.getReadRecord().setChapterIndex(chapterIndex);
            }
        }

        @Override
        public void onChapterLoaded(OnLineChapterInfo chapterInfo) {
        }

        /**
         * The extras carry the chapter index and the chapter as JSON. Only an exception whose
         * class is exactly NotCanAutoDownloadException (not a subclass) leads to the buy flow: on
         * the UI thread the chapter is marked pending, the spinner hidden, and coins synced before
         * the popup opens. Other errors show a detailed toast in debug builds and a generic one
         * otherwise.
         */
        @Override
        public void onLoadError(final Exception e, Bundle extras) {
            try {
                final int index = extras.getInt("chapter_index");
                String json = extras.getString("chapter_info");
                final OnLineChapterInfo chapterInfo = GsonUtil.getGson().fromJson(json, OnLineChapterInfo.class);
                final AudioPlayActivity activity = activityRef.get();
                if (activity == null || activity.isSelfDestoryed()) return;
                boolean ce = e.getClass().getName().equals(NotCanAutoDownloadException.class.getName());
                if (ce) {
                    UITask task = new UITask(activity, e) {
                        @Override
                        public void run() {
                            NotCanAutoDownloadException exception = (NotCanAutoDownloadException) getData();
                            AudioPlayActivity activity = activityRef.get();
                            if (isActivityAlive(activity)) {
                                activity.pendingChapter = chapterInfo;
                                activity.pendingChapterIndex = index;
                                activity.playbackControlView.hideLoadingPro("onException()");
                                activityRef.get().showBuyPopupAfterCheck(chapterInfo, exception.getErrCode());
                            }
                        }
                    };
                    activity.postRunOnUi(task);
                } else {
                    if (AppContast.isDebugModel()) {
                        ToastUtil.show(SupperApplication.getAppContext(), ExceptionUtil.getErrorMessage(e));
                    } else {
                        ToastUtil.show(SupperApplication.getAppContext(), "章节内容加载出错！");
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Runs even when parsing the extras failed or the activity is gone, so every load
            // error is logged.
            LogUtil.e("MediaInfoLoaderImpl", "err:", e);
        }

        @Override
        public void onLoaderChanged(MediaInfoLoader oldLoader) {
            if (oldLoader != null && oldLoader instanceof MediaInfoLoaderImpl) {
                MediaInfoLoaderImpl mediaInfoLoader = (MediaInfoLoaderImpl) oldLoader;
                this.activityRef = new WeakReference<>(mediaInfoLoader.activityRef.get());
            }
        }
    }
}
