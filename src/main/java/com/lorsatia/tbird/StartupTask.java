package com.lorsatia.tbird;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.lorsatia.tbird.util.AppUtils;
import com.lorsatia.tbird.util.BlockingFlag;

final class StartupTask extends AsyncTask<Void,Void,Void> {

    final Context context;
    final Object placeholder;


    StartupTask(Context context) {
        this.context = context;
        this.placeholder = null;
    }

    @Override
    protected Void doInBackground(Void ... params) {
        Void result = null;
        try {
            Intent service = new Intent(context, TweetyBirdService.class);
            BlockingFlag wait = new BlockingFlag();
            boolean startedFromGUI = context instanceof Application;
            service.putExtra("extra_from_gui", startedFromGUI);
            context.startService(service);
            wait.awaitSignal(1000L);
        } catch (Exception ex) {
            // don't let exception stop startup
        } finally {
            AppUtils.resetState();
        }
        return result;
    }
}
