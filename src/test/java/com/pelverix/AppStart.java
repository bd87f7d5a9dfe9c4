package com.pelverix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.AppServer;

/**
 * The program's start (README: mvn -B -q test -Dtest=AppStart -DappStart=true): the manifest's
 * Application starts, the launcher activity runs, the first run goes through the guide and the
 * preference choice to the main screen. Prints the texts the screen shows and writes
 * screenshot.png into the build dir (target/ unless -Dbuild.dir says otherwise). Runs only with
 * -DappStart=true.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Set only with -DappStart=true, which is why stopServer checks it for null.
     */
    private static AppServer server;

    /**
     * The server stand-in runs on a free local port and the app is pointed at it before the
     * Application starts.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // Without the flag no server starts, and the test skips itself through its assumption.
        if (!Boolean.getBoolean("appStart")) return;
        // Port 0 lets the system pick a free port. The property must be set here, before the
        // Application reads it.
        server = new AppServer().start(0);
        System.setProperty("pelverix.server", server.getUrl());
        System.out.println("Server stand-in: " + server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            // Cleared so later test classes in the same JVM do not reach a stopped server.
            System.clearProperty("pelverix.server");
            server.stop();
        }
    }

    @Test
    public void start() throws Exception {
        Assume.assumeTrue("start with -DappStart=true", Boolean.getBoolean("appStart"));
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        // If the manifest has no launcher entry, GuideActivity is opened directly.
        String launcherName = launchers.isEmpty() ? "com.pelverix.activity.GuideActivity" : launchers.get(0).activityInfo.name;
        launch.setClassName(app, launcherName);

        Activity current = open(launch);
        // Follows the screens the program opens itself, until none opens any more.
        for (int step = 0; step < 8; step++) {
            // Two seconds of main-looper time lets delayed posts that open the next screen run.
            idle(2000);
            Intent next = shadowOf(current).getNextStartedActivity();
            // The guide opens nothing by itself; it has to be swiped to its end and its button
            // pressed.
            if (next == null && isGuide(current)) {
                finishGuide(current);
                idle(500);
                next = shadowOf(current).getNextStartedActivity();
            }
            if (next == null && current.getClass().getSimpleName().equals("PreferenceChoiceActivity")) {
                // The choice returns its result to the screen that opened it. That result is
                // handed over by hand below, and the caller may then start the next screen.
                Activity caller = previous;
                choosePreference(current);
                if (caller != null && current.isFinishing()) {
                    shadowOf(caller).receiveResult(currentIntent, shadowOf(current).getResultCode(), shadowOf(current).getResultIntent());
                    idle(500);
                    next = shadowOf(caller).getNextStartedActivity();
                    current = caller;
                }
                // If the caller started nothing, the choice itself may have.
                if (next == null) next = shadowOf(current).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            current = open(next);
        }
        idle(3000);
        System.out.println("Screen: " + current.getClass().getName());
        List<String> texts = new ArrayList<String>();
        collectTexts(current.getWindow().getDecorView(), texts);
        // the screen's open dialogs, in the order they were shown (the last lies on top)
        View dialogView = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing on this screen count. dialogView ends as the last one,
            // which the screenshot draws on top.
            if (dialog.isShowing() && activityOf(dialog.getContext()) == current) {
                dialogView = dialog.getWindow().getDecorView();
                texts.add("[dialog]");
                collectTexts(dialogView, texts);
            }
        }
        for (String t : texts) {
            System.out.println("  " + t);
        }
        writeScreenshot(current.getWindow().getDecorView(), dialogView);
    }

    /**
     * The screen opened before lastOpened; only open sets it, and the newIntent path leaves it
     * unchanged.
     */
    private Activity previous;
    private Intent currentIntent;

    /** The screens opened so far, by class: a singleTask screen that is still open gets the next intent itself. */
    private final Map<String, ActivityController<? extends Activity>> opened = new HashMap<String, ActivityController<? extends Activity>>();

    private Activity open(Intent intent) throws Exception {
        ActivityController<? extends Activity> running = opened.get(intent.getComponent().getClassName());
        // A singleTask screen that is still open gets the intent through newIntent instead of a
        // second instance, as the platform would do.
        if (running != null && !running.get().isFinishing() && RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            System.out.println("New intent: " + intent.getComponent().getClassName());
            running.newIntent(intent);
            return running.get();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("Open: " + cls.getName());
        // setup runs create, start and resume. visible attaches the window, so views get sizes and
        // isShown can be true.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup().visible();
        opened.put(cls.getName(), controller);
        previous = lastOpened;
        lastOpened = controller.get();
        currentIntent = intent;
        return controller.get();
    }

    private Activity lastOpened;

    private static Context activityOf(Context context) {
        // A dialog's context may wrap the activity. Unwrapping stops at the activity or at a
        // context that is no wrapper.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    private static boolean isGuide(Activity activity) {
        return activity.getClass().getSimpleName().equals("GuideActivity2");
    }

    /**
     * Swipes to the last guide page and presses its button.
     */
    private void finishGuide(Activity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(id(guide, "act_guide2_view_pager"));
        PagerAdapter adapter = pager.getAdapter();
        // false jumps without animation, so no scroll has to finish first.
        pager.setCurrentItem(adapter.getCount() - 1, false);
        idle(300);
        // Pager pages can hold views with the same id; searching for the shown one finds the
        // button on the current page.
        View start = findShown(guide.getWindow().getDecorView(), id(guide, "fg_guide_start_tv"));
        if (start != null) {
            start.performClick();
        }
    }

    /**
     * Presses OK on the preference choice and waits for its save to end (it closes itself).
     */
    private void choosePreference(Activity choice) throws Exception {
        View ok = choice.findViewById(id(choice, "act_pf_choice_btn_bobby_select_ok_tv"));
        if (ok != null) {
            ok.performClick();
        }
        // Up to 50 rounds of 200 ms looper time plus 100 ms real time, for the background save to
        // end.
        for (int i = 0; i < 50 && !choice.isFinishing(); i++) {
            idle(200);
            Thread.sleep(100);
        }
    }

    private static int id(Activity activity, String name) {
        // Resolved by name at run time; the result is 0 if the app has no such id.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static View findShown(View view, int id) {
        if (view.getId() == id && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = findShown(g.getChildAt(i), id);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void collectTexts(View view, List<String> out) {
        // A hidden view is skipped together with everything under it.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            // Blank texts are left out, and line breaks are flattened so each text prints on one
            // line.
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), out);
        }
    }

    private static void writeScreenshot(View decor, View dialog) throws Exception {
        // At least 1x1, because createBitmap rejects a zero width or height.
        int w = Math.max(1, decor.getWidth()), h = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        if (dialog != null && dialog.getWidth() > 0) {
            // Half-transparent black dims the screen under the dialog.
            canvas.drawColor(0x80000000);
            canvas.save();
            // Centred: a 1080x1920 screen and an 800x600 dialog put its top-left corner at (140,
            // 660).
            canvas.translate((w - dialog.getWidth()) / 2f, (h - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        File file = new File(System.getProperty("build.dir", "target"), "screenshot.png");
        // Creates the build dir if it does not exist yet.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("Screenshot: " + file.getAbsolutePath() + " (" + w + "x" + h + ")");
    }
}
