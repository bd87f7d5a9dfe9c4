package com.pelverix.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.core.sdk.utils.IOUtil;
import com.google.android.exoplayer2.ExoPlayer;
import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.activity.AudioPlayListActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.ClassifyDetailsActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Audio book: 书库 → 悬疑 → 夜航电台 → 阅读 plays 第1集; the player's 列表 lists both episodes, and 第2集 picked there
 * plays and is named on the player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class AudioEpisodesTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Set by playFirstEpisode and used by the tests and by stopPlayer.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioPlayActivity player;
    /**
     * Stays null if setup fails before the service is built; stopPlayer checks for that.
     */
    private ServiceController<AudioPlayService> started;
    private View controls;

    /** 书库 → 悬疑 → 夜航电台 → 阅读, on until the player plays 第1集. */
    private void playFirstEpisode() throws Exception {
        // Granted up front, so no permission request stands in the way.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppPreferences.setLastInstallVersionCode(SettingService.getVersionCode());
        rule.tempUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app)).setup().visible().get();
        View tab = ServerRule.findText(main.findViewById(android.R.id.tabs), "书库");
        while (!(tab.getParent() instanceof TabWidget)) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        // With no parent given, row returns the view showing the text once it appears. The
        // category takes its tap on its rootview ancestor.
        View category = row(main.getWindow().getDecorView(), "悬疑", null);
        while (category.getId() != R.id.rootview) {
            category = (View) category.getParent();
        }
        View tapped = category;
        ClassifyDetailsActivity books = Robolectric.buildActivity(ClassifyDetailsActivity.class,
                ServerRule.started(tapped::performClick)).setup().visible().get();
        View list = books.findViewById(R.id.act_base_classify_recycler_view);
        // With the list as parent, this is the list's direct child holding the title.
        View book = row(list, "夜航电台", list);
        BookDetailsActivity detail = Robolectric.buildActivity(BookDetailsActivity.class,
                ServerRule.started(book::performClick)).setup().visible().get();
        // Wait for the details to load before tapping 阅读.
        ServerRule.await(() -> ServerRule.findText(detail.getWindow().getDecorView(), "沈听澜") != null);
        player = Robolectric.buildActivity(AudioPlayActivity.class,
                ServerRule.started(() -> detail.findViewById(R.id.act_detail_bottom_layout_reading).performClick())).setup().visible().get();
        // the system starts the service the screen asked for; on mobile data the screen asks first and the user goes on
        started = Robolectric.buildService(AudioPlayService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The mobile-data question must be answered before anything plays.
        ServerRule.await(() -> dialog("数据流量") != null);
        dialog("数据流量").findViewById(R.id.dialog_ok).performClick();
        controls = player.findViewById(R.id.act_audio_play_view);
        // The first episode is playing once its title shows on the controls.
        ServerRule.await(() -> ServerRule.findText(controls, "第1集 来电") != null);
    }

    @Test
    public void bothEpisodesAreListedAndTheSecondPlays() throws Exception {
        playFirstEpisode();
        AudioPlayService service = started.get();
        Intent listIntent = ServerRule.started(() -> ServerRule.findText(controls, "列表").performClick());
        AudioPlayListActivity episodes = Robolectric.buildActivity(AudioPlayListActivity.class, listIntent).setup().visible().get();
        ListView rows = (ListView) episodes.findViewById(R.id.act_audio_play_list_lv);
        ServerRule.await(() -> ServerRule.findText(rows, "第1集 来电") != null && ServerRule.findText(rows, "第2集 回声") != null);
        // Position 1 is the second episode.
        rows.performItemClick(null, 1, rows.getItemIdAtPosition(1));
        // Separately built activities don't pass results to each other under Robolectric, so the
        // list screen's result is handed to the player by hand.
        shadowOf(player).receiveResult(listIntent, shadowOf(episodes).getResultCode(), shadowOf(episodes).getResultIntent());

        ExoPlayer exo = service.getPlayer();
        // Window 1 is the second media item. playWhenReady means playing, not paused.
        ServerRule.await(() -> ServerRule.findText(controls, "第2集 回声") != null && exo.getCurrentWindowIndex() == 1
                && exo.getPlayWhenReady());
        // The service's state names the second chapter, 100702.
        assertEquals("100702", service.getPlaybackState().getChapterInfo().getId());
    }

    /** A headset's next key plays the next episode; its one click pauses and a second one plays on. */
    @Test
    public void mediaButtonsSkipAndPause() throws Exception {
        playFirstEpisode();
        ExoPlayer exo = started.get().getPlayer();
        // Playback must be on first, so the first headset click has something to pause.
        ServerRule.await(exo::getPlayWhenReady);
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        ServerRule.await(() -> ServerRule.findText(controls, "第2集 回声") != null && exo.getCurrentWindowIndex() == 1);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        ServerRule.await(() -> !exo.getPlayWhenReady());
        // Each press already idles past the half-second count, so this click is taken as a new
        // single click, not a double.
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        ServerRule.await(exo::getPlayWhenReady);
    }

    /** 定时 → 15分钟 sets the sleep timer; 定时 → 关闭 turns it off and leaves the place in the episode. */
    @Test
    public void closingTheSleepTimerTurnsItOff() throws Exception {
        playFirstEpisode();
        AudioPlayService service = started.get();
        ServerRule.findText(controls, "定时").performClick();
        ServerRule.findText(shadowOf(app).getLatestPopupWindow().getContentView(), "15分钟").performClick();
        // The timer is set once the service reports 15 minutes.
        ServerRule.await(() -> service.getSleepTimerMinutes() == 15);
        // Read before closing, to check that closing does not move the place.
        long position = service.getPlayer().getCurrentPosition();
        ServerRule.findText(controls, "定时").performClick();
        ServerRule.findText(shadowOf(app).getLatestPopupWindow().getContentView(), "关闭").performClick();
        // Closing takes effect at once, with no wait.
        assertEquals(0, service.getSleepTimerMinutes());
        // Playing on may move the position, but by less than 15000 ms. A larger jump would mean
        // closing moved the place.
        assertTrue(service.getPlayer().getCurrentPosition() < position + 15000);
    }

    @After
    public void stopPlayer() {
        // Null if playFirstEpisode failed before starting the service.
        if (started != null) {
            started.destroy();
        }
        // the app's folders outlive the test (PathUtil keeps them statically): the next test loads its own episodes
        IOUtil.deleteDir(new File(PathUtil.getOnlineBookDir("6f1c2d3e-0000-4000-8000-000000001007")));
    }

    private void press(int keyCode) {
        // A key-up event, sent straight to the receiver rather than broadcast.
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        new AudioButtonReceiver().onReceive(app, key);
        // the receiver counts headset clicks for half a second before it acts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The view that shows text (once it does), or with a parent given the row of that parent holding it. */
    private static View row(View root, String text, View parent) {
        View[] found = new View[1];
        // A one-element array lets the lambda hand back the found view.
        ServerRule.await(() -> (found[0] = ServerRule.findText(root, text)) != null);
        View v = found[0];
        // With no parent given, the loop is skipped and the text's own view is returned.
        while (parent != null && v.getParent() != parent) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static Dialog dialog(String words) {
        // Shown dialogs include dismissed ones, hence the isShowing check. The first showing match
        // is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView content = (TextView) d.findViewById(R.id.dialog_content);
            if (d.isShowing() && content != null && content.getText().toString().contains(words)) {
                return d;
            }
        }
        return null;
    }
}
