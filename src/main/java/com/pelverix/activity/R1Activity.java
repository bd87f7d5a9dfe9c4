package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.hw.activity.HwPayActivity;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.User;
import com.pelverix.model.recharge.DataRecConfig;
import com.pelverix.model.recharge.RecItem;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.pay.PAY_TYPE;
import com.pelverix.task.LoadRecConfigTask;
import com.pelverix.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 充值页面 (coin recharge): the balance and the recharge tiers of the server's recharge config
 * (the built-in tiers when it can't be loaded); a tier is paid on the pay screen.
 */
public class R1Activity extends SupperActivity implements AdapterView.OnItemClickListener {

    private static final String KEY_SOURCE = "recharge_source";

    /** The tier chosen here, paid by the pay screen when it opens. */
    public static final String KEY_REC_ITEM = "recharge_rec_item";

    @InjectView(R.id.act_r1_balance_tv)
    private TextView balanceView;

    @InjectView(R.id.act_r1_tiers_lv)
    private ListView tierListView;

    private final List<RecItem> tiers = new ArrayList<RecItem>();

    /**
     * from: where the recharge was started, kept for the stat records.
     */
    public static Intent createIntent(Context context, String from) {
        Intent intent = new Intent(context, R1Activity.class);
        intent.putExtra(KEY_SOURCE, from);
        return intent;
    }

    public static String getSource(Intent intent) {
        return intent == null ? null : intent.getStringExtra(KEY_SOURCE);
    }

    /**
     * The tiers of the config offered for a pay type: a tier's platform is 0 for every pay type,
     * otherwise it holds the platform flag of its pay type.
     */
    public static List<RecItem> getRecItems(DataRecConfig config, PAY_TYPE payType) {
        List<RecItem> items = new ArrayList<RecItem>();
        if (config == null || config.getConfigs() == null) {
            return items;
        }
        int flag = getPlatformFlag(payType);
        for (RecItem item : config.getConfigs()) {
            if (item.getPlatform() == 0 || (item.getPlatform() & flag) != 0) {
                items.add(item);
            }
        }
        return items;
    }

    private static int getPlatformFlag(PAY_TYPE payType) {
        return payType == null ? 0 : 1 << payType.ordinal();
    }

    /**
     * Records a finished recharge (stat record) and refreshes the balance shown.
     */
    public static void onRechargeSuccess(float money, int coin, PAY_TYPE payType, String fromUrl, String source) {
        StatRecord record = StatRecord.getNewInstance();
        record.setPage(StatPageType.recharge.name());
        record.setParentPage(fromUrl);
        record.setAction(StatActionType.recharge.name());
        record.setTarget(source);
        record.addParamForAction("money", money);
        record.addParamForAction("coin", coin);
        record.addParamForAction("pay_type", payType == null ? null : payType.name());
        SFHelper.addToDB(record);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_r1;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("充值");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tierListView.setOnItemClickListener(this);
        loadConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        User user = AppPreferences.getUser();
        balanceView.setText("余额: " + (user == null ? 0 : (int) user.getAndroidGoldNum()) + " 金币");
    }

    private void loadConfig() {
        new LoadRecConfigTask(this) {
            @Override
            protected void onSuccess(DataRecConfig dataRecConfig) throws Exception {
                super.onSuccess(dataRecConfig);
                showTiers(dataRecConfig);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                showTiers(DataRecConfig.getDefault());
            }
        }.execute();
    }

    private void showTiers(DataRecConfig config) {
        tiers.clear();
        if (config == null || config.getConfigs() == null || config.getConfigs().size() == 0) {
            config = DataRecConfig.getDefault();
        }
        tiers.addAll(config.getConfigs());
        List<String> texts = new ArrayList<String>();
        for (RecItem item : tiers) {
            texts.add(item.getShowPriceText() + " = " + item.getCoin() + " 金币"
                    + (item.getCoupon() > 0 ? " + " + item.getCoupon() + " 赠券" : ""));
        }
        tierListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, texts));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, HwPayActivity.class);
        intent.putExtra(KEY_SOURCE, getSource(getIntent()));
        intent.putExtra(KEY_REC_ITEM, tiers.get(position));
        startActivity(intent);
    }
}
