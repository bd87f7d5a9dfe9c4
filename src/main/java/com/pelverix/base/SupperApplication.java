package com.pelverix.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.core.sdk.core.BaseApplication;
import com.pelverix.AppConfig;
import com.pelverix.model.User;
import com.pelverix.roboguice.GuiceModule;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.PathUtil;
import com.umeng.message.PushAgent;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import api.UmengConfigService;
import be.AppTypeProvider;
import roboguice.RoboGuice;

/**
 * The app's Application: builds the RoboGuice injector with GuiceModule, starts SettingService and
 * keeps the process-wide facts (screen size, channel, current user) that screens and tasks read
 * through its static methods.
 */
public class SupperApplication extends BaseApplication {

    private static final String TAG = "SupperApplication";

    private static final String MAIN_ACTIVITY = "com.pelverix.activity.MainActivity";

    /**
     * Guards copying the backup database.
     */
    public static final Object lock = new Object();

    /**
     * Set to 1 when the process starts; the bookshelf shows its one-time tip at 1 and sets -1.
     */
    public static final AtomicInteger counter = new AtomicInteger(0);

    private static SupperApplication instance;

    private static int screenWidth;
    private static int screenHeight;
    private static int iconSize;
    private static String channel;

    /**
     * Number of live main screens; the app counts as enabled while one exists.
     */
    private static final AtomicInteger mainScreens = new AtomicInteger(0);

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the static getters used by the steps below already see the instance.
        instance = this;
        AppPreferences.initPreferences(this);
        PathUtil.initBasePath(this);
        PathUtil.createDirs();
        // Goes from 0 to 1 once per process.
        counter.incrementAndGet();
        // Screen metrics come from resources until an activity passes its window.
        updateScreenMetrics(null);
        // With annotation databases off, RoboGuice injects by reflection.
        RoboGuice.setUseAnnotationDatabases(false);
        RoboGuice.getOrCreateBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE,
                RoboGuice.newDefaultRoboModule(this), new GuiceModule());
        // Registered here so every later MainActivity is counted.
        registerActivityLifecycleCallbacks(new MainScreenTracker());
        // screens also load pictures straight through ImageLoader (e.g. the campaign pop-up)
        ImageLoaderUtil.ensureInit(this);
        // onCreate runs in every process of the app. The service and the config refresh start only
        // in the process named after the package.
        if (getPackageName().equals(getProcessName(this))) {
            try {
                startService(new Intent(this, SettingService.class));
            } catch (Exception e) {
                Log.e(TAG, "start SettingService failed", e);
            }
            // the signing salts, H5 urls and remote switches come from the server once per start
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UmengConfigService.refreshGeneralInfo();
                    UmengConfigService.loadConfigMap();
                }
            }, "config-refresh").start();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateScreenMetrics(null);
    }

    public static SupperApplication getInstance() {
        return instance;
    }

    /**
     * The push service of this app (its registration id is sent with signed requests).
     */
    public static PushAgent getPushAgent() {
        return PushAgent.getInstance(instance);
    }

    public static Context getAppContext() {
        // Null until onCreate has run.
        return instance == null ? null : instance.getApplicationContext();
    }

    /**
     * Re-reads the screen size, from the activity's window when one is given.
     */
    public static void updateScreenMetrics(Activity activity) {
        DisplayMetrics dm;
        if (activity != null) {
            dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        } else if (instance != null) {
            dm = instance.getResources().getDisplayMetrics();
        } else {
            return;
        }
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // 12sp in pixels, including the font scale. For example, density 3 at font scale 1 gives
        // 36.
        iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm);
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Text size in pixels used for the small icon labels drawn on pages.
     */
    public static int getIconSize() {
        return iconSize;
    }

    public static boolean isTablet(Context context) {
        // Large and xlarge screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The distribution channel from the manifest's UMENG_CHANNEL meta-data, else the build flavor.
     */
    public static String getChannel() {
        // Cached after the first call. A call before onCreate caches AppConfig.FLAVOR for the
        // whole process.
        if (channel == null) {
            String c = instance == null ? null : readMetaData("UMENG_CHANNEL");
            channel = c == null ? AppConfig.FLAVOR : c;
        }
        return channel;
    }

    /**
     * The app type (which variant of the app this is) from the manifest's APP_TYPE meta-data, or
     * null when the manifest names none, so the app_type resource applies.
     */
    public static AppTypeProvider getAppTypeProvider() {
        if (instance == null || readMetaData("APP_TYPE") == null) {
            return null;
        }
        return new AppTypeProvider() {
            @Override
            public int getAppType(Context context) {
                // Re-reads and parses on every call. A non-numeric value throws
                // NumberFormatException here, not in getAppTypeProvider.
                return Integer.parseInt(readMetaData("APP_TYPE"));
            }
        };
    }

    private static String readMetaData(String key) {
        try {
            ApplicationInfo ai = instance.getPackageManager().getApplicationInfo(
                    instance.getPackageName(), PackageManager.GET_META_DATA);
            Object v = ai.metaData == null ? null : ai.metaData.get(key);
            // Blank values count as absent, and values are trimmed. toString also covers meta-data
            // the manifest stores as a number.
            return v == null || v.toString().trim().length() == 0 ? null : v.toString().trim();
        } catch (Exception e) {
            Log.w(TAG, "read meta-data " + key + " failed", e);
            return null;
        }
    }

    public static String getChannelId() {
        return getChannel();
    }

    public static String getChannelName() {
        return getChannel();
    }

    /**
     * The id of the stored user, or "" when no one is logged in (not named getUserId: ContextWrapper
     * has a getUserId() of its own).
     */
    public static String getLoginUserId() {
        User user = AppPreferences.getUser();
        String id = user == null ? null : user.getUserID();
        return id == null ? "" : id;
    }

    /**
     * True while the main screen is alive, i.e. the app was started through its launcher.
     */
    public static boolean isEnabled() {
        // Counts instances rather than a flag, so a recreated MainActivity whose new instance is
        // created before the old one is destroyed stays enabled.
        return mainScreens.get() > 0;
    }

    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // If the process list is unavailable, the package name is returned. Callers then treat the
        // process as the main one.
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /**
     * Whether the device shows a software navigation bar.
     */
    public static boolean hasNavBar() {
        if (instance == null) {
            return false;
        }
        Resources res = instance.getResources();
        // The system's own flag wins. Otherwise the answer is guessed from the hardware menu and
        // back keys.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            return res.getBoolean(id);
        }
        boolean hasMenuKey = ViewConfiguration.get(instance).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    public static boolean hasNavigationBar() {
        return hasNavBar();
    }

    public static int getNavigationBarHeight() {
        if (instance == null || !hasNavBar()) {
            return 0;
        }
        Resources res = instance.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // 0 when there is no bar or the system has no such dimen.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    private static final class MainScreenTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // An exact class-name match: subclasses of MainActivity are not counted.
            if (MAIN_ACTIVITY.equals(activity.getClass().getName())) {
                mainScreens.incrementAndGet();
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (MAIN_ACTIVITY.equals(activity.getClass().getName())) {
                mainScreens.decrementAndGet();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
