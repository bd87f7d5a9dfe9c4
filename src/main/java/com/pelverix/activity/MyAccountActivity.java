/*
 * Shows the user's coin balance, coupon count and VIP days, and sends taps on its buttons to the
 * recharge, VIP, voucher, redeem-code and bill screens. UserPartTask fetches the balances again on
 * every onResume, and firstLoad limits the progress dialog to the first fetch. VIP days come from
 * AppPreferences and are redrawn after each fetch, whether it succeeded or not. The single
 * action-bar item opens a web bill page keyed by the user id encrypted with AES256Cipher.
 */
package com.pelverix.activity;

import api.ApiClient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytaria.lz77.LZ77;
import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.User;
import com.pelverix.model.UserPart1;
import com.pelverix.model.VipInfo;
import com.pelverix.task.CheckLoginTask;
import com.pelverix.task.UserPartTask;
import com.pelverix.util.AES256Cipher;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

public class MyAccountActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_user_account_gold_tv)
    TextView goldText;

    @InjectView(R.id.act_user_account_gold_btn)
    TextView goldButton;

    @InjectView(R.id.act_user_account_vouchers_tv)
    TextView vouchersText;

    @InjectView(R.id.act_user_account_vip_tv)
    TextView vipText;

    @InjectView(R.id.act_user_account_vip_btn)
    TextView vipButton;

    @InjectView(R.id.act_user_account_shaky_desc_tv)
    TextView shakyDescText;

    @InjectView(R.id.act_user_account_vouchers_layout)
    LinearLayout vouchersLayout;

    @InjectView(R.id.act_user_account_exchange_layout)
    LinearLayout exchangeLayout;

    /**
     * Stays true until the first load's onFinally, which keeps the progress dialog from showing on
     * reloads after later resumes.
     */
    private boolean firstLoad = true;

    public static Intent createIntent(Context context) {
        return new Intent(context, MyAccountActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_account;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        ActionBarMenu actionBarMenu = new ActionBarMenu("我的账户");
        ActionBarMenu.ItemView searchItemView = new ActionBarMenu.ItemView(getTopTextView("账单", 16));
        searchItemView.setClickable(true);
        List<ActionBarMenu.ItemView> itemViewList = new ArrayList<ActionBarMenu.ItemView>();
        itemViewList.add(searchItemView);
        actionBarMenu.setItems(itemViewList);
        return actionBarMenu;
    }

    @Override
    public void onActionBarClick(View childView) {
        super.onActionBarClick(childView);
        openBill();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goldButton.setOnClickListener(this);
        vipButton.setOnClickListener(this);
        vouchersLayout.setOnClickListener(this);
        exchangeLayout.setOnClickListener(this);
        // The shaky text from getA9 is shown only when it is non-empty; otherwise the view keeps
        // its layout visibility.
        String shaky = AppPreferences.getUmengConfig().getA9();
        if (StringUtil.isNotEmpty(shaky)) {
            shakyDescText.setVisibility(View.VISIBLE);
            shakyDescText.setText(shaky);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAccount();
    }

    private void loadAccount() {
        UserPartTask task = new UserPartTask(this) {
            @Override
            protected void onSuccess(UserPart1 o) throws Exception {
                UserPart1 userPart = o;
                showUserPart(userPart);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (firstLoad) {
                    showProgressDialog("正在加载用户数据...");
                }
            }

            // Calls super.onSuccess first, then writes the coin and coupon counts as plain
            // numbers.
            protected void showUserPart(UserPart1 userPart) throws Exception {
                super.onSuccess(userPart);
                goldText.setText(userPart.getCoin() + "");
                vouchersText.setText(userPart.getCoupon() + "");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (firstLoad) {
                    closeProgressDialog();
                    firstLoad = false;
                }
                updateVipView();
            }
        };
        task.execute();

    }

    /**
     * Uses 0 days when there is no VipInfo. A null VipInfo shows "0" and "开通"; 30 days shows "30"
     * and "续期".
     */
    private void updateVipView() {
        VipInfo vipInfo = AppPreferences.getVipInfo();
        long day = 0;
        if (vipInfo != null) {
            day = vipInfo.getVipFreeTime();
        }
        vipText.setText(day + "");
        if (day > 0) {
            vipButton.setText("续期");
        } else {
            vipButton.setText("开通");
        }
    }


    @Override
    public void onClick(View v) {
        if (v == goldButton) {
            PlatformUtil.onEvent(this, "Account_Recharge");
            // startPayActivity reports whether it handled the payment; on false the R1Activity
            // screen opens with "个人中心".
            boolean useSDK = PlatformUtil.startPayActivity(this);
            if (!useSDK) {
                startActivity(R1Activity.createIntent(this, "个人中心"));
            }
        } else if (v == vipButton) {
            startActivity(VIPZoneActivity.createIntent(this));
            HashMap<String,String> map = new HashMap<String, String>();
            // Logs the button's current text, so the event tells a renewal ("续期") from a first
            // purchase ("开通").
            map.put("Account_Recharge_VIP",vipButton.getText().toString());
            PlatformUtil.onEventWithMap(this,"Account_Recharge_VIP",map);
        } else if (v == vouchersLayout) {
            startActivity(MyVouchersActivity.createIntent(this));
        } else if (v == exchangeLayout) {
            startExchange();
        }
    }

    private void startExchange() {
        // CheckLoginTask must succeed before the redeem screen opens. onExchangeReady calls
        // super.onSuccess, then logs the event and starts UserExchangeCenterActivity.
        new CheckLoginTask(this) {
            @Override
            protected void onSuccess(Void o) throws Exception {
                onExchangeReady(o);
            }

            protected void onExchangeReady(Void v) throws Exception {
                super.onSuccess(v);
                PlatformUtil.onEventWithParam("Account_Convert_Code","激活兑换码");
                startActivity(UserExchangeCenterActivity.createIntent(MyAccountActivity.this));
            }

        }.execute();
    }

    /**
     * 打开账单
     */
    private void openBill() {
        PlatformUtil.onEvent(MyAccountActivity.this,"Account_Bill");
        User user = AppPreferences.getUser();
        // Without a stored user it shows "请先登录" and opens nothing.
        if (user == null) {
            ToastUtil.show(this, "请先登录");
            return;
        }
        String uid;
        try {
            // Encrypts the user id with the key from LZ77.k1(). If encryption fails, the stack
            // trace is printed and no page opens.
            uid = AES256Cipher.AES_Encode(user.getUserID(), LZ77.k1());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The encrypted id is appended as is to the relative page path, which ApiClient.getH5Url
        // resolves before WebViewActivity loads it under the title "账单".
        String sysUrlStr = "/page/spa/billShow.html?uid=" + uid;
        startActivity(WebViewActivity.newIntent(this, "账单", ApiClient.getH5Url(sysUrlStr), false));
    }

}
