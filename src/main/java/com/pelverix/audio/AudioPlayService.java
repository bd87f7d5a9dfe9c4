/*
 * Plays a book's chapters as audio in an Android service built around one ExoPlayer and a
 * concatenating playlist that grows one chapter at a time. A MediaInfoLoader supplies the book,
 * the chapter list and the read record. LoaderTask fetches a chapter off the main thread and hands
 * it to addChapterMediaSource, which adds an ExtractorMediaSource to the playlist and records a
 * ChapterEntry under the chapter id. Player callbacks save the read record, queue the next chapter
 * when one ends, and are forwarded to registered listeners. ProgressHandler polls to preload the
 * following chapter, SleepTimerHandler counts down to a pause, and notification buttons come back
 * through onStartCommand. Chapter paths read bookSource, so setLoader must run before them.
 */
package com.pelverix.audio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.BaseService;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.event.ServiceStateEvent;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.task.AsyncTask;
import com.core.sdk.task.TaskService;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.DynamicConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The running service is published through the static instance field in onCreate and cleared in
 * onDestroy, so getInstance returns null outside that span.
 */
public class AudioPlayService extends BaseService implements Player.EventListener, AudioPlayer {

    /**
     * Used for startForeground and for every later notify call, so each update replaces the
     * foreground notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1;

    private static final String TAG="AudioPlayService";

    /**
     * Notification buttons start this service with one of these codes under ACTION_KEY.
     * onStartCommand reads the default 0 when the extra is absent and treats that as a plain
     * start.
     */
    private static final String ACTION_KEY = "action";
    private static final int ACTION_CLOSE = 7;
    private static final int ACTION_PLAY = 8;
    private static final int ACTION_PAUSE = 9;

    /**
     * Besides getInstance, LoaderTask.onSuccess and onPlayerError read this field directly.
     */
    private static volatile AudioPlayer instance;

    /**
     * Set in onCreate and onStartCommand, and cleared in onDestroy after super.onDestroy.
     * LoaderTask.onSuccess checks it before touching the playlist.
     */
    private static volatile AtomicBoolean running=new AtomicBoolean(false);

    public static AudioPlayer getInstance() {
        return instance;
    }

    /**
     * Registered for media buttons in onCreate and unregistered in onDestroy with the same
     * ComponentName.
     */
    AudioManager audioManager;
    ComponentName mediaButtonReceiver;

    /**
     * Both are assigned in showNotification. The update methods rely on them once
     * notificationViews is non-null, because all three are set together.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Set in onCreate to 5000 and 15000 ms. rewind and fastForward do nothing while the matching
     * value is 0 or less.
     */
    private volatile int rewindMs;
    private volatile int forwardMs;
    private volatile SimpleExoPlayer player;
    private volatile DataSource.Factory dataSourceFactory;
    private volatile ExtractorsFactory extractorsFactory;
    /**
     * Player window i corresponds to mediaSource.getMediaSource(i). startMediaInfoLoader creates
     * it lazily, and a PAGE_ORI.custom load replaces it with an empty one.
     */
    private volatile DynamicConcatenatingMediaSource mediaSource;
    private volatile MessageLogHandler mediaSourceEventHandler;
    private volatile MediaSourceEventListener mediaSourceEventListener;
    /**
     * Many paths call this without a null check: chapter navigation, updateNotificationText and
     * ProgressHandler.
     */
    private volatile MediaInfoLoader bookSource; // 在线小说原载
    private volatile String location = Location.any.getUri();
    /**
     * isChapterLoaded answers from this map alone, so it must stay in step with mediaSource.
     * resetPlaylist clears it together with the playlist.
     */
    private final LinkedHashMap<String, ChapterEntry> chapterEntries = new LinkedHashMap<>();
    /**
     * Player callbacks walk this list by index and call each listener in order of registration.
     */
    private final List<Player.EventListener> listeners = new ArrayList<>();
    /**
     * Receives message code 2 from scheduleProgress.
     */
    private volatile ProgressHandler progressHandler = null;
    private final int maxRetries = 2;
    /**
     * The delay ProgressHandler waits when there is no next chapter or the next chapter is already
     * in the playlist.
     */
    private final long chapterPollDelayMs = 20000L;
    /**
     * Runs ChapterLoadRunnable downloads. The constructor sets its size.
     */
    final ExecutorService executor;
    /**
     * The short poll delay, used after tracks change, after the first prepare and after each
     * preload attempt.
     */
    private final long progressIntervalMs = 2000L;

    WeakReference<AudioPlayer.UrlCallback> sleepTimerListener = null;
    /**
     * True only while the state is READY and playWhenReady is set. onPlayerStateChanged updates
     * it, and isPlaying reports it.
     */
    private final AtomicBoolean playing = new AtomicBoolean(false);
    /**
     * Together with lastStateChangeTime, this drops a repeated STATE_ENDED that arrives within 10
     * seconds of the previous one.
     */
    private int lastPlaybackState = -1;
    private long lastStateChangeTime = 0;

    /**
     * Static map from chapter id to the time of its last download submission, as a decimal
     * millisecond string. loadChapterAsync skips ids submitted within 30 seconds, and
     * ChapterLoadRunnable removes the entry when it finishes.
     */
    private static final ConcurrentMap<String, String> chapterLoadTimes = new ConcurrentHashMap<>();
    /**
     * Makes the check-then-put in loadChapterAsync atomic with the completion block in
     * ChapterLoadRunnable.
     */
    static final Object lock = new Object();



    /**
     * Tells addChapterMediaSource where to place a chapter. custom resets the playlist, pre
     * inserts near the front of the current window, and next and next_add append. next_add is a
     * background preload, so it leaves the read record and the playing position alone.
     */
    enum PAGE_ORI {
        next, /*下一章节*/
        pre, /*上一章节*/
        custom, /*自由(未完全定制化)*/

        next_add
    }

    /**
     * The pool size is TaskService.getCorePoolSize() plus 1. initialPriority is a final constant,
     * so it already holds 1 here although it is declared further down.
     */
    public AudioPlayService() {
        executor = Executors.newFixedThreadPool(TaskService.getCorePoolSize() + initialPriority);
    }

