package com.pelverix.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The sound-wave bars shown while audio plays (main screen's audio entrance, the play list's current row). */
@RunWith(RobolectricTestRunner.class)
public class SpectrumViewTest {

    /** Half-transparent bars keep their transparency through the looping animation instead of fading out. */
    @Test
    public void barsKeepTheirAlphaWhileTheAnimationLoops() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpectrumView view = new SpectrumView(activity);
        activity.setContentView(view);
        view.setImageAlpha(128);
        view.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // several loops of 20 ms frames

        AnimationDrawable frames = (AnimationDrawable) view.getDrawable();
        for (int i = 0; i < frames.getNumberOfFrames(); i++) {
            assertEquals("frame " + i, 128, frames.getFrame(i).getAlpha());
        }
    }
}
