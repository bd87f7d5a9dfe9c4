package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.service.SettingService;
import com.pelverix.task.ScreenImageTask;
import com.pelverix.util.AppPreferences;

import roboguice.inject.InjectView;

/**
 * 开屏页(启动页): shows a cached splash image for a moment, then opens the first-run guide
 * (GuideActivity2) when this version has not been set up yet, otherwise the main screen.
 */
public class GuideActivity extends SupperActivity implements View.OnClickListener {

    private static final int MSG_GO_NEXT = 0x6701;

    /**
     * How long the splash stays when the user does not skip it.
     */
    private static final long SPLASH_MILLIS = 1500;

    @InjectView(R.id.act_guide_splash_iv)
    private ImageView splashImageView;

    @InjectView(R.id.act_guide_skip_tv)
    private TextView skipView;

    /**
     * Set once the next screen has been opened, so a skip and the timer can't both open it.
     */
    private volatile boolean leaving = false;

    /**
     * Restarts the app from its launcher, on top of a fresh task.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        // CLEAR_TASK drops every activity of the old task, so nothing is left under the splash.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * 新手引导: shown until the guide of the installed version has been completed (the preference
     * screen stores the version code when it is reached from the guide).
     */
    public static boolean needShowGuide() {
        // Any difference counts, so a downgrade shows the guide again as well.
        return AppPreferences.getLastInstallVersionCode() != SettingService.getVersionCode();
    }

    @Override
    protected int getContentView() {
        return R.layout.act_guide;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skipView.setOnClickListener(this);
        loadSplashImage();
        // The timer starts at once and does not wait for the image; a slow image may never be
        // seen.
        sendEmptyMessageDelayed(MSG_GO_NEXT, SPLASH_MILLIS);
    }

    /**
     * The image comes from the splash screens cached by LoadSplashScreensTask; without one the
     * default background stays.
     */
    private void loadSplashImage() {
        new ScreenImageTask() {
            @Override
            protected void onSuccess(Bitmap bitmap) {
                // The task can finish after the screen has gone. The skip button appears only when
                // there is an image.
                if (bitmap != null && !isSelfDestoryed()) {
                    splashImageView.setImageBitmap(bitmap);
                    skipView.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);
        if (msg.what == MSG_GO_NEXT) {
            goNext();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.act_guide_skip_tv) {
            goNext();
        }
    }

    private void goNext() {
        // Both the skip tap and the timer end up here; only the first one opens the next screen.
        if (leaving || isSelfDestoryed()) {
            return;
        }
        leaving = true;
        // Drops a pending timer message so it cannot fire after a skip.
        removeMessage(MSG_GO_NEXT);
        if (needShowGuide()) {
            startActivity(new Intent(this, GuideActivity2.class));
        } else {
            startActivity(MainActivity.createIntent(this));
        }
        finish();
    }
}
