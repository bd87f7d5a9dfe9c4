package com.core.sdk.core;

import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.core.sdk.event.ServiceStateEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import roboguice.service.RoboService;

/**
 * 所有Service的基类：在BaseApplication注册为消息处理者，收到的事件交给doExecuteEvent；
 * submitDoWhat提交的工作在该Service自己的工作线程上依次交给doExecuteDoWhat。
 * 创建与销毁时发送ServiceStateEvent(发往Location.any)。
 */
public abstract class BaseService extends RoboService implements MessageHandListener, MessageSendListener {

    private final Location from = new Location(getClass().getName());

    private volatile BaseApplication app = null;

    private ExecutorService worker = null;

    @Override
    public void onCreate() {
        super.onCreate();
        app = (BaseApplication) getApplication();
        // One thread, so submitDoWhat work runs one item at a time, in submission order.
        worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, getClass().getSimpleName() + "-worker");
                // Daemon, so the worker never keeps the process alive on its own.
                t.setDaemon(true);
                return t;
            }
        });
        // Order matters: register first, then announce creation, then doCreate, so subclass code
        // finds app and worker ready.
        app.registerTtListener(this);
        sendEvent(new ServiceStateEvent(getLocation(), Location.any, ServiceStateEvent.State.create));
        doCreate();
    }

    @Override
    public void onDestroy() {
        // finally makes sure the destroy event, unregistering and worker shutdown happen even if
        // doDestroy throws.
        try {
            doDestroy();
        } finally {
            sendEvent(new ServiceStateEvent(getLocation(), Location.any, ServiceStateEvent.State.destroy));
            app.unRegisterTtListener(this);
            // Work already queued still runs; submitDoWhat after this is silently dropped.
            worker.shutdown();
            super.onDestroy();
        }
    }

    /**
     * 默认不支持绑定
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * onCreate的最后调用
     */
    protected abstract void doCreate();

    /**
     * onDestroy的开始调用
     */
    protected abstract void doDestroy();

    /**
     * 处理发给该Service的事件(在事件线程上)
     */
    protected void doExecuteEvent(BaseEvent event) {
    }

    /**
     * 处理submitDoWhat提交的工作(在该Service的工作线程上)
     */
    protected void doExecuteDoWhat(DoWhat what) {
    }

    /**
     * 提交一项工作，在工作线程上按提交顺序执行
     */
    protected final void submitDoWhat(final DoWhat what) {
        // A null item, or a call before onCreate or after onDestroy, is ignored without error.
        if (what == null || worker == null || worker.isShutdown()) {
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // A failing item is logged and does not stop the items queued after it.
                try {
                    doExecuteDoWhat(what);
                } catch (Exception e) {
                    LogUtil.e(getClass().getSimpleName(), "doExecuteDoWhat failed, what=" + what.getWhat(), e);
                }
            }
        });
    }

    @Override
    public final void executeEvent(BaseEvent event) {
        doExecuteEvent(event);
    }

    @Override
    public void executeMessage(Message msg) {
    }

    /**
     * 让一个模块不再收到事件和消息(它是消息处理者时从应用的注册表中移除)
     */
    public static void removeListener(MessageSendListener listener) {
        BaseApplication app = BaseApplication.getBaseInstance();
        // A listener that does not also handle messages was never registered, so nothing is done.
        if (app != null && listener instanceof MessageHandListener) {
            app.unRegisterTtListener((MessageHandListener) listener);
        }
    }

    protected final Location getLocation() {
        return new Location(getClass().getName());
    }

    protected static Location findLocation(Class<?> cls) {
        return new Location(cls.getName());
    }

    @Override
    public final void sendEvent(BaseEvent event) {
        // Filled only when empty, so a forwarded event keeps its first sender.
        if (event.getFrom() == null) {
            event.setFrom(getLocation());
        }
        app.sendEvent(event);
    }

    @Override
    public final void sendMessage(Message msg) {
        app.sendMessage(new BaseMessage(from, msg));
    }

    @Override
    public final void sendEmptyMessage(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        app.sendMessage(new BaseMessage(from, msg));
    }

    @Override
    public final void sendMessageDelayed(Message msg, long delayMillis) {
        app.sendMessageDelayed(new BaseMessage(from, msg), delayMillis);
    }

    @Override
    public final void sendEmptyMessageDelayed(int what, long delayMillis) {
        Message msg = Message.obtain();
        msg.what = what;
        app.sendMessageDelayed(new BaseMessage(from, msg), delayMillis);
    }
}
