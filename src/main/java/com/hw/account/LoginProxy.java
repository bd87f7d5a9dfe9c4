/*
 * Drives HMS account sign-in for one activity and turns a successful sign-in into an AccountInfo
 * for the app. initLoginSdk builds a HuaweiApiClient with the default sign-in options and connects
 * it. signIn requests a sign-in when the client is connected; otherwise it reconnects and sets
 * isReLogin, so that onConnected repeats the sign-in. Results that need the user to act start an
 * activity with one of the request codes, and the host must pass its activity results to
 * onActiveForResult, which retries or reports the error. mTaskStatus gets onStart when an attempt
 * begins and onEnd when it finishes; destroy disconnects the client and clears the client and
 * activity.
 */
package com.hw.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.hwid.HuaweiId;
import com.huawei.hms.support.api.hwid.HuaweiIdSignInOptions;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.huawei.hms.support.api.hwid.SignInResult;
import com.pelverix.task.AccountTasks;

import callback.DataCallback;
import callback.TaskStatusListener;

/**
 * 华为账号登录代理类
 */
public class LoginProxy implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {
    /**
     * LOGIN_REQ_ERROR_CODE is only used for resolveError in onConnectionFailed; the other three
     * are passed to startActivityForResult by SignInCallback.
     */
    private static final int LOGIN_REQ_ERROR_CODE = 1000;
    private static final int LOGIN_REQ_SIGN_IN_AUTH = 1001;
    private static final int LOGIN_REQ_SIGN_IN_UNLOGIN = 1002;
    private static final int LOGIN_REQ_SIGN_IN_CHECK_PASSWORD = 1003;

    /**
     * Set when signIn had to connect first, so that onConnected calls signIn again once the
     * connection is up.
     */
    private boolean isReLogin = false;

    private Activity mActivity;
    private HuaweiApiClient mClient;
    private TaskStatusListener mTaskStatus;
    private DataCallback mCallback;

    /**
     * True after destroy; it stops onConnectionSuspended from reconnecting and onConnectionFailed
     * from resolving errors.
     */
    private boolean isDestroy = false;
    /**
     * Receives the AccountInfo on success, while mCallback receives this proxy after each
     * connection.
     */
    private DataCallback mSignInCallback;

    public void initLoginSdk(Activity activity) {
        initLoginSdk(activity, false);
    }
    /**
     * 初始化华为登录
     * @param activity
     * @param isRegister 为 true 时立即创建并连接客户端，否则只保存 activity
     */
    public void initLoginSdk(Activity activity, boolean isRegister) {
        // The true path delegates with a null callback, which also replaces any earlier mCallback;
        // the false path only stores the activity and builds no client.
        if (isRegister) {
            initLoginSdk(activity,null);
        }else{
            mActivity = activity;
            isDestroy = false;
        }
    }

    /**
     * 初始化华为登录
     * @param activity
     * @param callback
     */
    public void initLoginSdk(Activity activity, DataCallback callback) {
        if (activity == null)
            return;
        isDestroy = false;
        // 初始化
        if (mActivity != activity && activity != null) {
            mActivity = activity;
        }
        // Replaced on every call, even with null.
        mCallback = callback;
        // 华为登录参数配置
        HuaweiIdSignInOptions options = new HuaweiIdSignInOptions.Builder(HuaweiIdSignInOptions.DEFAULT_SIGN_IN).build();

        // 创建华为客户端
        mClient = new HuaweiApiClient.Builder(mActivity).addApi(HuaweiId.SIGN_IN_API, options)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        // Connecting is asynchronous; the outcome arrives in onConnected or onConnectionFailed.
        mClient.connect(mActivity);
    }


