package com.lorsatia.tbird;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Backup job to monitor TweetyBird engine every 12 hours.
 * In case the background service is killed in between,
 * it brings it back up on a interval basis.
 */
public class TweetyBirdWatchDog extends IntentService {

    public TweetyBirdWatchDog() {
        super(TweetyBirdWatchDog.class.getSimpleName());
    }

    public TweetyBirdWatchDog(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!TweetyBirdService.getIsServiceStarted()) {
            TweetyBirdService.start(this);
        }
        TweetyBirdWatchDog.scheduleWatchDog(getBaseContext());
    }

    public static void scheduleWatchDog(Context context) {
        if (context != null) {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(
                    Context.ALARM_SERVICE);
            Intent intent = new Intent(context, TweetyBirdWatchDog.class);
            PendingIntent alarmIntent = PendingIntent.getService(context, 1337, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            long serviceStartupTime = 12 * 60 * 60 * 1000; // 12 hours
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + serviceStartupTime, alarmIntent);
        }
    }
}
