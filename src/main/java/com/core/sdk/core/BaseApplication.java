package com.core.sdk.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.core.sdk.task.TaskService;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 应用基类：模块(Activity、Fragment、Service、TaskService)在此注册为消息处理者，事件和消息经由它分发。
 * <ul>
 * <li>事件按目标分发：目标为Location.any时发给所有已注册模块，否则只发给类名等于目标uri的模块；
 * 分发在事件线程上执行，界面操作需经postRunOnUi切回UI线程。</li>
 * <li>消息发给所有已注册模块的executeMessage，在UI线程执行，可延时，可按what移除。</li>
 * </ul>
 */
public class BaseApplication extends Application {

    private static final String TAG = "BaseApplication";

    /**
     * volatile so that threads other than the one running onCreate see the instance.
     */
    private static volatile BaseApplication instance = null;
    private static volatile DefaultMessageSenderListenerImpl defaultMessageSender = null;

    /**
     * 已注册的消息处理者，按类名分组
     */
    private final Map<String, List<MessageHandListener>> handListeners =
            new ConcurrentHashMap<String, List<MessageHandListener>>();

    /**
     * A single thread, so events run one at a time in send order and never on the UI thread.
     */
    private final ExecutorService eventExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "event-dispatcher");
            t.setDaemon(true);
            return t;
        }
    });

    private Handler uiHandler = null;

    private TaskService taskService = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        defaultMessageSender = new DefaultMessageSenderListenerImpl(this);
        // Created up front so the handler exists before any module sends.
        getUiHandler();
        // TaskService receives the TaskEvents addressed to TaskService.LOCATION.
        taskService = new TaskService();
        registerTtListener(taskService);
    }

    /**
     * Bound to the main looper, so messages and UI tasks run on the UI thread whichever thread
     * sends them.
     */
    private Handler getUiHandler() {
        if (uiHandler == null) {
            synchronized (this) {
                if (uiHandler == null) {
                    uiHandler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            dispatchMessage2Listeners(msg);
                        }
                    };
                }
            }
        }
        return uiHandler;
    }

    public static BaseApplication getBaseInstance() {
        return instance;
    }

    /**
     * 不属于任何页面的代码用它发送事件和消息
     */
    public static DefaultMessageSenderListenerImpl getDefaultMessageSender() {
        return defaultMessageSender;
    }

    /**
     * 注册消息处理者，之后它能收到发往它类名的事件、发往Location.any的事件以及所有消息
     */
    public final void registerTtListener(MessageHandListener listener) {
        if (listener == null) {
            return;
        }
        // Keyed by runtime class name. A subclass is reached only by its own name, and a nested
        // class by its "Outer$Inner" name.
        String key = listener.getClass().getName();
        // The lock makes get-or-create and remove-when-empty atomic against each other. Otherwise
        // a register could add to a list that a concurrent unregister just dropped.
        synchronized (handListeners) {
            List<MessageHandListener> list = handListeners.get(key);
            if (list == null) {
                // Copy-on-write lets dispatch iterate while modules register or leave.
                list = new CopyOnWriteArrayList<MessageHandListener>();
                handListeners.put(key, list);
            }
            // Registering the same instance twice keeps one entry.
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public final void unRegisterTtListener(MessageHandListener listener) {
        if (listener == null) {
            return;
        }
        String key = listener.getClass().getName();
        synchronized (handListeners) {
            List<MessageHandListener> list = handListeners.get(key);
            if (list != null) {
                list.remove(listener);
                if (list.isEmpty()) {
                    handListeners.remove(key);
                }
            }
        }
    }

    /**
     * 是否有该类名的模块处于注册状态
     */
    public static boolean containsMessageHandListener(String className) {
        BaseApplication app = instance;
        if (className == null || app == null) {
            return false;
        }
        List<MessageHandListener> list = app.handListeners.get(className);
        return list != null && !list.isEmpty();
    }

    /**
     * The modules an event goes to: every registered one for Location.any (or no target),
     * otherwise those whose class name equals the target uri.
     */
    List<MessageHandListener> findReceivers(Location target) {
        // A snapshot: modules registered after this call don't get this event or message.
        List<MessageHandListener> result = new java.util.ArrayList<MessageHandListener>();
        // A null target is treated like Location.any.
        if (target == null || Location.any.getUri().equals(target.getUri())) {
            for (List<MessageHandListener> list : handListeners.values()) {
                result.addAll(list);
            }
        } else {
            List<MessageHandListener> list = handListeners.get(target.getUri());
            if (list != null) {
                result.addAll(list);
            }
        }
        return result;
    }

    public final void sendEvent(final BaseEvent event) {
        if (event == null) {
            return;
        }
        // Receivers are fixed on the sender's thread at send time. A module that unregisters
        // before the executor runs still gets the event.
        final List<MessageHandListener> receivers = findReceivers(event.getTarget());
        // With no matching module, nothing is queued and the event is only logged.
        if (receivers.isEmpty()) {
            LogUtil.d(TAG, "no receiver for event what=" + event.getWhat() + " target="
                    + (event.getTarget() == null ? null : event.getTarget().getUri()));
            return;
        }
        eventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (MessageHandListener listener : receivers) {
                    // One failing module doesn't stop delivery to the others.
                    try {
                        listener.executeEvent(event);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "executeEvent failed in " + listener.getClass().getName(), e);
                    }
                }
            }
        });
    }

    /**
     * A new Message is obtained for each send because a Message can be queued only once. The
     * caller's BaseMessage can then be sent again.
     */
    private Message copyForDispatch(BaseMessage message) {
        Message src = message.getMessage();
        Message msg = getUiHandler().obtainMessage(src.what, src.arg1, src.arg2, src.obj);
        msg.setData(src.getData());
        return msg;
    }

    public final void sendMessage(BaseMessage message) {
        if (message == null || message.getMessage() == null) {
            return;
        }
        getUiHandler().sendMessage(copyForDispatch(message));
    }

    public final void sendMessageDelayed(BaseMessage message, long delayMillis) {
        if (message == null || message.getMessage() == null) {
            return;
        }
        getUiHandler().sendMessageDelayed(copyForDispatch(message), delayMillis);
    }

    /**
     * 移除尚未分发的该what的消息
     */
    public final void removeMessage(int what) {
        // Only affects messages queued on this handler, which are the ones sent through this
        // class.
        getUiHandler().removeMessages(what);
    }

    private void dispatchMessage2Listeners(Message msg) {
        // Every message goes to every registered module. There is no target.
        for (MessageHandListener listener : findReceivers(Location.any)) {
            try {
                listener.executeMessage(msg);
            } catch (Exception e) {
                LogUtil.e(TAG, "executeMessage failed in " + listener.getClass().getName(), e);
            }
        }
    }

    public final void postRunOnUi(UITask uiTask) {
        if (uiTask != null) {
            // Runs on the UI thread after whatever is already queued there.
            getUiHandler().post(uiTask);
        }
    }

    /**
     * 不在UI线程时抛出IllegalStateException
     */
    public final void checkRunOnUI() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must run on the ui thread, current:" + Thread.currentThread().getName());
        }
    }

    /**
     * 不在主进程(进程名等于包名)时抛出IllegalStateException
     */
    public final void checkRunOnMain() {
        String processName = getCurrentProcessName(this);
        // When the process name can't be found, the check passes.
        if (processName != null && !processName.equals(getPackageName())) {
            throw new IllegalStateException("must run in the main process, current:" + processName);
        }
    }

    private static String getCurrentProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return null;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * 收集设备与版本信息(版本名、版本号及Build的各字段)，用于错误日志
     */
    public static Map<String, String> collectDeviceInfo(Context context) {
        // A LinkedHashMap, so version entries come first, followed by Build fields in the order
        // reflection lists them.
        Map<String, String> info = new LinkedHashMap<String, String>();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                info.put("versionName", pi.versionName == null ? "null" : pi.versionName);
                info.put("versionCode", String.valueOf(pi.versionCode));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "collectDeviceInfo: package info", e);
        }
        // Only Build's own fields are listed. The nested VERSION class is not included.
        for (Field field : Build.class.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                Object value = field.get(null);
                info.put(field.getName(), String.valueOf(value));
            } catch (Exception e) {
                // a field that can't be read is skipped
            }
        }
        LogUtil.d(TAG, "device info:" + info);
        return info;
    }
}
