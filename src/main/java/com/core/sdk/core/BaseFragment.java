package com.core.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.core.sdk.R;

import roboguice.fragment.RoboFragment;

/**
 * 所有Fragment的基类：与BaseActivity一样在BaseApplication注册为消息处理者，可收发事件和消息；
 * 界面由getContentView的布局(及可选的ActionBar)组成。
 */
public abstract class BaseFragment extends RoboFragment implements MessageHandListener, MessageSendListener,
        OnActionBarItemSelectedListener {

    protected final String tag = getClass().getSimpleName();

    /**
     * Built once from the runtime class name and used as the source of every message this fragment
     * sends.
     */
    private final Location from = new Location(getClass().getName());

    private volatile BaseApplication app = null;

    /**
     * 根View：有ActionBar时为包含ActionBar和内容的LinearLayout，否则为内容布局
     */
    protected ViewGroup mGlobalView = null;

    protected AlertDialog progressDialog = null;

    /**
     * onStop后为true，onStart后为false
     */
    protected volatile boolean stopped = false;

    private ActionBarMenu mActionBar = null;

    /**
     * 内容布局的id
     */
    protected abstract int getContentView();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set here so app is ready before onCreate; onCreate only falls back to the activity when
        // this did not run.
        app = (BaseApplication) activity.getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (app == null) {
            app = (BaseApplication) getActivity().getApplication();
        }
        // Paired with unRegisterTtListener in onDestroy.
        app.registerTtListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself;
        // container only supplies layout params.
        ViewGroup content = (ViewGroup) inflater.inflate(getContentView(), container, false);
        mActionBar = onActionBarCreate();
        if (mActionBar != null) {
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            View actionBarView = inflateActionBarView();
            mActionBar.setViewAndListener(actionBarView, this);
            // The action bar is added first so it sits above the content, which then fills the
            // remaining height.
            layout.addView(actionBarView);
            layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mGlobalView = layout;
        } else {
            mGlobalView = content;
        }
        return mGlobalView;
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Volatile so work finishing on other threads can see the fragment is stopped.
        stopped = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed before unregistering so it does not outlive the fragment.
        closeProgressDialog();
        if (app != null) {
            app.unRegisterTtListener(this);
        }
    }

    public BaseApplication getApp() {
        return app;
    }

    protected final ViewGroup getGlobalView() {
        return mGlobalView;
    }

    /**
     * 创建ActionBar，返回null表示没有ActionBar
     */
    protected ActionBarMenu onActionBarCreate() {
        return null;
    }

    protected View inflateActionBarView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.layout_actionbar, null);
    }

    protected final ActionBarMenu getActionBarMenu() {
        return mActionBar;
    }

    @Override
    public void onActionBarClick(View view) {
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V find(int id) {
        // Null before onCreateView. The cast is unchecked, so a wrong V fails with
        // ClassCastException at the caller.
        return mGlobalView == null ? null : (V) mGlobalView.findViewById(id);
    }

    protected final Location getLocation() {
        return new Location(getClass().getName());
    }

    public static Location findLocation(Class<?> cls) {
        return new Location(cls.getName());
    }

    @Override
    public void executeEvent(BaseEvent event) {
    }

    @Override
    public void executeMessage(Message msg) {
    }

    @Override
    public final void sendEvent(BaseEvent event) {
        // Filled only when empty, so a forwarded event keeps its first sender.
        if (event.getFrom() == null) {
            event.setFrom(getLocation());
        }
        // app is set in onAttach or onCreate; sending before then throws NullPointerException.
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

    public final void removeMessage(int what) {
        app.removeMessage(what);
    }

    public final void postRunOnUi(UITask uiTask) {
        app.postRunOnUi(uiTask);
    }

    /**
     * 显示进度对话框；Fragment未附加或其Activity已结束时返回null
     */
    protected AlertDialog showProgressDialog(String message) {
        // Closes any earlier dialog first, so at most one is held.
        closeProgressDialog();
        Activity activity = getActivity();
        // Showing a dialog on a detached or finishing activity fails, so null is returned instead.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        progressDialog = BaseActivity.showProgressDialog(activity, message);
        return progressDialog;
    }

    protected void closeProgressDialog() {
        if (progressDialog != null) {
            // A failed dismiss is only printed; the reference is cleared either way.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }
}
