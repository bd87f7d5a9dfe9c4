// Stand-in for the app's fork of ExoPlayer 2.6 com.google.android.exoplayer2.ui.PlaybackControlView: playback
// controls built in code that drive the player and report each click to the app's listener.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

/**
 * A row of controls (timer, previous, rewind, play/pause, fast-forward, next, playlist) under a title line and a
 * loading bar. Play/pause and the skips drive the player; every click is also reported to the listener.
 */
public class PlaybackControlView extends LinearLayout implements View.OnClickListener {

    public interface OnCustomViewClickListener {
        void onPlayListClick();

        void onCustomTimeClick(int[] locations);

        void onNextClick();

        void onPreviousClick();

        void onPlayOrPauseClick(boolean isPlay);

        void onFastForwardClick(boolean isForward);

        void onScrubClick();
    }

    private static final int REWIND_MS = 5000;
    private static final int FAST_FORWARD_MS = 15000;

    private final TextView descView;
    private final ProgressBar loadingView;
    private final TextView timerView;
    private final TextView previousView;
    private final TextView rewindView;
    private final TextView playPauseView;
    private final TextView forwardView;
    private final TextView nextView;
    private final TextView listView;

    private ExoPlayer player;
    private OnCustomViewClickListener listener;

    private final Player.EventListener stateListener = new Player.DefaultEventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlayPause();
        }
    };

    public PlaybackControlView(Context context) {
        this(context, null);
    }

    public PlaybackControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        descView = new TextView(context);
        descView.setGravity(Gravity.CENTER);
        addView(descView);
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        addView(loadingView);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        addView(row);
        timerView = addButton(row, "定时");
        previousView = addButton(row, "上一集");
        rewindView = addButton(row, "快退");
        playPauseView = addButton(row, "播放");
        forwardView = addButton(row, "快进");
        nextView = addButton(row, "下一集");
        listView = addButton(row, "列表");
    }

    private TextView addButton(LinearLayout row, String text) {
        TextView v = new TextView(getContext());
        v.setText(text);
        v.setPadding(12, 12, 12, 12);
        v.setOnClickListener(this);
        row.addView(v);
        return v;
    }

    public void setPlayer(ExoPlayer player) {
        if (this.player == player) return;
        if (this.player != null) this.player.removeListener(stateListener);
        this.player = player;
        if (player != null) player.addListener(stateListener);
        updatePlayPause();
    }

    /** The fork read chapter names from the loader; here the title comes through setPlayDesc. */
    public void setMediaInfoLoader(Object mediaInfoLoader) {
    }

    public void setOnCustomViewClickListener(OnCustomViewClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
        updatePlayPause();
    }

    public void showLoadingPro(String from) {
        loadingView.setVisibility(VISIBLE);
    }

    public void hideLoadingPro(String from) {
        loadingView.setVisibility(GONE);
    }

    public void setPlayDesc(String desc) {
        descView.setText(desc);
    }

    public void setTimerText(String text) {
        timerView.setText(text);
    }

    private boolean isPlaying() {
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY;
    }

    private void updatePlayPause() {
        playPauseView.setText(isPlaying() ? "暂停" : "播放");
    }

    private void skip(long deltaMs) {
        if (player == null) return;
        // Only clamped at zero; ExoPlayer's own control view also caps a fast-forward at the known
        // duration.
        long target = Math.max(player.getCurrentPosition() + deltaMs, 0);
        player.seekTo(player.getCurrentWindowIndex(), target);
    }

    @Override
    public void onClick(View v) {
        if (v == playPauseView) {
            boolean play = !isPlaying();
            if (player != null) player.setPlayWhenReady(play);
            updatePlayPause();
            if (listener != null) listener.onPlayOrPauseClick(play);
        } else if (v == rewindView || v == forwardView) {
            boolean forward = v == forwardView;
            skip(forward ? FAST_FORWARD_MS : -REWIND_MS);
            if (listener != null) listener.onFastForwardClick(forward);
        } else if (listener == null) {
            return;
        } else if (v == previousView) {
            listener.onPreviousClick();
        } else if (v == nextView) {
            listener.onNextClick();
        } else if (v == listView) {
            listener.onPlayListClick();
        } else if (v == timerView) {
            int[] locations = new int[2];
            v.getLocationOnScreen(locations);
            listener.onCustomTimeClick(locations);
        }
    }
}
