/*
 * Reports a user action on a book to the server in the background, tagged with a device
 * identifier. submit hands each task to a shared two-thread pool, so callers never wait on the
 * upload; run does nothing when no user is stored, resolves the identifier once per process and
 * passes it on with the book id, action and request id.
 */
package com.pelverix.task.pv;

import api.UserApi;

import app.content.DeviceIdUtils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.pelverix.base.SupperApplication;
import com.pelverix.enums.ACTION_TYPE;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddDGTask implements Serializable,Runnable
{

    private static final long serialVersionUID = 1L;

    /**
     * Shared by every task; at most two uploads run at once, and later tasks wait in the pool's
     * queue.
     */
    static ExecutorService pool=Executors.newFixedThreadPool(2);

    /**
     * Queues a task that reports the action on the book to the server.
     */
    public static void submit(String bookId, ACTION_TYPE actionType,String requestId)
    {
        pool.submit(new AddDGTask(bookId, actionType, requestId));
    }

    String bookId;

    ACTION_TYPE at;

    final String requestId;

    public AddDGTask(String bookId, ACTION_TYPE actionType,String requestId)
    {
        this.bookId = bookId;
        this.at = actionType;
        this.requestId=requestId;
    }

    private static volatile String dgImei=null;

    @Override
    public void run()
    {
        try {
            if(AppPreferences.getUser()!=null) {

                // Resolved by the first run that has a user, then reused by every later task; when
                // the telephony id is missing, unreadable or fails the validity check, the value
                // is an underscore followed by the client device id.
                if(dgImei==null) {
                    String hbDeviceId = null;
                    try {
                        TelephonyManager tm = (TelephonyManager) SupperApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                        if (tm != null) {
                            hbDeviceId = tm.getDeviceId();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (DeviceIdUtils.isValidDeviceId(hbDeviceId)) {
                        dgImei = hbDeviceId;
                    } else {
                        dgImei = "_" + SettingService.getClientDeviceId();
                    }
                }


                new UserApi().uploadDgMessage(dgImei,bookId, at, 1, at.name(),requestId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