    // 登录
    public void signIn() {
        if (mClient == null || !mClient.isConnected()) {
            if (mActivity != null){
                if (mClient != null){
                   mClient.connect(mActivity);
                }else{
                    // With no client yet, this builds and connects one through the isRegister
                    // path.
                    initLoginSdk(mActivity,true);
                }
                isReLogin = true;
                if (mTaskStatus != null) {
                    mTaskStatus.onStart();
                }
            }else{
                // Without an activity nothing can connect, so the call returns without starting or
                // retrying.
                isReLogin = false;
            }
            return;
        }
        // Cleared so that a later reconnect does not start a second sign-in.
        isReLogin = false;
        PendingResult<SignInResult> signInResult = HuaweiId.HuaweiIdApi.signIn(mActivity, mClient);
        signInResult.setResultCallback(new SignInCallback());
        if (mTaskStatus != null) {
            mTaskStatus.onStart();
        }
    }

    public void setTaskStatus(TaskStatusListener status) {
        mTaskStatus = status;
    }

    public void setSignInCallback(DataCallback signInCallback) {
        mSignInCallback = signInCallback;
    }

    /**
     * 处理错误码请求
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActiveForResult(int requestCode, int resultCode, Intent data) {
        if (mActivity != null) {
            String errorMsg = "";
            // Errors reading the intent, including null data, are ignored, which leaves errorMsg
            // empty so that showErrorMsg falls back to its default text.
            try {
                SignInResult result = HuaweiId.HuaweiIdApi.getSignInResultFromIntent(data);
                errorMsg = result.getStatus().getStatusMessage();
            } catch (Exception e) {
            }
            if (requestCode == LOGIN_REQ_SIGN_IN_UNLOGIN) {
                // 用户登录未完成，拉起登录页面
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        signIn();
                        break;
                    default:
                        showErrorMsg(errorMsg);
                        break;
                }
            } else if (requestCode == LOGIN_REQ_SIGN_IN_AUTH) {
                // 华为登录授权请求
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The intent is parsed again here, and a successful result goes straight
                        // to handLoginSuccess.
                        SignInResult result = HuaweiId.HuaweiIdApi.getSignInResultFromIntent(data);
                        if (result.isSuccess()) {
                            // 华为授权成功
                            handLoginSuccess(result.getSignInHuaweiId());
                        } else {
                            showErrorMsg(errorMsg);
                        }
                        break;
                    default:
                        showErrorMsg(errorMsg);
                        break;
                }
            } else if (requestCode == LOGIN_REQ_SIGN_IN_CHECK_PASSWORD) {
                // 华为登录userId校验请求
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        signIn();
                        break;
                    default:
                        showErrorMsg(errorMsg);
                        break;
                }
            } else {
                // Any other request code, including LOGIN_REQ_ERROR_CODE from resolveError, ends
                // with the error toast and onEnd.
                showErrorMsg(errorMsg);
            }
        }
    }



    /**
     * 华为登录链接
     */
    @Override
    public void onConnected() {
        // The retry starts before mCallback is notified, and it also happens on reconnects
        // triggered by onConnectionSuspended.
        if (isReLogin) {
            signIn();
        }

        if(mCallback!=null){
            mCallback.onResult(this);
        }
    }

