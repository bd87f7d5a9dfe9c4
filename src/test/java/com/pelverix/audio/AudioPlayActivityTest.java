package com.pelverix.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.sdk.utils.IOUtil;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Audiobooks: the play screen starts AudioPlayService, which loads the book's chapters and the first
 * chapter's audio url from the server (MediaInfoLoaderImpl) and plays it; the notification's pause
 * action pauses it.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void playScreenPlaysTheFirstChapterAndTheNotificationPausesIt() throws Exception {
        rule.tempUser();
        Application app = RuntimeEnvironment.getApplication();
        Book book = new Book();
        book.setBookID("6f1c2d3e-0000-4000-8000-000000001007");
        book.setBookTitle("夜航电台");
        book.setBookFormat("mp3");
        AudioPlayActivity activity = Robolectric.buildActivity(AudioPlayActivity.class,
                AudioPlayActivity.createIntentForBook(app, book)).setup().visible().get();
        // the system starts the service the screen asked for
        ServiceController<AudioPlayService> service = Robolectric.buildService(AudioPlayService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // on mobile data (Robolectric's network) the screen asks first; the user goes on
        ServerRule.await(() -> mobileDataDialog() != null);
        // The mobile-data question must be answered before anything plays.
        mobileDataDialog().findViewById(R.id.dialog_ok).performClick();

        View controls = activity.findViewById(R.id.act_audio_play_view);
        // Each text ends with '|', so "第1集 来电|" matches a view whose text ends with the title.
        ServerRule.await(() -> texts(controls).contains("第1集 来电|"));
        ExoPlayer player = service.get().getPlayer();
        // Both must hold: play is requested and the player has its media ready.
        ServerRule.await(() -> player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY);
        assertEquals("夜航电台", ((TextView) activity.findViewById(R.id.id_audio_play_act_title_tv)).getText().toString());
        // the chapter's content is the server's audio url
        assertEquals(rule.server.getUrl() + "/audio/100701.mp3",
                IOUtil.getFileForText(PathUtil.getOnlineBookFile("6f1c2d3e-0000-4000-8000-000000001007", "100701")).trim());

        // the notification's pause button
        service.withIntent(new Intent(app, AudioPlayService.class).putExtra("action", 9)).startCommand(0, 2);
        // "|播放|" matches only a view whose whole text is 播放, which shows once playback is paused.
        ServerRule.await(() -> texts(controls).contains("|播放|"));
        assertFalse(player.getPlayWhenReady());
        // The service is destroyed here rather than left running after the test.
        service.destroy();
    }

    private static Dialog mobileDataDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView content = (TextView) d.findViewById(R.id.dialog_content);
            if (d.isShowing() && content != null && content.getText().toString().contains("数据流量")) {
                return d;
            }
        }
        return null;
    }

    private static String texts(View v) {
        // Starting with '|' puts a bar before every text, the first one included, so a whole text
        // can be matched between two bars. For "A" and "B" the result is "|A|B|".
        StringBuilder sb = new StringBuilder("|");
        collect(v, sb);
        return sb.toString();
    }

    /**
     * Depth first, each view's text before its children's.
     */
    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