    /**
     * 开启朗读服务
     *
     * @param context
     * @param from_clz 开启来自哪儿
     */
    public static void start(Context context, Class<?> from_clz) {
        // onStartCommand stores this class name as location and sends a create ServiceStateEvent
        // for it.
        Intent intent = new Intent(context, AudioPlayService.class);
        intent.putExtra("from_location", from_clz.getName());
        context.startService(intent);
    }

    /**
     * 停止朗读服务
     *
     * @param context
     */
    public static void stop(Context context) {
        // Only acts while onCreate has run and onDestroy has not, which is when instance is set.
        if (instance != null) {
            Intent intent = new Intent(context, AudioPlayService.class);
            context.stopService(intent);
        }

    }

    /**
     * Calls can leave several pending messages. ProgressHandler removes the other pending messages
     * of its code when one is handled, so they collapse into a single poll chain.
     */
    private void scheduleProgress(long intervalMs) {
        progressHandler.sendEmptyMessageDelayed(2, intervalMs);
    }

    public static boolean isRunning() {
        return running.get();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaButtonReceiver = new ComponentName(getPackageName(), AudioButtonReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

        rewindMs = 5 * 1000;
        forwardMs = 15 * 1000;

        // An adaptive track selector driven by a bandwidth meter decides which tracks the player
        // uses.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

        // 播放监听
        player.addListener(this);

        final String app_type_version_name = getUserCacheKey();

        // The second argument is the user agent for HTTP requests, here the app type and version
        // code joined with an underscore.
        dataSourceFactory = new DefaultDataSourceFactory(this, app_type_version_name);
        extractorsFactory = new DefaultExtractorsFactory();
        // Every ExtractorMediaSource built in addChapterMediaSource gets this handler and this
        // listener. Both only log.
        mediaSourceEventHandler = new MessageLogHandler(this);
        progressHandler = new ProgressHandler(this);
        mediaSourceEventListener = new MediaSourceEventListener(this);
        running.set(true);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        running.set(true);
        if (intent != null) {
            // A nonzero action comes from a notification button. Otherwise the intent came from
            // start(), and a non-empty from_location becomes location. A null intent skips both
            // branches, but running is still set.
            int action = intent.getIntExtra(ACTION_KEY, 0);
            if (action != 0) {
                handleAction(action);
            } else {
                // 首次启动
                String from_location = intent.getStringExtra("from_location");
                if (StringUtil.isNotEmpty(from_location)) {
                    location = from_location;
                    sendEvent(new ServiceStateEvent(getLocation(), Location.valueOf(from_location), ServiceStateEvent.State.create));
                }
            }

        }
        return result;
    }

    @Override
    protected void doExecuteEvent(BaseEvent event) {
        super.doExecuteEvent(event);
        // eventPausePlayback is the same event notifyReadingActivity sends. Receiving it posts a call that
        // turns playback off.
        if (event.getWhat() == SettingService.eventPausePlayback) {
            // pause() is posted to AsyncTask's task handler rather than called inside the event
            // callback.
            AsyncTask.getTaskHandler().post(new Runnable() {
                @Override
                public void run() {
                    pause();
                }
            });
        }
    }

    @Override
    protected void doCreate() {

    }

    @Override
    protected void doDestroy() {

    }

    @Override
    public void onDestroy() {
        // The notification is removed before the player is released, and release runs last.
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }

        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);

        // Clearing instance, and clearing running below, makes a LoaderTask that finishes later
        // skip adding to the playlist.
        instance = null;

        sendEvent(new ServiceStateEvent(getLocation(), Location.valueOf(location), ServiceStateEvent.State.destroy));

        chapterEntries.clear();
        listeners.clear();

        super.onDestroy();
        running.set(false);
        release();

