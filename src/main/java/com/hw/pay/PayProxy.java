/*
 * Drives HMS in-app payment for coin recharges and VIP purchases on behalf of an Activity.
 * initPaySdk connects a HuaweiApiClient and, once connected, hands the proxy to mInitCallback.
 * startPay or startVipPay then run a task that yields a PayReq, and toPay passes it to HuaweiPay.
 * The SDK's result screen returns through callback into onActiveResult, which verifies the
 * result's signature before reporting success. rechargeMode, the stored items and mPaying are
 * shared across these steps, and destroy disconnects and stops further reconnects.
 */
package com.hw.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.Location;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.HuaweiPay;
import com.huawei.hms.support.api.pay.PayResult;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.hw.HwConstant;
import com.hw.task.OpenVipTask;
import com.hw.task.RechargeTask;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.OpenVipActivity;
import com.pelverix.activity.R1Activity;
import com.pelverix.model.User;
import com.pelverix.model.VipRechargeItem;
import com.pelverix.model.recharge.RecItem;
import com.pelverix.pay.PAY_TYPE;
import com.pelverix.pay.PayChannel;
import com.pelverix.task.LoginTask2;
import com.pelverix.util.AppPreferences;

import java.util.HashMap;
import java.util.Map;

import callback.DataCallback;
import callback.TaskStatusListener;

public class PayProxy implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener, PayChannel {

    /**
     * Request codes passed to startResolutionForResult and resolveError. onActiveResult routes on
     * them, so they must differ from other request codes the host Activity handles.
     */
    private static final int PAY_REQ_SUCCESS_CODE = 999;
    private static final int PAY_REQ_ERROR_CODE = 998;

    /**
     * Values for rechargeMode. The mode picks both the toast wording and the success path in
     * onActiveResult.
     */
    private static final int RECHARGE_COIN = 0, RECHARGE_VIP = 1;

    private HuaweiApiClient mClient;

    private Activity mActivity;
    private DataCallback mInitCallback, mSingleCallback;
    private TaskStatusListener mTaskStatus;

    private RecItem mRecItem;
    private VipRechargeItem mVipRecItem;

    private int rechargeMode = RECHARGE_COIN;

    /**
     * mPaying is set in a task's onPreExecute and cleared once toPay or the task finishes. It
     * blocks a second start while one is running. isDestroy keeps the connection callbacks from
     * reconnecting or showing dialogs after destroy.
     */
    private boolean mPaying = false, isDestroy = false;

    /**
     * Passed to R1Activity.onRechargeSuccess when a coin recharge succeeds.
     */
    private String fromUrl;

    /**
     * Until init or initPaySdk runs, mActivity is null, so the pay starts only call onEnd.
     */
    public PayProxy() {

    }

    public PayProxy(Activity activity) {
        initPaySdk(activity);
    }

    public void setFromUrl(String fromUrl) {
        this.fromUrl = fromUrl;
    }

    @Override
    public void init(Context context, DataCallback initCallback) {
        // A non-Activity context is ignored, so no client is built and initCallback is never
        // called.
        if (context instanceof Activity) initPaySdk((Activity) context, initCallback);
    }

    @Override
    public void setSingleCallback(DataCallback singleCallback) {
        mSingleCallback = singleCallback;
    }

    @Override
    public void setTaskStatus(TaskStatusListener taskStatus) {
        mTaskStatus = taskStatus;
    }

    /**
     * @param t RecItem or VipRechargeItem
     */
    @Override
    public void startPay(Object t) {
        // Any other type does nothing.
        if (t instanceof VipRechargeItem) startVipPay((VipRechargeItem) t);
        else if (t instanceof RecItem) startPay((RecItem) t);
    }

    @Override
    public void callback(int requestCode, int resultCode, Intent data) {
        onActiveResult(requestCode, resultCode, data);
    }

