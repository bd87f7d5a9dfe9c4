/*
 * Shows a VIP subscription screen for the logged-in user: a header with name, avatar and expiry
 * date, the price of the "vip360" plan, a grid of privilege cards and a pop-up list of the other
 * plans. On creation it wires listeners, fills the privilege grid and starts VipRechargeListTask;
 * when that task ends, the "vip360" plan (or a built-in default) fills the price texts. Buying
 * goes through purchase, which picks a payment proxy loaded by reflection, the AlipayVipTask path,
 * or a dialog choosing between AlipayVipTask and WxPayTask. A successful recharge logs analytics
 * and broadcasts VIP_RECHARGE_SUCCESS. If the screen was opened with the single-buy action, it
 * then returns RESULT_OK with its original extras and closes.
 */
package com.pelverix.activity;

import api.UmengConfigService;


import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callbacks.PayTaskStatusCallback;
import callbacks.ResultCallback;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.VipRechargeAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.VipRechargeItem;
import com.pelverix.pay.PAY_TYPE;
import com.pelverix.service.SettingService;
import com.pelverix.task.VipRechargeListTask;
import com.pelverix.task.WxPayTask;
import com.pelverix.task.AlipayVipTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.ImageLoaderUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import roboguice.inject.InjectView;
import com.pelverix.holder.AbstractBookItemHolder;
import com.pelverix.adapter.AdapterItem2;
import com.pelverix.adapter.GridAdapter;

/**
 * Serves as the click listener for the header, price and pop-up views and as the item listener for
 * the pop-up plan list. initViews runs straight after super.onCreate, so it needs the InjectView
 * fields to be bound by then.
 */
