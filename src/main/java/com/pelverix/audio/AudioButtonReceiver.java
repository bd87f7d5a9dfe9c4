/*
 * Maps media-button broadcasts to player actions. The next and previous keys act at once.
 * Headset-hook presses are counted and settled 500 ms after each press. The count is static and
 * shared by every instance. Each press posts the receiver itself as a delayed Runnable; the first
 * run to fire acts on the total and resets it, so later runs find zero and return.
 */
package com.pelverix.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.core.sdk.task.AsyncTask;

import java.util.concurrent.atomic.AtomicInteger;

public class AudioButtonReceiver extends BroadcastReceiver implements Runnable {

    private static String TAG = AudioButtonReceiver.class.getSimpleName();

    /**
     * Pending headset-hook presses, shared across instances and reset to 0 only in run's finally
     * block.
     */
    private static AtomicInteger clickCount = new AtomicInteger(0);

    public AudioButtonReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent data) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(data.getAction())) {
            KeyEvent event = (KeyEvent) data.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only the key release is handled, so a press is not acted on twice for down and up.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                AudioPlayer audioPlayer = AudioPlayService.getInstance();
                if (audioPlayer != null) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            audioPlayer.next();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            audioPlayer.previous();
                            break;
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                            // With two quick presses, two runs are posted; the first fires 500 ms
                            // after the first press, sees a count of 2 and goes to next.
                            clickCount.incrementAndGet();
                            //500毫秒后按累计的点击次数统一处理
                            AsyncTask.getTaskHandler().postDelayed(this, 500);
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void run() {
        try {
            // 点击已由先前的回调处理
            if (clickCount.get() == 0) {
                return;
            }
            // 根据点击次数操作播放器
            AudioPlayer audioPlayer = AudioPlayService.getInstance();
            if (audioPlayer == null) {
                return;
            }
            // One press toggles play and pause, two go to next, and three or more go to previous.
            if (clickCount.get() == 1) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                } else {
                    audioPlayer.play();
                }
            } else if (clickCount.get() == 2) {
                audioPlayer.next();
            } else {
                audioPlayer.previous();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reset happens even when a player call throws, so the next press counts from one
            // again.
            clickCount.set(0);
        }
    }
}