    @Override
    public void destroy() {
        // Clearing mActivity turns later starts and results into no-ops that at most call onEnd.
        if (mClient != null) mClient.disconnect();
        mClient = null;
        mActivity = null;
        isDestroy = true;
    }

    public void initPaySdk(Activity a) {
        initPaySdk(a, null);
    }

    public void initPaySdk(Activity a, DataCallback initCallback) {
        if (a == null) return;
        if (mActivity != a) mActivity = a;
        // A new client is built on each call, including the reconnect from toPay.
        mClient = new HuaweiApiClient.Builder(mActivity)
                .addApi(HuaweiPay.PAY_API)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .build();
        mClient.connect(mActivity);
        // A call without a callback keeps the earlier mInitCallback.
        if (initCallback != null) mInitCallback = initCallback;
    }

    @Override
    public void onConnected() {
        // Passes the proxy itself, so the caller receives a connected channel.
        if (mInitCallback != null) mInitCallback.onCallback(this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        if (mActivity == null || isDestroy) return;
        // Reconnects only while the proxy is still attached and not destroyed.
        if (mClient != null && !mClient.isConnected()) mClient.connect(mActivity);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (mActivity == null || isDestroy) return;
        final int err = result.getErrorCode();
        // resolveError shows UI, so it is posted to the main looper. Its outcome returns to
        // onActiveResult with PAY_REQ_ERROR_CODE.
        new Handler(mActivity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HuaweiApiAvailability.getInstance().resolveError(mActivity, err, PAY_REQ_ERROR_CODE);
            }
        });
    }

    ////////// 处理付款结果
    public void onActiveResult(int requestCode, int resultCode, Intent data) {
        if (mActivity == null) return;
        // The verb used in the toasts. It reads "pay" for coin mode and "open" for VIP mode.
        String text = "支付";
        switch (rechargeMode) {
            case RECHARGE_COIN:
                text = "支付";
                break;
            case RECHARGE_VIP:
                text = "开通";
                break;
        }
        // Only RESULT_OK (-1) is handled. Canceled or other result codes show nothing, and the
        // busy state was already cleared in toPay.
        if (resultCode == -1) {
            switch (requestCode) {
                case PAY_REQ_ERROR_CODE:  //华为服务连接失败，重连
                    // A status of 0 reconnects unless the client is already connecting or
                    // connected. 13 is ignored, 8 shows a network toast, and any other value shows
                    // a failure with the code.
                    int status = data.getIntExtra("intent.extra.RESULT", 0);//华为定义的错误码
                    if (status == 0) {
                        if (!mClient.isConnecting() && !mClient.isConnected()) {
                            mClient.connect(mActivity);
                        }
                    } else if (status == 13) {
                        break;
                    } else if (status == 8) {
                        ToastUtil.show(mActivity, "网络连接失败，请检测");
                    } else {
                        ToastUtil.show(mActivity, text+"失败："+status);
                    }
                    break;
                case PAY_REQ_SUCCESS_CODE://支付结果返回码
                    // A null result info shows a generic failure toast.
                    PayResultInfo mPayResult = HuaweiPay.HuaweiPayApi.getPayResultInfoFromIntent(data);
                    if (mPayResult != null) {
                        switch (mPayResult.getReturnCode()) {
                            case 0: { //支付成功
                                // Collects the result fields that HwConstant.getNoSign turns into
                                // the text checked against getSign with the package's public key.
                                // orderID, withholdID and errMsg are added only when non-empty.
                                Map<String, Object> mapResName = new HashMap<>();
                                String amount = mPayResult.getAmount();
                                String requestId = mPayResult.getRequestId();
                                mapResName.put("returnCode", mPayResult.getReturnCode());
                                mapResName.put("userName", mPayResult.getUserName());
                                mapResName.put("requestId", mPayResult.getRequestId());
                                mapResName.put("amount", amount);
                                mapResName.put("time", mPayResult.getTime());
                                String orderID = mPayResult.getOrderID();
                                if (!TextUtils.isEmpty(orderID)) mapResName.put("orderID", orderID);
                                String withholdID = mPayResult.getWithholdID();
                                if (!TextUtils.isEmpty(withholdID)) mapResName.put("withholdID", withholdID);
                                String errMsg = mPayResult.getErrMsg();
                                if (!TextUtils.isEmpty(errMsg)) mapResName.put("errMsg", errMsg);

                                String signSrc = HwConstant.getNoSign(mapResName);
                                String sign = mPayResult.getSign();
                                boolean check = HwConstant.doCheck(signSrc, sign, HwConstant.getPublicKey(mActivity.getPackageName()));
                                // A failed check shows a failure toast and skips all success
                                // reporting.
                                if (!check) {
                                    ToastUtil.show(mActivity, text+"失败，请重试");
                                    break;
                                }
                                ToastUtil.show(mActivity, text+"成功");

                                switch (rechargeMode) {
                                    case RECHARGE_COIN:
                                        // Uses the item stored by startPay. Only when none is
                                        // stored is one built from the amount: "6.00" becomes
                                        // money 6.0 and coin 600.
                                        RecItem recItem = getRecItem(Float.valueOf(amount));
                                        R1Activity.onRechargeSuccess(recItem.getMoney(), recItem.getCoin(), PAY_TYPE.hw_pay, fromUrl, R1Activity.getSource(mActivity.getIntent()));
                                        // Broadcasts the success with the request id, from this
                                        // Activity's location to any receiver.
                                        MainActivity.sendRechargeSuccess(BaseApplication.getDefaultMessageSender(), new Location(mActivity.getClass().getName()), Location.any, requestId);
                                        break;
                                    case RECHARGE_VIP:
                                        // Refreshes the VIP data in the background, then reports
                                        // the amount as a float.
                                        refreshVIPInfo();
                                        OpenVipActivity.reportRechargeEvent(Float.valueOf(amount), PAY_TYPE.hw_pay);
                                        break;
                                }
                            }
                            break;
                            // Return code 30000 shows a cancel toast. Any other nonzero code shows
                            // a failure with that code.
                            case 30000: ToastUtil.show(mActivity, "取消" + text); //取消
                            break;
                            default: ToastUtil.show(mActivity, text+"失败："+mPayResult.getReturnCode());
                            break;
                        }
                    } else {
                        ToastUtil.show(mActivity, text+"失败，请重试");
                    }
                    break;
            }
        }
    }

    /**
     * 刷新 vip 信息
     */
    private void refreshVIPInfo() {
        // Runs on a new thread, so syncVipInfo and mSingleCallback both execute off the main
        // thread. Without a stored user or user ID it returns without calling back.
        new Thread() {
            @Override
            public void run() {
                User user = AppPreferences.getUser();
                if (user == null || StringUtil.isEmpty(user.getUserID())) return;
                LoginTask2.syncVipInfo(user.getUserID(), true);
                if (mSingleCallback != null) mSingleCallback.onCallback(AppPreferences.getVipInfo());
            }
        }.start();
    }

    /**
     * Every branch clears mPaying and calls onEnd. The caller's busy state therefore ends whether
     * or not the pay screen opens, and the final result arrives later through onActiveResult.
     */
    private void toPay(PayReq req) {
        if (mActivity == null) {
            mPaying = false;
            if (mTaskStatus != null) mTaskStatus.onEnd();
        } else if (mClient != null && mClient.isConnected()) {
            HuaweiPay.HuaweiPayApi.pay(mClient, req).setResultCallback(new ResultCallback<PayResult>() {
                @Override
                public void onResult(PayResult payResult) {
                    Status status = payResult.getStatus();
                    // Status code 0 opens the SDK's pay screen. Its result comes back with
                    // PAY_REQ_SUCCESS_CODE.
                    if (status.getStatusCode() == 0) {
                        try {
                            status.startResolutionForResult(mActivity, PAY_REQ_SUCCESS_CODE);
                        } catch (Exception e) {
                            ToastUtil.show(mActivity, "支付失败：" + e.getMessage());
                        }
                    } else {
                        ToastUtil.show(mActivity, "华为服务连接失败：" + status.getStatusCode());
                    }
                    mPaying = false;
                    if (mTaskStatus != null) mTaskStatus.onEnd();
                }
            });
        } else {
            // When the client is not connected, this path rebuilds and reconnects it. The user
            // must start the payment again.
            mPaying = false;
            if (mTaskStatus != null) mTaskStatus.onEnd();
            ToastUtil.show(mActivity, "连接服务器失败，请重试");
            initPaySdk(mActivity);
        }
    }

    /**
     * Builds an item only when none is stored. Coin is money times 100, truncated, so 0.5 gives
     * coin 50.
     */
    private RecItem getRecItem(float m) {
        if (mRecItem == null) {
            mRecItem = new RecItem();
            mRecItem.setMoney(m);
            mRecItem.setCoin((int) (m * 100.0f));
        }
        return mRecItem;
    }

    /**
     * Mode and item are set before the busy check. A call made while mPaying is true still
     * replaces mRecItem and rechargeMode, even though it starts no task.
     */
    public void startPay(RecItem item) {
        rechargeMode = RECHARGE_COIN;
        mRecItem = item;
        if (mActivity == null) {
            if (mTaskStatus != null) mTaskStatus.onEnd();
        } else if (!mPaying) {
            // The task passes its PayReq to toPay on success. On an exception it shows a toast and
            // clears the busy state itself.
            new RechargeTask(mActivity, item) {
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    if (mTaskStatus != null) mTaskStatus.onStart();
                    mPaying = true;
                }

                protected void onSuccess(PayReq result) throws Exception {
                    super.onSuccess(result);
                    toPay(result);
                }

                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    ToastUtil.show(mActivity, "支付失败，请重试");
                    mPaying = false;
                    if (mTaskStatus != null) mTaskStatus.onEnd();
                }
            }.execute();
        }
    }

    /**
     * Builds an item only when none is stored, choosing a plan by price. For example, 25 gives the
     * "vip90" item, and any unmatched value falls back to the "vip360" item, the same as 98.
     */
    private VipRechargeItem getVipRecItem(int m) {
        if (mVipRecItem == null) {
            switch (m) {
                case 12://vip30
                    mVipRecItem = new VipRechargeItem("vip30", 30, 1200, 12.0f, 50.0f);
                    break;
                case 25://vip90
                    mVipRecItem = new VipRechargeItem("vip90", 90, 2500, 25.0f, 150.0f);
                    break;
                case 50://vip180
                    mVipRecItem = new VipRechargeItem("vip180", 180, 5000, 50.0f, 300.0f);
                    break;
                case 98://vip360
                    mVipRecItem = new VipRechargeItem("vip360", 360, 9800, 98.0f, 600.0f);
                    break;
                default://vip360
                    mVipRecItem = new VipRechargeItem("vip360", 360, 9800, 98.0f, 600.0f);
                    break;
            }
        }
        return mVipRecItem;
    }

    /**
     * Works like the coin startPay, but uses OpenVipTask and RECHARGE_VIP. A result therefore
     * takes the VIP path in onActiveResult.
     */
    public void startVipPay(VipRechargeItem item) {
        rechargeMode = RECHARGE_VIP;
        mVipRecItem = item;
        if (mActivity == null) {
            if (mTaskStatus != null) mTaskStatus.onEnd();
        } else if (!mPaying) {
            new OpenVipTask(mActivity, item) {
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    if (mTaskStatus != null) mTaskStatus.onStart();
                    mPaying = true;
                }

                protected void onSuccess(PayReq result) throws Exception {
                    super.onSuccess(result);
                    toPay(result);
                }

                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    ToastUtil.show(mActivity, "支付失败，请重试");
                    mPaying = false;
                    if (mTaskStatus != null) mTaskStatus.onEnd();
                }
            }.execute();
        }

    }
}