public class OpenVipActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /*** 单本购买的action*/
    private static final String ACTION_SINGLE_BUY = "ACTION_BY_SINGLE_BUY";

    /**
     * Builds the plain entry intent. The source path stored under VIP_OPEN_FROM is read twice:
     * onCreate logs a page view with it, and finish sets RESULT_OK when it equals
     * SignDetailActivity's class name.
     */
    public static Intent createIntent(Context ctx, String openFromPath) {
        Intent intent = new Intent(ctx, OpenVipActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(VIP_OPEN_FROM, openFromPath);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 创建单本购买界面的Intent
     */
    public static Intent createSingleBuyIntent(Context context, String openFromPath) {
        // The ACTION_SINGLE_BUY action makes a successful recharge close this screen with
        // RESULT_OK. The "need_close" flag is not read here; it only goes back to the caller
        // because the success paths copy every extra into the result intent.
        Intent intent = new Intent(context, OpenVipActivity.class);
        intent.setAction(ACTION_SINGLE_BUY);
        Bundle bundle = new Bundle();
        bundle.putBoolean("need_close", true);
        bundle.putString(VIP_OPEN_FROM, openFromPath);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 创建单本购买界面的Intent,并指定章节位置
     *
     * @param chapterIndex 章节位置
     * @param openFromPath 打开来源
     */
    public static Intent createSingleBuyIntentAtChapter(Context context, int chapterIndex, String openFromPath) {
        // Like createSingleBuyIntent, but also carries "start_chapter_id_index". Nothing here
        // reads it; it returns to the caller inside the copied extras when a single-buy recharge
        // succeeds.
        Intent intent = new Intent(context, OpenVipActivity.class);
        intent.setAction(ACTION_SINGLE_BUY);
        Bundle bundle = new Bundle();
        bundle.putBoolean("need_close", true);
        bundle.putString(VIP_OPEN_FROM, openFromPath);
        bundle.putInt("start_chapter_id_index", chapterIndex);
        intent.putExtras(bundle);
        return intent;
    }

    @InjectView(R.id.act_open_vip_action_bar_left)
    ImageView backButton;

    @InjectView(R.id.header_open_vip_layout)
    View headerLayout;

    @InjectView(R.id.act_open_vip_scroll_view)
    NestedScrollView scrollView;

    @InjectView(R.id.header_open_vip_icon)
    CircleImageView headerIcon;

    @InjectView(R.id.header_open_vip_name)
    TextView headerName;

    @InjectView(R.id.header_open_vip_date)
    TextView headerDate;

    @InjectView(R.id.header_open_vip_go_zone)
    TextView headerGoZone;

    @InjectView(R.id.header_open_vip_icon_flag)
    View headerIconFlag;

    @InjectView(R.id.act_open_vip_org_price)
    TextView orgPriceText;

    @InjectView(R.id.act_open_vip_cur_price)
    TextView curPriceText;

    @InjectView(R.id.act_open_vip_opening)
    TextView openButton;

    @InjectView(R.id.act_open_vip_other_go_meal)
    TextView otherGoMealText;

    @InjectView(R.id.act_open_vip_look_rule)
    TextView lookRuleText;

    @InjectView(R.id.act_open_vip_recycler)
    FamiliarRecyclerView recycler;

    @InjectView(R.id.act_open_vip_other_meal)
    RelativeLayout otherMealLayout;

    @InjectView(R.id.act_open_vip_other_meal_linear)
    LinearLayout otherMealLinear;

    @InjectView(R.id.act_open_vip_other_meal_list)
    ListView otherMealList;

    @InjectView(R.id.act_open_vip_other_meal_close)
    ImageView otherMealClose;

    /**
     * Built lazily on the first showOtherMeal call. While it is null, onItemClick ignores taps and
     * onDestroy skips its release.
     */
    private VipRechargeAdapter rechargeAdapter;

    private OpenVipFooterAdapter footerAdapter;

    /**
     * The plan sold by the main open button. It is set in loadVipItems' onFinally from the loaded
     * list, or by ensureVip360Item when the list has no "vip360" entry.
     */
    private VipRechargeItem vip360Item;

    /**
     * Plan list from VipRechargeListTask. It is replaced by the task defaults when the load fails,
     * or when it is still empty the first time the pop-up opens.
     */
    private List<VipRechargeItem> vipItems;

    private static final String VIP_OPEN_FROM="vip_open_from";//VIP开通来源

    @Override
    protected int getContentView() {
        return R.layout.act_open_vip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(VIP_OPEN_FROM)) {
            umengPvTj("VIP_Buy_PV", bundle.getString(VIP_OPEN_FROM));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the payment proxy only after initPaySdk has finished all three of its
        // setup calls.
        if (payProxyReady) {
            forwardActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header is rebuilt on every resume, so it shows the current login and VIP state after
        // the user returns from the login screen or a payment.
        refreshUserInfo();
    }

    private void initViews() {
        otherGoMealText.getPaint().setUnderlineText(true);
        headerLayout.setBackgroundColor(0xFF529BFF);
        backButton.setOnClickListener(this);
        headerGoZone.setOnClickListener(this);
        lookRuleText.setOnClickListener(this);
        openButton.setOnClickListener(this);
        otherMealLayout.setOnClickListener(this);
        otherGoMealText.setOnClickListener(this);
        otherMealClose.setOnClickListener(this);
        footerAdapter = new OpenVipFooterAdapter(this);
        // Four fixed privilege cards with no extra payload. All of them open the same detail page
        // when tapped.
        footerAdapter.addItem(new OpenVipFooterItem(R.drawable.footer_open_vip_free, "免费畅读", "VIP专区上万好书 在线免费阅读"), null);
        footerAdapter.addItem(new OpenVipFooterItem(R.drawable.footer_open_vip_identity, "尊贵身份", "点亮VIP身份标识 彰显尊贵身份"), null);
        footerAdapter.addItem(new OpenVipFooterItem(R.drawable.footer_open_vip_sale, "全场八折", "购买书籍享八折优惠 （除特价书）"), null);
        footerAdapter.addItem(new OpenVipFooterItem(R.drawable.footer_open_vip_repair, "免费补签", "每周可免费补签1天 周末抽奖不掉队"), null);
        recycler.setAdapter(footerAdapter);
        recycler.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {

            @Override
            public void onItemClick(FamiliarRecyclerView view, View v, int position) {
                // The built-in detail URL is used only when no server URL config is available;
                // otherwise the config's VIP description URL replaces it.
                RespURLInfo respURLInfo = UmengConfigService.getUrlInfo();
                String urlInfo = "https://web.reader.example/WebResource/page/spa/vipDetail.html?hostsdk=unshareable";
                if (respURLInfo != null) {
                    urlInfo = respURLInfo.getVipDesc();
                }
                OpenVipActivity.this.startActivity(BarHasSharedWebActivity.newIntent2(OpenVipActivity.this, "VIP特权详情", urlInfo, false));
                PlatformUtil.onEvent("VIP_Buy_Privilege_Clicked");
            }
        });
        // Posted so the jump to the top happens after the first layout pass, once the scroll view
        // knows its content height.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(NestedScrollView.FOCUS_UP);
            }
        });
        // The "other plans" link is shown only when the server config flag is non-zero.
        if (AppPreferences.getUmengConfig().getShowVipMoreMeal() == 0) {
            otherGoMealText.setVisibility(View.GONE);
        } else {
            otherGoMealText.setVisibility(View.VISIBLE);
        }
        // Runs last because its onFinally writes into the price texts bound above.
        loadVipItems();
    }

    private void showOtherMeal() {
        // The adapter is filled once. Later openings reuse it, so a plan list that arrives after
        // the first opening is not reflected in the pop-up.
        if (rechargeAdapter == null) {
            rechargeAdapter = new VipRechargeAdapter(this);
            if (vipItems == null || vipItems.size() == 0) {
                vipItems = VipRechargeListTask.getDefaultItems();
            }
            // "vip360" is left out because the main open button already sells it.
            for (VipRechargeItem vipItem : vipItems) {
                if ("vip360".equals(vipItem.getLevelId())) {
                    continue;
                }
                rechargeAdapter.addItem(vipItem, null);
            }
            otherMealList.setAdapter(rechargeAdapter);
            otherMealList.setOnItemClickListener(this);
        }
        // The pop-up is made visible first, so the grow animation is seen from scale 0.
        otherMealLayout.setVisibility(View.VISIBLE);
        // The update listener copies each animated value, 0 to 1 over 500 ms, into the X and Y
        // scale of both the close button and the inner panel.
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(otherMealLayout, "scale", 0, 1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                otherMealClose.setScaleX(progress);
                otherMealClose.setScaleY(progress);
                otherMealLinear.setScaleX(progress);
                otherMealLinear.setScaleY(progress);
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    /**
     * Mirror of showOtherMeal, scaling from 1 to 0. The outer layout stays visible until the
     * animation ends, so the shrink can be seen.
     */
    private void hideOtherMeal() {
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(otherMealLayout, "scale", 1, 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                otherMealClose.setScaleX(progress);
                otherMealClose.setScaleY(progress);
                otherMealLinear.setScaleX(progress);
                otherMealLinear.setScaleY(progress);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The layout is hidden only at the end, so it keeps covering the screen while the
                // panel shrinks.
                otherMealLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    /**
     * 刷新用户信息(vip状态)
     */
    private void refreshUserInfo() {
        // Reads the cached login user and VIP info from AppPreferences. No network call is made.
        User user = AppPreferences.getLoginUser();

        if (user != null) {
            headerName.setText(user.getTempNickNameBy());
            ImageLoaderUtil.displayUserAvatar(user.getUserIconURL(), user, headerIcon);
            VipInfo vipInfo = AppPreferences.getVipInfo();
            // A user counts as VIP only when the free time is positive. The end time is shown as a
            // yyyy-MM-dd date plus " 到期", and the button text changes to the renewal label.
            if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                headerIconFlag.setVisibility(View.VISIBLE);
                String vipTip = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(vipInfo.getVipEndTime()));
                vipTip += " 到期";
                headerDate.setText(vipTip);
                openButton.setText("续订VIP");
            } else {
                headerDate.setText("你还不是VIP哦");
            }
        } else {
            // With no logged-in user, both header texts show dash placeholders.
            headerName.setText("—— ——");
            headerDate.setText("—— ——");
        }
    }

    /**
     * 确保vip360Item不为空,否则使用默认套餐
     */
    private void ensureVip360Item() {
        // Used both after loading and before buying, so the price texts and purchase never work
        // with a null plan.
        if (vip360Item == null) {
            vip360Item = new VipRechargeItem("vip360", 360, 9800, 98, 600);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == lookRuleText) {
            startActivity(WebViewActivity.newIntent(OpenVipActivity.this, "VIP规则", "https://act.reader-events.example/qa?hostsdk=unshareable&entry=vip", false));
            PlatformUtil.onEvent("VIP_Buy_Rule_Clicked");
        } else if (v == headerGoZone) {
            startActivity(VIPZoneActivity.createIntent(OpenVipActivity.this));
            PlatformUtil.onEvent("VIP_Buy_Enter_Vip_Clicked");
        } else if (v == otherGoMealText) {
            showOtherMeal();
            PlatformUtil.onEvent("VIP_Buy_Other");
        } else if (v == otherMealClose) {
            hideOtherMeal();
        } else if (v == openButton) {
            // Temporary users are sent to login instead of paying. They can buy after returning,
            // and onResume then refreshes the header.
            if (isTempUser()) {
                Intent userIntent = LoginActivityNew.getLoginIntent(OpenVipActivity.this);
                startActivity(userIntent);
            } else {
                ensureVip360Item();
                purchase(vip360Item);
                // The analytics label is in months, using integer division: 360 days gives "12个月",
                // and 45 days gives "1个月".
                umengClickTj("VIP_Buy_Position_Clicked", vip360Item.getDayNum() / 30 + "个月");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (rechargeAdapter != null) {
            // Converts the list position into an adapter index. A tap on a header row gives a
            // negative index and is ignored.
            position -= otherMealList.getHeaderViewsCount();
            if (position >= 0) {
                if (isTempUser()) {
                    Intent userIntent = LoginActivityNew.getLoginIntent(OpenVipActivity.this);
                    startActivity(userIntent);
                } else {
                    AdapterItem2 item2 = rechargeAdapter.getAdapterItem(position);
                    if (item2 != null && item2.getData() instanceof VipRechargeItem) {
                        // Hides the pop-up at once, with no animation, before payment starts.
                        otherMealLayout.setVisibility(View.GONE);
                        VipRechargeItem rechargeItem = (VipRechargeItem) item2.getData();
                        purchase(rechargeItem);
                        umengClickTj("VIP_Buy_Position_Clicked", rechargeItem.getDayNum() / 30 + "个月");
                    }
                }
            }
        }

    }

    @Override
    public void finish() {
        // Sets RESULT_OK whenever the screen was opened from SignDetailActivity, whether or not
        // anything was bought.
        if(SignDetailActivity.class.getName().equals(getIntent().getStringExtra(VIP_OPEN_FROM)))
            setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both adapters are released. The payment proxy is destroyed only if it was fully
        // initialised.
        if (rechargeAdapter != null) {
            rechargeAdapter.destroy();
        }
        if (footerAdapter != null) {
            footerAdapter.destroy();
        }
        if (payProxyReady) {
            destroyPaySdk();
        }
    }

    private void purchase(final VipRechargeItem item) {
        // A null plan is ignored.
        if (item == null) {
            return;
        }
        // Proxy route: the first purchase initialises the proxy, whose ready callback then starts
        // the payment for this plan; later purchases call startVipPay directly.
        if (PlatformUtil.isHuaweiPayEnabled()) {
            if (payProxyReady) {
                startVipPay(item);
            } else {
                initPaySdk(item);
            }
        } else {
            // For every app type except shuxiang, the payment choice dialog is skipped and
            // AlipayVipTask is used.
            if (PathUtil.getAppType() != PathUtil.AppType.shuxiang) {
                payByAlipay(item);
                return;
            }
            Bundle bundle = new Bundle();
            // The plan goes into the dialog bundle under "vri" as a Serializable, and whichever
            // callback fires reads it back from there.
            bundle.putSerializable("vri", item.cloneSelf());
            showChoiceDialog(OpenVipActivity.this, "提示", "请选择支付方式", bundle, new ProxyOnClickListener.DialogCallBack() {

                @Override
                public void onOK(Bundle data) {
                    VipRechargeItem item2 = (VipRechargeItem) data.getSerializable("vri");
                    payByAlipay(item2);
                }

                @Override
                public void onCancel(Bundle data) {
                    VipRechargeItem item2 = (VipRechargeItem) data.getSerializable("vri");
                    payByGoldCoin(item2);
                }
            }, "微信支付", "支付宝支付");
        }
    }

    private void payByAlipay(VipRechargeItem item) {
        // An anonymous subclass that adds a progress dialog, result handling and error routing
        // around AlipayVipTask.
        new AlipayVipTask(this, item) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                handleAlipayResult((String) result);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("处理中...");
            }

            // Runs the task's own onSuccess first, then reacts to the result code.
            protected void handleAlipayResult(String resultCode) throws Exception {
                super.onSuccess(resultCode);
                // Any result other than "9000" only sends a location event through
                // MainActivity.sendLocationEvent and leaves the screen open.
                if (!"9000".equals(resultCode)) {
                    MainActivity.sendLocationEvent(BaseApplication.getDefaultMessageSender(), getLocation(), Location.any);
                } else {
                    // Success is handled only when cached VIP info exists; its end time is needed
                    // for the confirmation text.
                    VipInfo vipInfo = AppPreferences.getVipInfo();
                    if (vipInfo != null) {
                        //充值成功
                        VipRechargeItem rechargeItem = getRechargeItem();//充值的VIP信息
                        // Reports the plan's new price as an AlipayVipTask recharge, which also
                        // broadcasts VIP_RECHARGE_SUCCESS to executeEvent.
                        reportRechargeEvent(rechargeItem.getNewPrice(), PAY_TYPE.alipay);
                        String intentAction = getIntent().getAction();
                        boolean isSingleBook = ACTION_SINGLE_BUY.equalsIgnoreCase(intentAction);
                        String levelMonths = (rechargeItem.getDayNum() / 30) + "个月";
                        // In single-buy mode the original extras, such as the chapter index, go
                        // back to the caller before the screen closes.
                        if (isSingleBook) {
                            // 需要关闭
                            Intent intent = new Intent();
                            Bundle bundle = getIntent().getExtras();
                            if (bundle != null) {
                                intent.putExtras(bundle);
                            }
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            // Fills in the day count and the end date. A 360-day plan, for
                            // example, gives "(360)天档". Exceptions from showing the dialog are
                            // swallowed.
                            String msg = String.format("你已成功开通VIP服务(%d)天档,有效期至" + DateUtil.formatDate(vipInfo.getVipEndTime(), "yyyy-MM-dd"), getRechargeItem().getDayNum());
                            try {
                                SupperActivity.showConfirmDialog(OpenVipActivity.this, "温馨提示", msg, "确定", new ProxyOnDismissListener.DialogCloseCallBack() {

                                    @Override
                                    public void onDismiss(Context ctx, Bundle dataMap) {

                                    }
                                }, null);
                            } catch (Exception e) {
                            }
                        }
                        // The completion event is logged in both modes, labelled with the whole
                        // months worked out above.
                        umengClickTj("VIP_Buy_Position_Done", levelMonths);
                    }
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                String msg = e.getMessage();
                // Insufficient balance is detected either by GoldCoinTooLittleException or by the
                // message containing "余额不足". It opens the recharge dialog; every other error gets
                // the task's default handling.
                if (e instanceof GoldCoinTooLittleException || (msg != null && msg.contains("余额不足"))) {
                    showRechargeDialog();
                } else {
                    super.onException(e);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Closes the progress dialog after success or failure alike.
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    private void payByGoldCoin(VipRechargeItem item) {
        // Only the progress dialog and error routing are added here; a successful WxPayTask result
        // is left to the task's own onSuccess.
        new WxPayTask(this, item) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("处理中...");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                String msg = e.getMessage();
                // Shows the raw error message as a toast before deciding between the recharge
                // dialog and default handling.
                ToastUtil.show(SupperApplication.getAppContext(), "errMsg=" + msg);
                if (e instanceof GoldCoinTooLittleException || (msg != null && msg.contains("余额不足"))) {
                    showRechargeDialog();
                } else {
                    super.onException(e);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * Static helper that builds the analytics parameters: price, channel, hobby id, version code
     * and, for a logged-in user, a role id with "1999" used when the role is empty.
     */
    public static void reportRechargeEvent(float money, PAY_TYPE payType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("price", String.valueOf(money));
        params.put("channel_id", SupperApplication.getChannelId());
        params.put("hobby_tag_id", "" + AppPreferences.getUMengHobbyId());
        params.put("version_code", "" + SettingService.getVersionCode());
        User user = AppPreferences.getLoginUser();
        if (user != null) {
            String roleID = user.getUserRoleID();
            roleID = StringUtil.isEmpty(roleID) ? "1999" : roleID;
            params.put("user_type", roleID);
        }
        // Only alipay and wxpay have an event key. For any other pay type, neither the success
        // broadcast nor the analytics event is sent.
        String key = null;
        if (payType == PAY_TYPE.alipay) {
            key = "recharge_vip_alipay";
        } else if (payType == PAY_TYPE.wxpay) {
            key = "recharge_vip_weixin";
        }
        if (key != null) {
            MessageSendListener messageSendListener = SupperApplication.getDefaultMessageSender();
            if (messageSendListener != null) {
                // The broadcast carries the pay type's enum name under "pay_type"; executeEvent on
                // any open instance of this screen reacts to it.
                BaseEvent baseEvent = new BaseEvent(Location.any, SettingService.VIP_RECHARGE_SUCCESS);
                HashMap<String, String> exp = new HashMap<String, String>();
                exp.put("pay_type", payType.name());
                baseEvent.setExtra(exp);
                messageSendListener.sendEvent(baseEvent);
            }
            // The analytics event is counted with value 1.
            MobclickAgent.onEventValue(SupperApplication.getAppContext(), key, params, 1);
        }

    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        // A recharge success event from any source, not only this screen's own tasks, closes a
        // single-buy screen. The work is posted to the UI thread because it calls setResult and
        // finish.
        if (event.getWhat() == SettingService.VIP_RECHARGE_SUCCESS) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    boolean isSingleBook = ACTION_SINGLE_BUY.equalsIgnoreCase(getIntent().getAction());
                    if (isSingleBook) {
                        // 需要关闭
                        Intent intent = new Intent();
                        Bundle bundle = getIntent().getExtras();
                        if (bundle != null) {
                            intent.putExtras(bundle);
                        }
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }

    private void loadVipItems() {

        // A progress dialog with an empty message is shown while the plan list loads.
        new VipRechargeListTask(this) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                applyVipItems((List<VipRechargeItem>) result);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // After default error handling, the built-in plans are used so that onFinally
                // still has a list to scan.
                super.onException(e);
                vipItems = VipRechargeListTask.getDefaultItems();
            }

            // Runs the task's own onSuccess before storing the loaded list.
            protected void applyVipItems(List<VipRechargeItem> items) throws Exception {
                super.onSuccess(items);
                vipItems = items;
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Takes the first "vip360" entry; if there is none, ensureVip360Item supplies the
                // built-in plan.
                for (VipRechargeItem vipItem : vipItems) {
                    if ("vip360".equals(vipItem.getLevelId())) {
                        vip360Item = vipItem;
                        break;
                    }
                }
                ensureVip360Item();
                // Prices are cast to int, so fractions are dropped: a new price of 19.9 shows as
                // "19元".
                String orgPrice = "原价" + (int) vip360Item.getOldPrice() + "元";
                String curPrice = (int) vip360Item.getNewPrice() + "元";
                orgPriceText.setText(orgPrice);
                curPriceText.setText(curPrice);
                closeProgressDialog();
            }
        }.execute();

    }

    /**
     * Plain data for one privilege card: a drawable resource, a title and a description.
     * onBindItem reads them.
     */
    public static class OpenVipFooterItem {

        public int iconRes;
        public String title;
        public String desc;

        public OpenVipFooterItem(int iconRes, String title, String desc) {
            this.iconRes = iconRes;
            this.title = title;
            this.desc = desc;
        }
    }

    public static class OpenVipFooterHolder extends AbstractBookItemHolder {

        ImageView footerIcon;
        TextView footerName, footerDesc;

        public OpenVipFooterHolder(View view, Context context) {
            super(view, context);
        }

        @Override
        protected void onInitViews(View itemView) {
            footerIcon = (ImageView) findView(R.id.item_open_vip_footer_icon);
            footerName = (TextView) findView(R.id.item_open_vip_footer_name);
            footerDesc = (TextView) findView(R.id.item_open_vip_footer_desc);
        }

        @Override
        protected void onBindItem() {
            // A card with no data is left unbound.
            OpenVipFooterItem footerItem = (OpenVipFooterItem) getAdapterItem().getData();
            if (footerItem != null) {
                footerName.setText(footerItem.title);
                footerDesc.setText(footerItem.desc);
                footerIcon.setImageResource(footerItem.iconRes);
            }
        }

        @Override
        protected void onRefreshView() {

        }

        @Override
        protected void onRecycled() {
        }

        @Override
        protected void onDestroy() {

        }
    }

    /**
     * Grid adapter for the privilege cards. onInitViewTypes maps OpenVipFooterItem to the card
     * layout, and createHolder passes holder creation to newFooterHolder, a protected method that
     * can be overridden.
     */
    public static class OpenVipFooterAdapter extends GridAdapter {
        @Override
        protected AbstractBookItemHolder createHolder(View itemView, Context context, int viewType) {
            return newFooterHolder(itemView, context, viewType);
        }

        public OpenVipFooterAdapter(Context context) {
            super(context);
        }

        @Override
        protected void onInitViewTypes() {
            registerViewType(OpenVipFooterItem.class, R.layout.item_open_vip_footer_recycler);
        }

        protected OpenVipFooterHolder newFooterHolder(View itemView, Context context, int viewType) {
            return new OpenVipFooterHolder(itemView, context);
        }

        @Override
        protected void onRelease() {

        }
    }

    // 支付SDK为可选模块,通过反射加载
    private Object payProxy;

    /**
     * Becomes true only after all three setup invocations in initPaySdk succeed. If any step
     * throws, it stays false and the next purchase runs initPaySdk again.
     */
    private boolean payProxyReady = false;

    /**
     * Stays null until initPaySdk loads the class. Every proxy helper checks it and payProxy
     * before invoking anything.
     */
    private Class payProxyClass;

    /**
     * Loads the proxy by class name and makes an instance. It then calls initPaySdk with a ready
     * callback, setTaskStatus with progress-dialog hooks, and setVipCallback with a header
     * refresh, in that order. Any failure, including a missing class, is swallowed, so purchase
     * then does nothing.
     */
    private void initPaySdk(final VipRechargeItem item) {
        try {
            payProxyClass = Class.forName("com.hw.pay.PayProxy");
            payProxy = payProxyClass.newInstance();

            Class[] paramTypes = new Class[]{Activity.class, ResultCallback.class};
            Method method = payProxyClass.getDeclaredMethod("initPaySdk", paramTypes);
            method.setAccessible(true);
            // The ready callback starts payment for the plan that triggered initialisation, so the
            // first tap still ends in a purchase.
            method.invoke(payProxy, this, new ResultCallback() {
                @Override
                public void accept(Object result) {
                    if (item != null) {
                        startVipPay(item);
                    }
                }
            });

            method = payProxyClass.getDeclaredMethod("setTaskStatus", PayTaskStatusCallback.class);
            method.setAccessible(true);
            method.invoke(payProxy, new PayTaskStatusCallback() {
                @Override
                public void onTaskStart() {
                    showProgressDialog("");
                }

                @Override
                public void onTaskFinish() {
                    closeProgressDialog();
                }
            });

            method = payProxyClass.getDeclaredMethod("setVipCallback", ResultCallback.class);
            method.setAccessible(true);
            method.invoke(payProxy, new ResultCallback() {
                @Override
                public void accept(Object result) {
                    // Posted to the UI thread because refreshUserInfo updates views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshUserInfo();
                        }
                    });
                }
            });

            payProxyReady = true;

        } catch (Exception e) {
        }
    }

    private void startVipPay(VipRechargeItem item) {
        if (payProxyClass != null && payProxy != null) {
            try {
                // Looks up the method on each call. Reflection failures are ignored, so the user
                // gets no feedback.
                Method method = payProxyClass.getDeclaredMethod("startVipPay", VipRechargeItem.class);
                method.setAccessible(true);
                method.invoke(payProxy, item);
            } catch (Exception e) {
            }
        }
    }

    private void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        if (payProxyClass != null && payProxy != null) {
            try {
                // Passes activity results to the proxy's method named "onActiveResult". If no
                // method of that name exists, the result is silently dropped.
                Method method = payProxyClass.getDeclaredMethod("onActiveResult", int.class, int.class, Intent.class);
                method.setAccessible(true);
                method.invoke(payProxy, requestCode, resultCode, data);
            } catch (Exception e) {
            }
        }
    }

    private void destroyPaySdk() {
        if (payProxyClass != null && payProxy != null) {
            try {
                // Releases the proxy through its no-argument "destroy" method. onDestroy calls
                // this only when payProxyReady is true.
                Method method = payProxyClass.getDeclaredMethod("destroy");
                method.setAccessible(true);
                method.invoke(payProxy);
            } catch (Exception e) {
            }
        }
    }
}
