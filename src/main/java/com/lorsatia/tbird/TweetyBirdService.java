package com.lorsatia.tbird;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.lorsatia.tbird.events.TrackerHost;
import com.lorsatia.tbird.util.AppUtils;
import com.lorsatia.tbird.persistentStore.DatabaseHelper;
import com.lorsatia.tbird.persistentStore.SqliteStore;
import com.lorsatia.tbird.persistentStore.entity.CheckInReason;
import com.lorsatia.tbird.report.UsageReporter;

/**
 * Service that hosts the TweetyBird engine.
 * Starts the engine when the service is created and stops it when the service is destroyed.
 */
public final class TweetyBirdService extends Service implements ContextHolder {

    private static final String EXTRA_FROM_GUI = "extra_from_gui";

    private static final String TAG = "TweetyBirdService";

    /**
     * Expected time for the TweetyBirdEngine to be brought up
     */
    private static final long ENGINE_STARTUP_WAIT_PERIOD = 1000;

    private static TweetyBirdService mInstance;

    private TweetyBirdEngine mEngine;

    private static final int INVISIBLE_NOTIFICATION_ID = 100;

    private Object mLockObject;

    private Context mContext;

    private static boolean sEngineStarted = false;

    private static boolean sStartEngineInitiated = false;

    private static boolean sTosAccepted = false;

    private static final Object sEngineStartLock = new Object();

