package com.pelverix.base;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.pelverix.account.AccountUtils;
import com.pelverix.db.UserDao;
import com.pelverix.exception.BaseException;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.exception.ServerException;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import roboguice.RoboGuice;

/**
 * Base of the app's background work. execute() injects the task's fields, calls onPreExecute on the
 * UI thread, runs run() on a worker thread (retried up to getRetryCount() more times), then hands
 * the result to onSuccess or the error to onException, and always ends with onFinally, all three on
 * the UI thread.
 */
public abstract class BaseTask<T> {

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * With an unbounded queue, no threads beyond the 4 core threads are ever created. Extra tasks
     * wait in the queue.
     */
    private static final ExecutorService EXECUTOR = new ThreadPoolExecutor(4, 16, 30L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    /**
     * Class names of single tasks now running; a second single task of the same class is dropped
     * while the first runs.
     */
    private static final Set<String> RUNNING_SINGLE_TASKS = new HashSet<String>();

    protected final String tag = getClass().getSimpleName();

    protected Context context;

    private final Handler handler;

    /**
     * One receiver per task. Setting it again replaces the earlier one.
     */
    private ResultCallback<T> resultHandler;

    public BaseTask(Context context) {
        this(context, null);
    }

    public BaseTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        try {
            // A failed injection is only logged, so injected fields stay null and run() sees them
            // that way.
            RoboGuice.getInjector(context).injectMembersWithoutViews(this);
        } catch (Exception e) {
            Log.e(tag, "inject failed", e);
        }
    }

    /**
     * The task's work; runs on a worker thread.
     */
    protected abstract T run() throws Exception;

    protected void onPreExecute() throws Exception {
    }

    protected void onSuccess(T t) throws Exception {
    }

    /**
     * Shows the error to the user when the task is opened (see isOpened), and logs it in any case.
     */
    protected void onException(Exception e) throws RuntimeException {
        Log.e(tag, "task failed", e);
        if (isOpened() && context != null) {
            Toast.makeText(context, getErrorMessage(e), Toast.LENGTH_SHORT).show();
        }
    }

    protected void onFinally() throws RuntimeException {
    }

    /**
     * Whether the task's failures are shown to the user; tasks that run unseen return false.
     */
    protected boolean isOpened() {
        return true;
    }

    /**
     * How many more times run() is tried after a failure.
     */
    protected int getRetryCount() {
        return 0;
    }

    /**
     * A single task does not start while another task of the same class is running.
     */
    public boolean isSingleTask() {
        return false;
    }

    /**
     * When true, the task fails with NetworkInvalableException before run() if there is no network.
     */
    protected boolean needCheckNetWork() {
        return false;
    }

    public Context getContext() {
        return context;
    }

    protected Handler handler() {
        return handler;
    }

    /**
     * Adds a receiver of this run's stages, called after the task's own hooks; returns this task.
     */
    public BaseTask<T> setTaskResultTempHandler(ResultCallback<T> resultHandler) {
        this.resultHandler = resultHandler;
        return this;
    }