        releaseCoverBitmap();
    }

    @Override
    public void startSleepTimer(int minutes, UrlCallback callback) {
        sleepTimerMinutes = minutes; // 分
        sleepEndTime.set(System.currentTimeMillis() + minutes * 60 * 1000);
        sleepTimerActive = true;
        if (sleepTimerHandler == null) {
            sleepTimerHandler = new SleepTimerHandler(callback, this);
        }
        scheduleSleepTimerUpdate();
    }

    private AtomicLong sleepEndTime = new AtomicLong(0);

    private SleepTimerHandler sleepTimerHandler = null;

    /**
     * Holds the service and the callback through weak references, so queued tick messages do not
     * keep either one reachable.
     */
    private static class SleepTimerHandler extends Handler {

        WeakReference<AudioPlayer.UrlCallback> listenerRef;
        WeakReference<AudioPlayService> serviceRef;

        private SleepTimerHandler(UrlCallback listener, AudioPlayService service) {
            this.listenerRef = new WeakReference<>(listener);
            this.serviceRef = new WeakReference<>(service);
        }

        private void setListener(AudioPlayer.UrlCallback listener) {
            this.listenerRef = new WeakReference<>(listener);
        }

        /**
         * Runs once per message 1 on the main thread. Each pass queues the next message with no
         * delay, so the countdown reports continuously until cancelSleepTimer removes the message.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops any duplicate pending tick, so overlapping scheduleSleepTimerUpdate calls do
            // not multiply the ticks.
            removeMessages(msg.what);


            AudioPlayService service = serviceRef.get();
            if (service != null) {
                AudioPlayer.UrlCallback listener = listenerRef.get();
                // Integer division truncates: 125,400 ms left gives 125 s, and the tick shows
                // "02:05". Minutes are not capped, so 6000 s prints as "100:00".
                long second = (service.sleepEndTime.get() - System.currentTimeMillis()) / 1000L;
                if (second <= 0) {
                    // Cancelling first sets sleepTimerActive to false, so nothing reschedules the
                    // tick. The player is then paused and the callback gets one final message.
                    service.cancelSleepTimer();
                    service.pause();
                    if (listener != null) {
                        listener.onSleepTimerTick("定时关闭");
                    }
                } else {
                    long minutes = second / 60L;
                    long seconds = second % 60L;
                    String minutes_str = minutes < 10L ? "0" + minutes : "" + minutes;
                    String seconds_str = seconds < 10L ? "0" + seconds : "" + seconds;
                    service.scheduleSleepTimerUpdate();
                    if (listener != null) {
                        listener.onSleepTimerTick(minutes_str + ":" + seconds_str);
                    }
                }
            }

        }
    }

    private final int initialPriority = 1;

    @Override
    public void cancelSleepTimer() {
        sleepTimerActive = false;
        sleepTimerMinutes = 0;
        if (sleepTimerHandler != null) {
            sleepTimerHandler.removeMessages(1);
        }
    }

    @Override
    public int getSleepTimerMinutes() {
        return sleepTimerMinutes;
    }

    /**
     * 判断章节是否已经加载
     *
     * @param id
     * @return
     */
    private boolean isChapterLoaded(String id) {
        // An empty id never counts as loaded, and putChapter never stores one, so a chapter with
        // an empty id is loaded again on every request.
        if (StringUtil.isEmpty(id)) return false;
        return chapterEntries.containsKey(id);
    }

    private void putChapter(String id, ChapterEntry chapter) {
        if (!StringUtil.isEmpty(id)) {
            this.chapterEntries.put(id, chapter);
        }
    }


    private ChapterEntry getChapter(String id) {
        if (StringUtil.isEmpty(id)) return null;
        return chapterEntries.get(id);
    }

    private void clearChapters() {
        this.chapterEntries.clear();
    }

    // 加载解析
    private void addChapterMediaSource(final MediaItemInfo tmsi_, final int chapterIndex_, final OnLineChapterInfo onLineChapterInfo_, final PAGE_ORI ori_, final int positionMs) {
        // A null media info is ignored, and nothing is added to the playlist.
        if (tmsi_ == null) return;
        final Uri uri = tmsi_.getUri();

        ExtractorMediaSource chapterMediaSource = new ExtractorMediaSource(uri, dataSourceFactory,
                extractorsFactory, mediaSourceEventHandler, mediaSourceEventListener);
        // The chapter index and id set here are what the playlist scans in this method and in
        // setChapter compare against.
        chapterMediaSource.setChapterIndex(chapterIndex_, onLineChapterInfo_.getId());


        String chapter_id = onLineChapterInfo_.getId();

        // Already loaded: playback resumes. For any direction except next_add, the player seeks to
        // the start of the window whose chapter index matches. A next_add preload just returns so
        // it does not move the playing position.
        if (isChapterLoaded(chapter_id)) {
            player.setPlayWhenReady(true);
            if (ori_ != PAGE_ORI.next_add) {
                int index = -1;
                for (int i = 0; i < mediaSource.getSize(); i++) {
                    ExtractorMediaSource r = (ExtractorMediaSource) mediaSource.getMediaSource(i);
                    if (r.getChapterIndex() == chapterIndex_) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    seekToWindow(index, 0);
                }
            }

            return;
        }

        // set when the playlist was empty, so the player has to be prepared once the source is added
        final AtomicBoolean use_seek = new AtomicBoolean(false);

        // custom drops every entry and starts a new, empty playlist. use_seek is then set below,
        // so the player is prepared again with the new playlist.
        if (ori_ == PAGE_ORI.custom) {
            resetPlaylist();
            mediaSource = new DynamicConcatenatingMediaSource();
        }

        // The read record follows the chapter the user navigated to. positionMs is stored as the
        // showable index.
        if (ori_ != PAGE_ORI.next_add) {
            this.bookSource.getReadRecord().setChapterIndex(chapterIndex_);
            this.bookSource.getReadRecord().setShowableIndex(positionMs);
        }


        if (mediaSource.getSize() == 0) use_seek.set(true);
        int chapterCount = this.bookSource.getChapterList().size();
        putChapter(chapter_id, new ChapterEntry(chapterIndex_, tmsi_, onLineChapterInfo_, this.bookSource.getBook().getBookID(), chapterCount));
        LogUtil.e(TAG, "addMediaSource(),id=" + onLineChapterInfo_.getId() + ",chapterIndex=" + chapterIndex_);
        // With pre and current window 3, the source goes in at index 2. At window 0 it goes in at
        // 0. Every other direction appends at getSize().
        int insertIndex = mediaSource.getSize();
        if (ori_ == PAGE_ORI.pre) insertIndex = Math.max(player.getCurrentWindowIndex() - 1, 0);
        // The runnable runs once the source is in the playlist. For pre and next, the getter's
        // return value is ignored. It is called because, now that the neighbouring chapter is
        // loaded, it seeks to that window and plays.
        mediaSource.addMediaSource(insertIndex, chapterMediaSource, new Runnable() {
            @Override
            public void run() {
                if (use_seek.get()) {
                    player.prepare(AudioPlayService.this.mediaSource);
                    player.setPlayWhenReady(true);
                    int i = player.getCurrentWindowIndex();
                    if (i != C.INDEX_UNSET) {
                        seekToPosition(positionMs);
                    }
                    scheduleProgress(progressIntervalMs);
                } else if (ori_ == PAGE_ORI.pre) {
                    getPreviousChapterIndex();
                } else if (ori_ == PAGE_ORI.next) {
                    getNextChapterIndex();
                }
                notifyReadingActivity();
            }
        });
    }


    private void notifyReadingActivity() {
        sendEvent(new BaseEvent(findLocation(BookReadingActivityNew.class), SettingService.eventPausePlayback));
    }


    @SuppressWarnings("unchecked")
    private void startMediaInfoLoader(PAGE_ORI ori_, int chapterIndex_, int positionMs) {
        LogUtil.e(TAG, "startMediaInfoLoader(),oir=" + ori_.name() + ",chapterIndex=" + chapterIndex_);
        if (mediaSource == null) mediaSource = new DynamicConcatenatingMediaSource();
        new LoaderTask(this.bookSource, this, ori_, chapterIndex_, positionMs).execute();
    }


    @Override
    public void addListener(Player.EventListener eventListener) {
        if (!listeners.contains(eventListener)) {
            listeners.add(eventListener);
        }
    }

    @Override
    public void removeListener(Player.EventListener eventListener) {
        if (listeners.contains(eventListener)) {
            listeners.remove(eventListener);
        }
    }

    @Override
    public boolean setLoader(MediaInfoLoader loader) {
        boolean result = false;
        if (loader != null) {

            if (this.bookSource != null) {
                Book sourb = this.bookSource.getBook();
                Book target = loader.getBook();
                this.bookSource.onLoaderChanged(loader);
                if (sourb.getBookID().equals(target.getBookID())) {
                    return result;
                }
            }

            this.bookSource = loader;
            // The new loader's read record supplies the chapter and the position in ms to resume
            // at.
            int chapterIndex_ = loader.getReadRecord().getChapterIndex();
            int positionMs = loader.getReadRecord().getShowableIndex();
            startMediaInfoLoader(PAGE_ORI.custom, chapterIndex_, positionMs);
            result = true;
        }
        return result;
    }

    private void resetPlaylist() {
        // The chapter map is cleared along with the playlist, so isChapterLoaded stops reporting
        // chapters from the old playlist.
        clearChapters();
        if (mediaSource != null && mediaSource.getSize() > 0) {
            mediaSource.releaseSource();
            for (int i = 0; i < mediaSource.getSize(); i++) {
                mediaSource.removeMediaSource(i);
            }
        }
    }

    @Override
    public void setSleepTimerListener(UrlCallback callback) {
        this.sleepTimerListener = new WeakReference<>(callback);
        if (sleepTimerHandler != null) {
            sleepTimerHandler.setListener(callback);
        }
    }


    @Override
    public MediaInfoLoader getLoader() {
        return this.bookSource;
    }

    @Override
    public void setChapter(int chapterIndex, OnLineChapterInfo onLineChapterInfo) {
        if (isChapterLoaded(onLineChapterInfo.getId())) {
            int index = 0;
            for (int i = 0; i < mediaSource.getSize(); i++) {
                ExtractorMediaSource r = (ExtractorMediaSource) mediaSource.getMediaSource(i);
                if (r.getChapterId().equalsIgnoreCase(onLineChapterInfo.getId())) {
                    index = i;
                    break;
                }
            }
            player.seekTo(index, 0);
        } else {
            ChapterEntry msi = getPlaybackState();

            PAGE_ORI ori = PAGE_ORI.custom;
            int defNext = chapterIndex;
            if (msi != null) {
                int next = msi.getChapterIndex() + 1;
                int pre = msi.getChapterIndex() - 1;
                if (next < msi.getChapterCount() && getChapterInfo(next).getId().equalsIgnoreCase(onLineChapterInfo.getId())) {
                    ori = PAGE_ORI.next;
                    defNext = next;
                } else if (pre >= 0 && getChapterInfo(pre).getId().equalsIgnoreCase(onLineChapterInfo.getId())) {
                    ori = PAGE_ORI.pre;
                    defNext = pre;
                }
            }

            startMediaInfoLoader(ori, defNext, 0);
        }
    }

    /**
     * No bounds check: callers test the index against the chapter count first.
     */
    private OnLineChapterInfo getChapterInfo(int pos) {
        return this.bookSource.getChapterList().get(pos);
    }

    @Override
    public void next() {
        int nextChapterIndex = getNextChapterIndex();
        if (nextChapterIndex >= 0) {
            startMediaInfoLoader(PAGE_ORI.next, nextChapterIndex, 0);
        }
    }

    /**
     * Playing chapter 7 of 10 gives r = 8: the player seeks there if it is loaded, otherwise 8 is
     * returned for loading. For chapter 9 of 10, r = 10 is not below the count, so -1 is returned.
     */
    private int getNextChapterIndex() {
        // The timeline can be empty during loading or if the player is stopped. The timeline is never
        // empty in other playback states.
        if (player.getCurrentTimeline().isEmpty()) {
            return -1;
        } else {
            ChapterEntry m = getPlaybackState();
            if (m == null) return -1;
            int r = m.getChapterIndex() + 1;
            if (r >= m.getChapterCount()) {
                return -1;
            } else {
                OnLineChapterInfo mw = bookSource.getChapterList().get(r);
                if (isChapterLoaded(mw.getId())) {
                    play();
                    int nextWindowIndex = player.getNextWindowIndex();
                    if (nextWindowIndex != C.INDEX_UNSET) {
                        // C.TIME_UNSET tells seekTo to use the window's default start position.
                        seekToWindow(nextWindowIndex, C.TIME_UNSET);
                    }
                    return -1;
                } else {
                    return r;
                }
            }
        }
    }

    private int getPreviousChapterIndex() {
        // An empty timeline makes getPlaybackState return null, so no separate timeline check is
        // needed. At chapter 0, r is -1 and nothing is loaded.
        ChapterEntry m = getPlaybackState();
        if (m == null) {
            return -1;
        } else {
            int r = m.getChapterIndex() - 1;
            if (r < 0) {
                return -1;
            } else {
                OnLineChapterInfo mw = bookSource.getChapterList().get(r);
                if (isChapterLoaded(mw.getId())) {
                    int previousWindowIndex = player.getPreviousWindowIndex();
                    if (previousWindowIndex != C.INDEX_UNSET) {
                        seekToWindow(previousWindowIndex, C.TIME_UNSET);
                        // Unlike the next path, play is called only when a previous window exists.
                        play();
                    }
                    return -1;
                } else {
                    return r;
                }
            }
        }
    }


    @Override
    public void previous() {
        int preChapterIndex = getPreviousChapterIndex();
        if (preChapterIndex >= 0) {
            startMediaInfoLoader(PAGE_ORI.pre, preChapterIndex, 0);
        }
    }

    @Override
    public void fastForward() {
        if (forwardMs > 0) {
            // The target is clamped when the duration is known: position 100,000 + 15,000 with
            // duration 110,000 gives 110,000. If the duration is unknown, the target is 115,000
            // unclamped.
            long duration = player.getDuration();
            long positionMs = player.getCurrentPosition() + forwardMs;
            if (duration != C.TIME_UNSET) {
                positionMs = Math.min(positionMs, duration);
            }
            seekToPosition(positionMs);
        }
    }

    @Override
    public void rewind() {
        if (rewindMs > 0) {
            // Clamped at zero: position 3,000 minus 5,000 gives 0.
            seekToPosition(Math.max(player.getCurrentPosition() - rewindMs, 0));
        }
    }

    @Override
    public void play() {
        // Only sets the flag. The state callback then updates playing and the notification
        // buttons.
        player.setPlayWhenReady(true);
    }

    @Override
    public boolean isPlaying() {
        return playing.get();
    }

    @Override
    public void saveReadRecord() {
        // Does nothing when no current chapter can be resolved.
        ChapterEntry m = getPlaybackState();
        if (m != null) {
            saveReadRecord(m.getChapterIndex());
        }
    }

    private void saveReadRecord(int chapterIndex) {
        LogUtil.e(TAG, "saveReadRecord(),curChapterIndex=" + chapterIndex);
        this.bookSource.getReadRecord().setChapterIndex(chapterIndex);
        // Stores the position within the current window in ms, the same value setLoader reads back
        // as positionMs. The int cast holds up to about 596 hours.
        this.bookSource.getReadRecord().setShowableIndex((int) player.getCurrentPosition());
        this.bookSource.saveRecord();
    }


    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void release() {
        // Called from onDestroy. The player cannot play again after this.
        player.release();
    }

    @Override
    public ExoPlayer getPlayer() {
        return player;
    }

    @Override
    public ChapterEntry getPlaybackState() {
        if (player == null || mediaSource == null || player.getCurrentTimeline().isEmpty()) {
            return null;
        }
        int i = player.getCurrentWindowIndex();
        if (i >= mediaSource.getSize() || i == C.INDEX_UNSET) {
            return null;
        }
        ExtractorMediaSource currentSource = (ExtractorMediaSource) mediaSource.getMediaSource(i);
        return getChapter(currentSource.getChapterId());
    }

    private void seekToWindow(int windowIndex, long positionMs) {
        player.seekTo(windowIndex, positionMs);
    }

    private void seekToPosition(long positionMs) {
        // Stays in the current window and only changes the position inside it.
        seekToWindow(player.getCurrentWindowIndex(), positionMs);
    }


    private static boolean isWhitelistedUser() {
        User user = AppPreferences.getUser();
        if (user == null) return false;
        String uid = user.getUserID();
        uid = StringUtil.replaceTrim_R_N(uid);
        List<String> uids = new ArrayList<>();
        uids.add("tester01");
        uids.add("tester02");
        uids.add("tester03");
        uids.add("tester04");
        uids.add("tester05");
        return uids.contains(uid);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        LogUtil.e(TAG, "onTimelineChanged()");
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onTimelineChanged(timeline, manifest);
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        LogUtil.e(TAG, "onTracksChanged()");
        updateNotificationText();
        scheduleProgress(progressIntervalMs);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onTracksChanged(trackGroups, trackSelections);
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        LogUtil.e(TAG, "onLoadingChanged(),isLoading=" + isLoading);
        //当加载进暂停或者开始加载
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onLoadingChanged(isLoading);
        }
    }

    //  playWhenReady=true,playbackState=2   专辑初始化
    //  playWhenReady=true,playbackState=3   下载完毕，正常播放
    //  playWhenReady=true,playbackState=4   单首播放完成
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        LogUtil.e(TAG, "onPlayerStateChanged(),playWhenReady=" + playWhenReady + ",playbackState=" + playbackState);
        //当播放状态改变
        playing.set(playbackState == Player.STATE_READY && playWhenReady);
        // The first READY shows the notification. showNotification returns at once after that, so
        // later READY calls only switch the buttons.
        if (playbackState == Player.STATE_READY) {
            showNotification();
            updateNotificationControls(playWhenReady);
        }

        // Returns before saving the record or forwarding. Registered listeners therefore never get
        // BUFFERING or IDLE from here, nor any state while the playlist is empty.
        if (mediaSource == null || mediaSource.getSize() == 0) return;
        if (playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_IDLE) return;

        if (playbackState == Player.STATE_READY && playWhenReady) {
            notifyReadingActivity();
        }


        ChapterEntry msi = getPlaybackState();
        if (msi == null) {
            LogUtil.e(TAG, "onPlayerStateChanged(),playWhenReady=" + playWhenReady + ",playbackState=" + playbackState + ",msi==null");
            return;
        }

        // Runs on every READY and ENDED state with a known chapter, including play and pause
        // toggles.
        saveReadRecord(msi.getChapterIndex());

        if (playbackState == Player.STATE_ENDED) {

            long currentTime = System.currentTimeMillis();
            // 检查与上次状态变化的时间间隔是否发生变化
            if (playbackState == lastPlaybackState && currentTime - lastStateChangeTime < 10000) {
                return;
            }
            lastPlaybackState = playbackState;
            lastStateChangeTime = currentTime;

            int next_index = msi.getChapterIndex() + 1;
            // At the last chapter, index 9 of 10 gives 10, so nothing is loaded and listeners are
            // not notified of this ENDED.
            if (next_index >= msi.getChapterCount()) {
                return;
            }
            startMediaInfoLoader(PAGE_ORI.next, msi.getChapterIndex() + 1, 0);
        }
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        LogUtil.e(TAG, "onRepeatModeChanged(),repeatMode=" + repeatMode);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onRepeatModeChanged(repeatMode);
        }
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        LogUtil.e(TAG, "onShuffleModeEnabledChanged(),shuffleModeEnabled=" + shuffleModeEnabled);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onShuffleModeEnabledChanged(shuffleModeEnabled);
        }
    }

    // 出现异常需要停止服务
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        LogUtil.e(TAG, "onPlayerError(),error=" + ExceptionUtil.getErrorMessage(error));
        // Each step has its own try block, so a failing save or a failing listener does not
        // prevent stop(). If instance is already null, stop() does nothing.
        try {
            if (AudioPlayService.instance != null) {
                AudioPlayService.instance.pause();
                AudioPlayService.instance.saveReadRecord();
            }
        } catch (Exception r) {
            r.printStackTrace();
        }

        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onPlayerError(error);
            }
        } catch (Exception r) {
            r.printStackTrace();
        }

        stop(this);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        LogUtil.e(TAG, "onPositionDiscontinuity(),reason=" + reason);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPositionDiscontinuity(reason);
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        LogUtil.e(TAG, "onPlaybackParametersChanged()");
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPlaybackParametersChanged(playbackParameters);
        }
    }

    @Override
    public void onSeekProcessed() {
        LogUtil.e(TAG, "onSeekProcessed()");
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onSeekProcessed();
        }
    }


    /**
     * A snapshot made when the chapter was added to the playlist. chapterCount is the list size at
     * that moment, and it is what the end-of-book checks use. The private constructor means only
     * this service creates entries.
     */
    public static class ChapterEntry {
        private int chapterIndex;
        private MediaItemInfo mediaInfo;
        private OnLineChapterInfo chapterInfo;
        private String bookId;
        private int chapterCount;

        private ChapterEntry(int chapterIndex_, MediaItemInfo mediaInfo_, OnLineChapterInfo chapterInfo_, String bookId_, int chapterCount_) {
            this.chapterIndex = chapterIndex_;
            this.mediaInfo = mediaInfo_;
            this.chapterInfo = chapterInfo_;
            this.bookId = bookId_;
            this.chapterCount = chapterCount_;
        }

        public int getChapterIndex() {
            return chapterIndex;
        }

        public MediaItemInfo getMediaInfo() {
            return mediaInfo;
        }

        public String getBookId() {
            return bookId;
        }

        public int getChapterCount() {
            return chapterCount;
        }

        public OnLineChapterInfo getChapterInfo() {
            return chapterInfo;
        }
    }

    private boolean sleepTimerActive = false;
    private int sleepTimerMinutes = 0;

    /**
     * True from startForeground in showNotification until the close action or onDestroy stops the
     * foreground state.
     */
    private boolean foreground = false;

    /**
     * Null until the first showNotification. The update methods return early while it is null.
     */
    private RemoteViews notificationViews = null;

    /**
     * The service request codes 0, 1 and 2 keep the three PendingIntents apart. With one shared
     * code, intents that differ only in extras would resolve to a single PendingIntent, and
     * FLAG_UPDATE_CURRENT would leave the last action's extra on every button.
     */
    public void showNotification() {
        if (foreground) return;

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.app_icon_shuxiang);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setOngoing(true);
        notificationViews = new RemoteViews(getPackageName(), R.layout.audio_play_ntf_layout);

        Intent closeIntent = new Intent(this, AudioPlayService.class);
        closeIntent.putExtra(ACTION_KEY, ACTION_CLOSE);
        PendingIntent closePendingIntent = PendingIntent.getService(this, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.id_audio_play_ntf_close, closePendingIntent);


        Intent playIntent = new Intent(this, AudioPlayService.class);
        playIntent.putExtra(ACTION_KEY, ACTION_PLAY);
        PendingIntent playPendingIntent = PendingIntent.getService(this, 1, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.id_audio_play_ntf_play, playPendingIntent);

        Intent pauseIntent = new Intent(this, AudioPlayService.class);
        pauseIntent.putExtra(ACTION_KEY, ACTION_PAUSE);
        PendingIntent pausePendingIntent = PendingIntent.getService(this, 2, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.id_audio_play_ntf_pause, pausePendingIntent);

        Intent openAudioPlayActivity = new Intent(this, AudioPlayActivity.class);
        PendingIntent openActivityIntent = PendingIntent.getActivity(this, 0, openAudioPlayActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(openActivityIntent);

        notificationBuilder.setContent(notificationViews);

        // Moves the service to the foreground with the ongoing notification. foreground is set
        // right after, so later READY states skip rebuilding.
        startForeground(NOTIFICATION_ID, notificationBuilder.build());

        foreground = true;

        updateNotificationText();
    }

    private void handleAction(int action) {
        // Close pauses and removes the notification but leaves the service running. foreground
        // becomes false, so the next READY builds the notification again.
        if (action == ACTION_CLOSE) {
            pause();
            stopForeground(true);
            foreground = false;
        } else if (action == ACTION_PLAY) {
            play();
            updateNotificationControls(true);
        } else if (action == ACTION_PAUSE) {
            pause();
            updateNotificationControls(false);
        }
    }

    /**
     * Shows only the button for the opposite action, then posts a fresh build under the same id.
     */
    private void updateNotificationControls(boolean isPlaying) {
        if (notificationViews == null) return;
        if (isPlaying) {
            notificationViews.setViewVisibility(R.id.id_audio_play_ntf_pause, View.VISIBLE);
            notificationViews.setViewVisibility(R.id.id_audio_play_ntf_play, View.GONE);
        } else {
            notificationViews.setViewVisibility(R.id.id_audio_play_ntf_play, View.VISIBLE);
            notificationViews.setViewVisibility(R.id.id_audio_play_ntf_pause, View.GONE);
        }
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Requires bookSource to be set. The description uses the current chapter's title, then the
     * book's intro, then fixed placeholder text. With no cover URL the notification is posted
     * here; otherwise the cover load posts it.
     */
    private void updateNotificationText() {
        Book book = this.bookSource.getBook();
        if (book == null || notificationViews == null) return;
        notificationViews.setTextViewText(R.id.id_audio_play_ntf_title, book.getBookTitle());
        String des = "";
        if (getPlaybackState() != null && getPlaybackState().getChapterInfo() != null) {
            des = getPlaybackState().getChapterInfo().getTitle();
        }

        if (StringUtil.isEmpty(des)) {
            if (StringUtil.isEmpty(book.getBookIntre())) {
                des = "暂无描述";
            } else {
                des = book.getBookIntre();
            }
        }

        notificationViews.setTextViewText(R.id.id_audio_play_ntf_desc, des);

        if (StringUtil.isEmpty(getCoverUrl(book))) {
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        } else {
            loadNotificationCover(book);
        }
    }

    private Bitmap coverBitmap;

    private String lastCoverUrl;

    private void loadNotificationCover(Book book) {
        // The cover is requested at 45 dp, converted to pixels for this screen.
        int size = com.core.sdk.utils.ScreenUtil.dip2px(this, 45);
        final String coverUrl = getCoverUrl(book);
        if (StringUtil.isEmpty(coverUrl)) {
            return;
        }
        // Skips a URL that has already loaded once. lastCoverUrl is set only on success, so a
        // failed load is tried again on the next text update.
        if (StringUtil.isNotEmpty(lastCoverUrl) && lastCoverUrl.equals(coverUrl)) {
            return;
        }
        String cache_image_path = PathUtil.getCacheImagePath(book.getBookID());
        ImageLoadTask coverTask = new ImageLoadTask(this, coverUrl, cache_image_path) {
            @Override
            protected void onSuccess(Bitmap bitmap) throws Exception {
                super.onSuccess(bitmap);
                if (bitmap == null) return;
                if (notificationViews == null) return;
                if (notificationManager == null) return;
                if (notificationBuilder == null) return;

                notificationViews.setImageViewBitmap(R.id.id_audio_play_ntf_icon, bitmap);
                lastCoverUrl = coverUrl;
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Posts the notification only when the task holds a bitmap, and keeps that bitmap
                // so onDestroy can recycle it.
                Bitmap t = getBmp();
                if (t == null) return;
                if (notificationManager == null) return;

                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                coverBitmap = t;
            }
        };
        coverTask.setImageWidth(size);
        coverTask.execute();
    }

    private String getCoverUrl(Book book) {
        String url = "";
        // A failure from getGenericBookCoverURL is printed and does not reach the notification
        // code.
        try {
            url = book.getGenericBookCoverURL();
        } catch (Exception r) {
            r.printStackTrace();
        }
        return url;
    }

    private void releaseCoverBitmap() {
        // Only the last stored cover is held, and it is recycled only if it has not been recycled
        // already.
        if (coverBitmap != null) {
            if (!coverBitmap.isRecycled()) {
                coverBitmap.recycle();
            }
        }
    }

    // 更新定时器
    private void scheduleSleepTimerUpdate() {
        // A tick is sent only while a timer is active and the handler exists. cancelSleepTimer
        // clears the flag.
        if (sleepTimerActive && sleepTimerHandler != null) {
            sleepTimerHandler.sendEmptyMessage(1);
        }
    }


    // Periodically preloads the chapter after the current one into the playlist.
    private static class ProgressHandler extends Handler {

        WeakReference<AudioPlayService> serviceRef;

        private ProgressHandler(AudioPlayService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Collapses duplicate pending polls into this one.
            removeMessages(msg.what);
            AudioPlayService service = serviceRef.get();
            if (service == null) return;

            try {
                // Uses the read record rather than the playing window. next_add preloads leave the
                // record alone, so preloading stays one chapter past the chapter being heard.
                int nextid = service.bookSource.getReadRecord().getChapterIndex() + 1;
                List<OnLineChapterInfo> onLineChapterInfoList = service.bookSource.getChapterList();
                if (nextid >= onLineChapterInfoList.size()) {
                    service.scheduleProgress(service.chapterPollDelayMs);
                } else {
                    OnLineChapterInfo info = onLineChapterInfoList.get(nextid);
                    if (!service.isChapterLoaded(info.getId())) {
                        // Acts only when checkDownloadState reports STATE_OK. If the chapter file
                        // is missing, a download is started, and a later poll finds the file. If
                        // it exists, its text becomes media info that is appended as next_add.
                        int resultCode = service.bookSource.checkDownloadState(info);
                        if (DownloadOnLineFreeBookTask.STATE_OK == resultCode) {
                            Book book = service.bookSource.getBook();
                            String info_file_bath = PathUtil.getOnlineBookFile(book.getBookID(), info.getId());
                            boolean file_exsist = IOUtil.fileExist(info_file_bath);
                            if (!file_exsist) {
                                service.loadChapterAsync(info, book, nextid);
                            } else {
                                String rawText = FileUtil.getTextByFilePath(info_file_bath);
                                MediaItemInfo mediaInfo = MediaItemFactory.create(info, rawText, book.getBookID());
                                service.addChapterMediaSource(mediaInfo, nextid, info, PAGE_ORI.next_add, 0);
                            }
                        }

                        service.scheduleProgress(service.progressIntervalMs);

                    } else {
                        // Math.max(1000, 20000) gives 20,000 ms, the long poll delay.
                        service.scheduleProgress(Math.max(1000, service.chapterPollDelayMs));
                    }
                }
            } catch (Exception r) {
                LogUtil.e(TAG, "ProgressHandler.handleMessage()", r);
            }
        }
    }


    /**
     * Carries the chapter index the loader reported, the chapter info and the media info from
     * doInBackground to onSuccess.
     */
    private static class TMP_RESULT implements Serializable {

        private static final long serialVersionUID = 1L;
        private final int curChapterIndex;
        private final OnLineChapterInfo chapterInfo;
        private final MediaItemInfo mediaInfo;

        public TMP_RESULT(int curChapterIndex_, OnLineChapterInfo txt_, MediaItemInfo mediaInfo_) {
            this.curChapterIndex = curChapterIndex_;
            this.chapterInfo = txt_;
            this.mediaInfo = mediaInfo_;
        }

    }

    /**
     * Holds the service weakly, so a destroyed service leads to an exception in doInBackground
     * instead of work on a dead instance.
     */
    private static class LoaderTask extends AsyncTask<TMP_RESULT> implements Serializable {

        private static final long serialVersionUID = 1L;
        private static final String TAG_L = TAG + "_LoaderTask";
        WeakReference<AudioPlayService> wrService;
        private final MediaInfoLoader loader;
        private volatile List<OnLineChapterInfo> chapterInfoList = null;
        private final PAGE_ORI ori;
        private final int load_chapter_index;
        private final int positionMs;
        private final Bundle bd;

        private LoaderTask(MediaInfoLoader loader_, AudioPlayService service, PAGE_ORI ori_, int load_chapter_index_, int positionMs) {
            this.loader = loader_;
            this.wrService = new WeakReference<>(service);
            this.ori = ori_;
            this.load_chapter_index = load_chapter_index_;
            this.positionMs = positionMs;
            bd = new Bundle();
        }

        @Override
        public TMP_RESULT doInBackground() throws Exception {
            LogUtil.e(TAG_L, "doInBackground(1),ori=" + ori.name() + ",chapterIndex=" + load_chapter_index);
            chapterInfoList = loader.getChapterList();
            // An empty chapter list or a collected service ends the task through onException.
            if (chapterInfoList == null || chapterInfoList.size() == 0) {
                throw new RuntimeException("chapterInfoList is empty");
            }
            AudioPlayService service = wrService.get();
            if (service == null) {
                throw new RuntimeException("service is null");
            }

            LogUtil.e(TAG_L, "doInBackground(2),ori=" + ori.name() + ",chapterIndex=" + load_chapter_index);

            OnLineChapterInfo txt = loader.loadChapter(bd, load_chapter_index);
            // The index comes from whatever loader.loadChapter wrote into bd, not from
            // load_chapter_index. If the key is absent, Bundle.getInt gives 0.
            int i = bd.getInt("chapter_index");

            Book book = loader.getBook();
            OnLineChapterContent r = DownloadOnLineFreeBookTask.downloadChapterContent(txt, book, i);
            LogUtil.e(TAG_L, "doInBackground(3),ori=" + ori.name() + ",chapterIndex=" + load_chapter_index);
            MediaItemInfo mediaInfo = MediaItemFactory.create(txt, r.getContent(), book.getBookID());
            return new TMP_RESULT(i, txt, mediaInfo);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogUtil.e(TAG_L, "onPreExecute(),ori=" + ori.name() + ",chapterIndex=" + load_chapter_index + ",start");
        }

        @Override
        protected void onException(Exception e) {
            super.onException(e);
            try {
                LogUtil.e(TAG_L, "onException(),ori=" + ori.name() + ",chapterIndex=" + load_chapter_index);
                if (loader != null) {
                    // The loader receives the same Bundle, with anything it wrote before the
                    // failure.
                    loader.onLoadError(e, bd);
                }

            } catch (Exception r) {
                r.printStackTrace();
            }
        }

        @Override
        protected void onSuccess(TMP_RESULT r) {
            super.onSuccess(r);
            LogUtil.e(TAG_L, "onSuccess(),ori=" + ori.name() + ",chapterIndex=" + load_chapter_index);
            try {
                AudioPlayService service = wrService.get();
                // Skips everything once onDestroy has cleared running or instance.
                if (service != null && AudioPlayService.isRunning() && AudioPlayService.instance != null) {
                    service.addChapterMediaSource(r.mediaInfo, r.curChapterIndex, r.chapterInfo, ori, positionMs);
                    loader.onChapterLoaded(r.chapterInfo);
                    Book b = loader.getBook();
                    // Queues downloads for the other chapters through the 30-second throttle. The
                    // loop returns at the first other chapter for which canAutoDownload is true,
                    // so only chapters listed before it are queued.
                    for (int i = 0; i < chapterInfoList.size(); i++) {
                        OnLineChapterInfo chapterInfo = chapterInfoList.get(i);
                        if (i != r.curChapterIndex) {
                            if (loader.canAutoDownload(chapterInfo)) {
                                return;
                            }
                            service.loadChapterAsync(chapterInfo, b, i);
                        }
                    }
                }

            } catch (Exception r_) {
                r_.printStackTrace();
            }
        }

        @Override
        protected void onFinally() {
            super.onFinally();
            LogUtil.e(TAG_L, "onFinally(),ori=" + ori.name() + ",chapterIndex=" + load_chapter_index + ",end");
        }
    }

    /**
     * Downloads one chapter's content on the executor.
     */
    private static class ChapterLoadRunnable implements Runnable {

        OnLineChapterInfo chapterInfo;
        Book b;
        int chapter_index;
        private ConcurrentHashMap<String, String> chapterInfoToTxt;
        private CountDownLatch latch;

        private ChapterLoadRunnable(OnLineChapterInfo chapterInfo_, Book book, int chapter_index_) {
            this.chapterInfo = chapterInfo_;
            this.b = book;
            this.chapter_index = chapter_index_;
        }

        @Override
        public void run() {

            try {
                DownloadOnLineFreeBookTask.downloadChapterContent(chapterInfo, b, chapter_index);
            } catch (Exception r) {
                r.printStackTrace();
            } finally {

                // Runs under lock. It counts down the latch and stores the file text when targets
                // are set, then removes the id from chapterLoadTimes so the id can be requested
                // again at once.
                synchronized (lock) {
                    if (latch != null) {
                        latch.countDown();
                    }

                    if (chapterInfoToTxt != null) {
                        String rawText = "";
                        try {
                            String filePath = PathUtil.getOnlineBookFile(b.getBookID(), chapterInfo.getId());
                            rawText = FileUtil.getTextByFilePath(filePath);
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                        chapterInfoToTxt.put(chapterInfo.getId(), rawText);
                    }

                    if (chapterLoadTimes.containsKey(chapterInfo.getId())) {
                        chapterLoadTimes.remove(chapterInfo.getId());
                    }
                }
            }
        }

        /**
         * Returns this so it can be chained. It only takes effect if called before the runnable is
         * submitted.
         */
        public ChapterLoadRunnable setCompletionTargets(CountDownLatch latch, ConcurrentHashMap<String, String> chapterInfoToTxt) {
            this.latch = latch;
            this.chapterInfoToTxt = chapterInfoToTxt;
            return this;
        }
    }

    /**
     * Throttles by chapter id. A request at t = 100,000 stores "100000". Another at t = 120,000 is
     * dropped because it comes 20 s later, and one at t = 131,000 is submitted. A finished
     * runnable clears the entry early.
     */
    private void loadChapterAsync(OnLineChapterInfo chapterInfo, Book b, int chapterIndex) {
        synchronized (lock) {
            String id = chapterInfo.getId();
            String lastLoadTime = chapterLoadTimes.get(id);
            long currentTime = System.currentTimeMillis();
            // 避免并发请求请求同一个id的情况
            if (StringUtil.isNotEmpty(lastLoadTime) && (currentTime - Long.parseLong(lastLoadTime)) < 30000) {
                return;
            }
            chapterLoadTimes.put(id, String.valueOf(currentTime));
            executor.submit(new ChapterLoadRunnable(chapterInfo, b, chapterIndex));
        }
    }


    /**
     * Receives the media sources' event messages and only logs their codes.
     */
    private static class MessageLogHandler extends Handler {

        private WeakReference<AudioPlayService> serviceRef;

        private MessageLogHandler(AudioPlayService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AudioPlayService service = serviceRef.get();
            if (service != null) {
                LogUtil.e(TAG, "handleMessage(),msg.what=" + msg.what);
            }
        }
    }


    //
    // MEDIA SOURCE EVENT LISTENER
    //

    private static class MediaSourceEventListener implements ExtractorMediaSource.EventListener {


        WeakReference<AudioPlayService> serviceRef;

        public MediaSourceEventListener(AudioPlayService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void onLoadError(IOException error) {
            LogUtil.e(TAG, "ERROR:", error);
        }

    }


    /**
     * Returns the app type and the version code joined by an underscore. onCreate passes it to
     * DefaultDataSourceFactory as the user agent.
     */
    private static String getUserCacheKey() {
        return SettingService.getAppType() + "_" + SettingService.getVersionCode();
    }


}