    @Override
    public void onCreate() {
        System.currentTimeMillis();
        getEngineStartupWl();
        AppUtils.clearState();
        mInstance = this;
        super.onCreate();
        mContext = this;
        TweetyBirdService.this.startEngine();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            startTbirdInForeground();
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        TweetyBirdService.this.stopEngine();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int id) {
        System.currentTimeMillis();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.getBoolean(EXTRA_FROM_GUI) && !sTosAccepted) {
                    sTosAccepted = true;
                    sendAcceptTosWhenPossible();
                }
            }
        }
        super.onStartCommand(intent, flags, id);
        return START_STICKY;
    }

    /**
     * Starts Tbird service. Service is already singleton, this is an extra for preventing
     * multiple start from outside.
     * In a sense this is double-lock.
     */
    public static boolean start(Context context) {
        synchronized (sEngineStartLock) {
            if (!sStartEngineInitiated) {
                sStartEngineInitiated = true;
                AppUtils.getWakeLock();
                AppUtils.clearState();
                StartupTask task = new StartupTask(context);
                task.execute();
            }
        }
        return true;
    }

    protected static void onEngineStartupCompleted() {
        TweetyBirdService service = TweetyBirdService.getInstance();
        service.getEngineStartupWl();
        AppUtils.resetState();
    }

    private Object getEngineStartupWl() {
        if (mLockObject == null) {
            mLockObject = AppUtils.getWakeLock();
        }
        return mLockObject;
    }

    private static TweetyBirdService getInstance() {
        return mInstance;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * @return the running tweety bird engine
     */
    private TrackerHost getEngine() {
        return mEngine;
    }

    private void startEngine() {
        System.currentTimeMillis();
        mEngine = TweetyBirdEngine.getInstance();
        mEngine.handler = new Handler();

        // add uncaught exception handler
        Thread.setDefaultUncaughtExceptionHandler(
                new TweetyBirdEngine.UncaughtHandler(mEngine));

        // initialize internal data structures
        mEngine.contextHolder = this;
        mEngine.timestamp = System.currentTimeMillis();
        mEngine.setRunning(false);

        // create the storage
        System.currentTimeMillis();
        SqliteStore store = mEngine.store;
        store.engine = mEngine;
        store.databaseHelper = DatabaseHelper.create(store.engine.getAppContext(),
                store.engine.getDatabaseName(), store.engine.getDatabaseVersion());
        mEngine.store.createOrOpen(mEngine);

        DatabaseHelper.InitTask itask = mEngine.store.databaseHelper.new InitTask();
        itask.execute();

        sEngineStarted = true;
    }

    private void stopEngine() {
        // stop all subsystems
        TweetyBirdEngine bird = mEngine;
        bird.setRunning(false);

        System.currentTimeMillis();
        bird.heartbeatHelper.stop();
        System.currentTimeMillis();

        System.currentTimeMillis();
        bird.rateHelper.stop();
        bird.surveyManager.stop();
        bird.alarmHelper.stop();
        System.currentTimeMillis();

        // stop monitors
        bird.foregroundMonitor.stop();
        bird.timeMonitor.stop();
        bird.networkMonitor.stop();
        bird.screenMonitor.stop();

        bird.packageMonitor.stop();
        bird.getCycleTracker().stop();

        bird.sharedCache.cancelAll();
        bird.pendingTasks.clear();
        // remove system op listener for Android L and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && bird.opListener != null) {
            AppOpsManager appOps = (AppOpsManager) bird.getAppContext()
                    .getSystemService(Context.APP_OPS_SERVICE);
            appOps.stopWatchingMode(bird.opListener);
            bird.opListener = null;
        }
        // clear our records
        bird.store.deleteRecords(bird);
        // remove self as an event listener
        bird.networkMonitor.removeListener(mEngine);
        bird.lastNetworkState = null;
        mEngine = null;
        sEngineStarted = false;
    }

    protected static boolean getIsServiceStarted() {
        return sEngineStarted;
    }

    private static void sendAcceptTosWhenPossible() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                TweetyBirdEngine.getInstance().stateSignal.awaitSignal(30000L);
                try {
                    TweetyBirdService tbService = TweetyBirdService.getInstance();
                    if (tbService != null) {
                        TrackerHost engine = tbService.getEngine();
                        if (engine != null) {
                            // check if user accepted the ToS
                            String accepted = engine.getDatabase()
                                    .getValue("terms_of_use_accepted", "0");
                            if (TextUtils.isEmpty(accepted) || accepted.compareToIgnoreCase("0") == 0) {
                                acceptTermsOfService(true);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // ignore it silently
                }
            }
        });
        t.start();
    }

    private static void acceptTermsOfService(boolean accept) {
        // update tos flag
        String value = accept ? "1" : "0";
        SqliteStore.getInstance().findLink("terms_of_use_accepted",
                accept ? "5.9.5-TBIEXAMPLE-1712181434" : value);
        if (accept) {
            UsageReporter.getInstance().trigger(CheckInReason.TosAccepted);
        }

        // enable reporting
        setReportingEnabled(accept);
    }

    private static void setReportingEnabled(boolean enabled) {
        if (enabled != (SqliteStore.getInstance().getIntSetting("reporter_enabled", 1) != 0)) {
            SqliteStore.getInstance().findLink("reporter_enabled",
                    enabled ? "1" : "0");
            UsageReporter.getInstance().trigger(
                    enabled ? CheckInReason.EnableReporting : CheckInReason.DisableReporting);
        }
    }

    /** Helper method to startForeground. */
    private void startTbirdInForeground() {
        startForeground(INVISIBLE_NOTIFICATION_ID, createEmptyNotification(this));
        getContext().startService(new Intent(getContext(), TweetyBirdFgService.class));
    }

    private static Notification createEmptyNotification(Service service) {
        Notification.Builder nb = new Notification.Builder(service);
        nb.setContentTitle("");
        nb.setSmallIcon(0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return nb.build();
        }
        return nb.getNotification();
    }


    public static class TweetyBirdFgService extends Service {
        @Override
        public void onCreate() {
            super.onCreate();
            Notification callNotify = createEmptyNotification(TweetyBirdFgService.this);
            startForeground(INVISIBLE_NOTIFICATION_ID, callNotify);
            // stop the service as soon as foreground is kicked off
            stopSelf();
        }

        @Override
        public void onDestroy() {
            stopForeground(true);
            super.onDestroy();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
