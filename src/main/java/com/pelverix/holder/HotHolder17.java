/*
 * Shows the global free-time text that User provides in a single text view. dataChanged always
 * returns true, and FreeTimeRefresher rewrites the same text and schedules itself again every
 * minute on the shared task handler.
 */
package com.pelverix.holder;

import android.view.View;
import android.widget.TextView;

import com.core.sdk.task.AsyncTask;
import com.pelverix.R;
import com.pelverix.model.User;

/**
 *
 * --------限免倒计时----------
 * 
 */
public class HotHolder17 extends HotHolderBase<String> {

    TextView tv;

    @Override
    public void initView(View v){
        // If lookup fails, tv stays null and both bindText and the refresher return early.
        try {
            tv = (TextView) v.findViewById(R.id.item_hot_17_tv_1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void bindText() {
        if(tv==null) return;
        String timeDes= User.getFreeTimeOnGlobalFree();
        tv.setText(timeDes);
    }

    @Override
    public boolean dataChanged(String data) {
        return true;
    }

    @Override
    public void bindImage() {

    }

    private final FreeTimeRefresher refresher =new FreeTimeRefresher();

    private class FreeTimeRefresher implements Runnable {

        @Override
        public void run() {
            if(tv==null) return;
            String timeDes= User.getFreeTimeOnGlobalFree();
            tv.setText(timeDes);
            // Reposts itself every 60000 ms (one minute); the loop ends only when tv is null at
            // the time of a run.
            AsyncTask.getTaskHandler().postDelayed(this,60000);
        }
    }
}