    public void execute() {
        final String key = getClass().getName();
        if (isSingleTask()) {
            synchronized (RUNNING_SINGLE_TASKS) {
                // add is false when the class name is already present. Keying by class name keeps
                // each subclass separate.
                if (!RUNNING_SINGLE_TASKS.add(key)) {
                    Log.i(tag, "single task already running, skipped");
                    return;
                }
            }
        }
        // Called on the main thread, onPreExecute runs before execute() returns.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                try {
                    onPreExecute();
                    if (resultHandler != null) {
                        resultHandler.onStart();
                    }
                } catch (Exception e) {
                    // A failing onPreExecute skips run() but still goes through deliver. That
                    // frees the single-task key and runs onFinally.
                    deliver(null, e, key);
                    return;
                }
                EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        T result = null;
                        Exception error = null;
                        try {
                            result = runWithRetry();
                        } catch (Exception e) {
                            error = e;
                        }
                        deliver(result, error, key);
                    }
                });
            }
        });
    }

    private T runWithRetry() throws Exception {
        if (needCheckNetWork() && !isNetworkAvailable()) {
            throw new NetworkInvalableException("网络无法连接");
        }
        // A negative count is treated as 0. Attempts = retry + 1, so getRetryCount() 2 gives up to
        // 3 runs of run().
        int retry = Math.max(0, getRetryCount());
        Exception last = null;
        for (int i = 0; i <= retry; i++) {
            try {
                return BaseTask.this.run();
            } catch (Exception e) {
                last = e;
                // An error a retry cannot mend ends the loop at once and is rethrown as is.
                if (isDontNeedRetryException(e)) {
                    break;
                }
                Log.w(tag, "run failed, try " + (i + 1) + "/" + (retry + 1), e);
            }
        }
        // last is never null here: the loop runs at least once and only falls through after an
        // exception.
        throw last;
    }

    private void deliver(final T result, final Exception error, final String key) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                try {
                    if (error == null) {
                        onSuccess(result);
                        if (resultHandler != null) {
                            resultHandler.onResult(result);
                            resultHandler.onSuccess(result);
                        }
                    } else {
                        onException(error);
                        if (resultHandler != null) {
                            resultHandler.onError(error);
                        }
                    }
                } catch (Exception e) {
                    // A throw from onSuccess or the receiver goes to onException. A throw from
                    // onException itself is only logged, so it cannot loop.
                    if (error == null) {
                        onException(e);
                        if (resultHandler != null) {
                            resultHandler.onError(e);
                        }
                    } else {
                        Log.e(tag, "onException failed", e);
                    }
                } finally {
                    // The key is freed before onFinally, so a single task started from onFinally
                    // is not dropped.
                    if (isSingleTask()) {
                        synchronized (RUNNING_SINGLE_TASKS) {
                            RUNNING_SINGLE_TASKS.remove(key);
                        }
                    }
                    try {
                        onFinally();
                    } finally {
                        if (resultHandler != null) {
                            resultHandler.onComplete();
                            resultHandler.onFinish();
                        }
                    }
                }
            }
        });
    }

    private static void runOnUi(Runnable r) {
        // Already on the main thread, the runnable runs inline and is not posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            UI_HANDLER.post(r);
        }
    }

    private boolean isNetworkAvailable() {
        if (context == null) {
            // Without a context the network is assumed up.
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Errors a retry cannot mend: the app's own checked errors (login, balance, keys) and a missing
     * network.
     */
    protected boolean isDontNeedRetryException(Exception e) {
        return e instanceof BaseException || e instanceof NetworkInvalableException;
    }

    /**
     * The text shown to the user for an error.
     */
    public static String getErrorMessage(Exception e) {
        if (e == null) {
            return "未知错误";
        }
        // These IOException subclasses are checked before the general IOException branch. Moving
        // that branch up would hide their messages.
        if (e instanceof NetworkInvalableException || e instanceof UnknownHostException
                || e instanceof ConnectException) {
            return "网络无法连接，请检查网络设置";
        }
        if (e instanceof SocketTimeoutException) {
            return "网络连接超时，请稍后重试";
        }
        if (e instanceof ServerException) {
            String tips = ((ServerException) e).getUserTips();
            // Empty tips fall back to the generic busy text.
            return tips != null && tips.length() > 0 ? tips : "服务器繁忙，请稍后重试";
        }
        if (e instanceof IOException) {
            return "网络连接失败，请稍后重试";
        }
        String msg = e.getMessage();
        // A null or blank message falls back to the unknown-error text.
        return msg != null && msg.trim().length() > 0 ? msg : "未知错误";
    }

    /**
     * Reports a server error as an analytics event named after the interface; other errors are only
     * logged.
     */
    public static void handServerException(Exception e) {
        if (!(e instanceof ServerException)) {
            Log.w("BaseTask", "handServerException", e);
            return;
        }
        ServerException se = (ServerException) e;
        Map<String, String> keyMap = se.getKeyMap();
        if (keyMap == null) {
            // When the exception has a map, err_msg is written into that same map.
            keyMap = new HashMap<String, String>();
        }
        keyMap.put("err_msg", String.valueOf(se.getMessage()));
        try {
            MobclickAgent.onEventValue(SupperApplication.getInstance(), se.getInterfaceName(), keyMap, 1);
        } catch (Exception ex) {
            Log.w("BaseTask", "report failed", ex);
        }
    }

    protected String toLowerCase(String s) {
        // Locale.ENGLISH keeps the result independent of the device locale; for example, Turkish
        // would lowercase "I" to a dotless ı.
        return s == null ? null : s.trim().toLowerCase(Locale.ENGLISH);
    }

    /**
     * The app's account on the device, or null when no one is logged in.
     */
    protected Account getLoginedAccount(AccountManager manager) throws Exception {
        return AccountUtils.getFirstAccount(manager);
    }

    /**
     * Removes the account from the device; true when it was removed.
     */
    @SuppressWarnings("deprecation")
    protected boolean removeOldAccount(AccountManager manager, Account account, UserDao userDao) throws Exception {
        if (account == null) {
            return false;
        }
        // AccountManagerFuture.getResult blocks until removal finishes, so this must not run on
        // the main thread.
        Boolean removed = manager.removeAccount(account, null, null).getResult();
        return removed != null && removed;
    }

    /**
     * Stores the logged-in user: an account named by the login name holds the password (also kept as
     * user data "pwd"), and the user goes to the database and preferences. Another account of the
     * app is removed first.
     */
    protected void createOrUpdateAccount(User user, String name, AccountManager manager, UserDao userDao) throws Exception {
        String accountName = toLowerCase(name);
        String pwd = user.getLgaxy();
        Account old = getLoginedAccount(manager);
        // Names are compared after trimming and lowercasing. A same-name account is updated in
        // place, and any other account is removed first.
        if (old != null && !old.name.equals(accountName)) {
            removeOldAccount(manager, old, userDao);
            old = null;
        }
        Account account = old;
        if (account == null) {
            account = new Account(accountName, SupperApplication.getInstance().getPackageName());
            manager.addAccountExplicitly(account, pwd, null);
        } else {
            manager.setPassword(account, pwd);
        }
        manager.setUserData(account, "pwd", pwd);
        // The user goes to the database when a dao is given, otherwise to preferences. It never
        // goes to both.
        if (userDao != null) {
            userDao.save(user);
        } else {
            AppPreferences.setUser(user);
        }
    }
}