    /**
     * 登录中断
     * @param i
     */
    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects only while not destroyed and not already connected.
        if (mActivity != null && !isDestroy && mClient != null && !mClient.isConnected()) {
            mClient.connect(mActivity);
        }
    }

    /**
     * 登录失败回调
     * @param connectionResult
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // After destroy both conditions fail, so a late failure callback does nothing.
        if (mActivity != null && !isDestroy) {
            if (mTaskStatus != null) {
                mTaskStatus.onEnd();
            }
            final int err = connectionResult.getErrorCode();
            // The resolution UI is posted to the activity's main looper, so it runs on the main
            // thread whatever thread delivered the failure.
            Handler handler = new Handler(mActivity.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 服务不可用，提示用户更新服务
                    HuaweiApiAvailability.getInstance().resolveError(mActivity, err, LOGIN_REQ_ERROR_CODE);
                }
            });
        }
    }

    /**
     * 错误提示
     * @param errorMsg
     */
    private void showErrorMsg(String errorMsg) {
        if (mActivity != null) {
            // An empty message is replaced by a fixed "login failed, try again later" text.
            ToastUtil.show(mActivity, StringUtil.isEmpty(errorMsg) == true ? "登录失败,稍后重试" : errorMsg);
        }
        if (mTaskStatus != null) {
            mTaskStatus.onEnd();
        }
    }

    /**
     * 华为账号登录
     */
    private class SignInCallback implements ResultCallback<SignInResult> {
        @Override
        public void onResult(SignInResult result) {
            if (result.isSuccess()) {
                // 用户已授权过,处理授权结果
                handLoginSuccess(result.getSignInHuaweiId());
            } else {
                int statusCode = result.getStatus().getStatusCode();
                String errorMsg = result.getStatus().getStatusMessage();
                Intent data = null;
                // Codes 2001, 2002 and 2004 carry an intent that is started with
                // LOGIN_REQ_SIGN_IN_UNLOGIN, LOGIN_REQ_SIGN_IN_AUTH and
                // LOGIN_REQ_SIGN_IN_CHECK_PASSWORD respectively; each result comes back through
                // onActiveForResult.
                if (statusCode == 2001) {
                    // 用户登录未完成，获取授权页面
                    data = result.getData();
                    if (data != null && mActivity != null) {
                        mActivity.startActivityForResult(data, LOGIN_REQ_SIGN_IN_UNLOGIN);
                    } else {
                        result.getStatus().getStatusMessage();
                        showErrorMsg(errorMsg);
                    }
                } else if (statusCode == 2002) {
                    // 用户未登录，获取授权页面
                    data = result.getData();
                    if (data != null && mActivity != null) {
                        mActivity.startActivityForResult(data, LOGIN_REQ_SIGN_IN_AUTH);
                    } else {
                        showErrorMsg(errorMsg);
                    }
                } else if (statusCode == 2004) {
                    // Userid登录
                    data = result.getData();
                    if (data != null && mActivity != null) {
                        mActivity.startActivityForResult(data, LOGIN_REQ_SIGN_IN_CHECK_PASSWORD);
                    } else {
                        showErrorMsg(errorMsg);
                    }
                } else if(statusCode==2005){
                    //网络错误
                    if(mActivity!=null){
                        // Code 2005 shows its own network message instead of the status message,
                        // but still ends the task.
                        ToastUtil.show(mActivity,"网络无法连接,请检测");
                    }
                    if (mTaskStatus != null) {
                        mTaskStatus.onEnd();
                    }
                }else{
                    showErrorMsg(errorMsg);
                }

            }
        }
    }

    /**
     * 登录成功回调
     * @param account
     */
    private void handLoginSuccess(SignInHuaweiId account) {
        if (mSignInCallback != null) {
            AccountTasks.AccountInfo accountInfo = new AccountTasks.AccountInfo();
            // The user id is the MD5Util digest of the open id with "huawei" appended, so the same
            // account always maps to the same id.
            accountInfo.userId = MD5Util.toMd5(account.getOpenId())+"huawei";
            accountInfo.nickName = account.getDisplayName();
            accountInfo.avatarUrl = account.getPhotoUrl();
            accountInfo.channel = "huawei";
            mSignInCallback.onResult(accountInfo);
        }
        // onEnd fires even when no sign-in callback is set.
        if (mTaskStatus != null) {
            mTaskStatus.onEnd();
        }
    }

    /**
     * 销毁华为客户端
     */
    public void destroy() {
        if (mClient != null) {
            // After disconnecting, the client and activity are cleared, so signIn returns without
            // doing anything until initLoginSdk is called again.
            mClient.disconnect();
        }
        mClient = null;
        mActivity = null;
        isDestroy = true;
    }
}
