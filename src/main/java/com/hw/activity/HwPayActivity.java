/*
 * Shows a recharge screen that lists coin packages and hands the tapped one to a PayProxy, which
 * runs the payment while a progress dialog is shown and hidden through its task listener. The
 * package list comes from a RechargeConfigTask run on create, on every resume and on a
 * recharge-config event, and its onFinally fills the adapter from the config's PAY_TYPE.hw_pay
 * items, then PAY_TYPE.wxpay items, then a built-in list. A discount banner sits at the top of
 * rootLayout whenever the loaded config carries a discount. Leaving the page is held back until a
 * discount is stored in AppPreferences, and a RecDiscountTask then either shows a one-time
 * discount dialog or finishes the activity.
 */
package com.hw.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.ScreenUtil;
import com.hw.pay.PayProxy;
import com.pelverix.R;
import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.activity.R1Activity;
import com.pelverix.adapter.RechargeItemAdapter;
import com.pelverix.divider.WrapRecyclerView;
import com.pelverix.base.SupperActivity;
import com.pelverix.holder.RecItemHolder;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.JXImageItem;
import com.pelverix.model.recharge.DataRecConfig;
import com.pelverix.model.recharge.RecDiscount;
import com.pelverix.model.recharge.RecItem;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.pay.PAY_TYPE;
import com.pelverix.service.SettingService;
import com.pelverix.task.RechargeConfigTask;
import com.pelverix.task.ActivityPosterTask;
import com.pelverix.task.RecDiscountTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.DiscountDialogs;
import com.pelverix.util.PlatformUtil;
import com.pelverix.widget.RechargeActiveWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.UmengConfigService;

import roboguice.inject.InjectView;

import callback.TaskStatusListener;

/**
 * Implements the item-click callback so that taps on mListView rows reach onItemClick.
 */
public class HwPayActivity extends SupperActivity implements WrapRecyclerView.OnItemClickListener{
    @Override
    protected int getContentView() {
        return R.layout.act_r2;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        // The bar has a title and one clickable text item on the right.
        ActionBarMenu actionBarMenu=new ActionBarMenu("华为支付");
        ActionBarMenu.ItemView itemViewHelp=new ActionBarMenu.ItemView(getTopTextView("帮助",16));
        itemViewHelp.setClickable(true);
        List<ActionBarMenu.ItemView> rightItems=new ArrayList<>();
        rightItems.add(itemViewHelp);
        actionBarMenu.setItems(rightItems);
        return actionBarMenu;
    }

    @Override
    public void onActionBarClick(View view) {
        // The clicked view is not checked, so every click that reaches this method opens help and
        // logs both a click record and an analytics event.
        super.onActionBarClick(view);
        showHelpDialog();
        SFHelper.addToDB(getMySR(StatActionType.click,null,"充值帮助_button"));
        PlatformUtil.onEvent("Recharge_Help");
    }

    @InjectView(R.id.act_goldcoin_recharge_lv)
    WrapRecyclerView mListView;

    @InjectView(R.id.act_r2_hw_recharge_protocol_tv)
    View mProtocol;
    private RechargeItemAdapter mAdapter;

    private PayProxy mPayProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter starts empty and is filled only by initLevelsAdapter once a config load
        // finishes.
        mAdapter=new RechargeItemAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        mProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    RespURLInfo respURLInfo=  UmengConfigService.getUrlInfo();
                    String userProtocolUrl="https://agreement.example/app-service-agreement?hostsdk=unshareable";
                    // The hard-coded agreement address is used only when UmengConfigService
                    // returns no URL info. Any exception while building or starting the intent is
                    // printed and the tap does nothing.
                    if(respURLInfo!=null){
                        userProtocolUrl=respURLInfo.getUserAgreement();
                    }
                    Intent intent=BarHasSharedWebActivity.newIntent2(HwPayActivity.this,"用户协议",userProtocolUrl,false);
                    intent.putExtra("IS_USER_AGREE_MENT",true);
                    startActivity(intent);
                    SFHelper.addToDB(getMySR(StatActionType.click,null,"用户协议_button"));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        mPayProxy=new PayProxy(this);
        // Any work that PayProxy reports through this listener shows and hides the activity's
        // shared progress dialog.
        mPayProxy.setTaskStatus(new TaskStatusListener() {
            @Override
            public void onStart() {
                showProgressDialog("");
            }

            @Override
            public void onEnd() {
                closeProgressDialog();
            }
        });
        // The caller's from_url extra is passed through unchanged and may be null.
        mPayProxy.setFromUrl(getIntent().getStringExtra("from_url"));
        RecItem chosen = (RecItem) getIntent().getSerializableExtra(R1Activity.KEY_REC_ITEM);
        // Pays only on a fresh create, so a recreated activity (savedInstanceState non-null) does
        // not start a second payment for the item that R1Activity put in the intent.
        if (savedInstanceState == null && chosen != null) {
            mPayProxy.startPay(chosen);
        }
        // The from argument tags the trigger: 1 for create, 2 for the discount dialog closing, 3
        // for a config event and 4 for resume. Only 1 writes the page-view record. Because
        // onResume follows onCreate, a first open starts two config loads.
        loadPayTypeTask(1);
        loadHuoDong();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPayTypeTask(4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mPayProxy!=null){
            // Activity results are handed to PayProxy together with their request code.
            mPayProxy.onActiveResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        if(event==null)return;
        if(event.getWhat()== SettingService.RECHARGE_CONFIG_CHANGED){
            // Reloads the package list with tag 3 when settings report a changed recharge config.
            loadPayTypeTask(3);
        }
    }
    @Override
    protected void onGoBack() {
        // Action-bar back uses the same check as the hardware back key.
        if(!handOnKeyDown()) {
            super.onGoBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeated key events from a held back key are ignored, so holding the key cannot start
        // several discount lookups.
        if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
            if(handOnKeyDown()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(this.mPayProxy!=null){
            this.mPayProxy.destroy();
        }
    }

    private void initLevelsAdapter(List<RecItem> recItems) {
        // Existing rows are cleared first, so reloads from resume or config events replace the
        // list instead of appending to it.
        if (mAdapter.getItemCount() > 0) {
            mAdapter.clearItems();
            mAdapter.notifyDataSetChanged();
        }
        for (RecItem data : recItems) {
            mAdapter.addItem(data, new RecItemHolder(false));
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View itemView, int position) {
       try{
           // A bad position or a non-RecItem payload throws, and the catch turns that into a tap
           // that does nothing.
           RecItem recItem=(RecItem)mAdapter.getItem(position).getData();
           if(recItem!=null){
               if(mPayProxy!=null){
                   mPayProxy.startPay(recItem);
               }
           }
       }catch (Exception e){
           e.printStackTrace();
       }
    }

    private void loadHuoDong() {
        ActivityPosterTask task = new ActivityPosterTask(this) {
            @Override
            protected void onSuccess(JXImageItem jxImgItem) throws Exception {
                super.onSuccess(jxImgItem);
                // Keeps the poster in jxImgItem. Because getMySR keys view records by an MD5 of
                // this map, the same title and land are logged at most once per activity instance.
                HwPayActivity.this.jxImgItem = jxImgItem;
                if(jxImgItem!=null){
                    Map<String,Object> map=new HashMap<>();
                    map.put("title",HwPayActivity.this.jxImgItem.getTitle());
                    if(HwPayActivity.this.jxImgItem.getLand()!=null){
                        map.put("land",HwPayActivity.this.jxImgItem.getLand());
                    }
                    SFHelper.addToDB(getMySR(StatActionType.view,map,"充值活动文案_button"));
                }
            }
        };
        task.execute();
    }

    private AlertDialog mUpdateDialog;
    private void showHelpDialog() {
        try {
            // A new dialog is built on every help click, and mUpdateDialog keeps only the latest
            // one, which is the one closeDialog dismisses.
            mUpdateDialog = LightAlertDialog.create(this);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_rec_help, null);
            TextView textView=(TextView)dialogView.findViewById(R.id.layout_rec_help_desc);
            textView.setText(getTipsText());
            ((LightAlertDialog) mUpdateDialog).setOnKeyDownBackListener(new LightAlertDialog.OnKeyDownBackListener() {
                @Override
                public boolean onBack() {
                    // Returning true reports the back press as handled after closing the dialog.
                    closeDialog();
                    return true;
                }
            });
            mUpdateDialog.setView(getLayoutInflater().inflate(R.layout.layout_app_update, null));
            mUpdateDialog.show();
            // The window content is replaced after show(), so dialogView, not the layout given to
            // setView, is what appears.
            mUpdateDialog.getWindow().setContentView(dialogView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getTipsText(){
        List<String> list=new ArrayList<>();
        list.add("兑换规则：1元=100金币,赠送的代金券与金币等值,有效期为90天,付费时优先扣除。");
        list.add("安卓的金币和代金券不能在其他平台使用。");
        list.add("如有疑问请致电客服000-00000000、10000000000（节假日）。");
        StringBuilder builder=new StringBuilder("");
        // Three entries give "1. …\n2. …\n3. …", with a newline between entries and none after the
        // last.
        for(int i=0;i<list.size();i++){
            builder.append(String.valueOf(i+1)).append(". ").append(list.get(i));
            if(i<list.size()-1){
                builder.append("\n");
            }
        }
        return builder.toString();
    }

    private void closeDialog() {
        if (mUpdateDialog != null) {
            mUpdateDialog.dismiss();
        }
    }

    JXImageItem jxImgItem;
    /**
     * Written only when a load returns a non-null config and read in onFinally, so a failed or
     * empty reload rebuilds the list from the last good config.
     */
    private volatile DataRecConfig dataRecConfig;
    private void loadPayTypeTask(final int from) {
        RechargeConfigTask task = new RechargeConfigTask(this) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("");
            }

            @Override
            protected void onSuccess(DataRecConfig dataRecConfig) throws Exception {
                super.onSuccess(dataRecConfig);
                // A null result leaves both the stored config and the current banner unchanged.
                if (dataRecConfig != null) {
                    HwPayActivity.this.dataRecConfig = dataRecConfig;
                    addFirstViewAndNotify(HwPayActivity.this.dataRecConfig.getDiscount());
                    if(from==1){
                        RecDiscount recDiscount=dataRecConfig.getDiscount();
                        StatRecord statRecord=getMySR(StatActionType.view,null,"页面");
                        // The discount parameter is added only for a valid discount, as
                        // getDiscount()/10 followed by "折".
                        if(recDiscount!=null&&recDiscount.isValid()){
                            statRecord.addParamForAction("discount",recDiscount.getDiscount()/10+"折");
                        }
                        SFHelper.addToDB(statRecord);
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Runs after the load whether or not onSuccess stored a config, then closes the
                // dialog opened in onPreExecute.
                List<RecItem> recItems = R1Activity.getRecItems(HwPayActivity.this.dataRecConfig, PAY_TYPE.hw_pay);
                if(recItems.size()==0){
                    recItems = R1Activity.getRecItems(HwPayActivity.this.dataRecConfig, PAY_TYPE.wxpay);
                }
                if (recItems == null || recItems.size() == 0) {
                    recItems = getCfgList();
                }
                initLevelsAdapter(recItems);
                closeProgressDialog();
            }
        };
        task.execute();
    }

    private void takeRD() {
        RecDiscountTask task = new RecDiscountTask(this) {
            // Set only in onSuccess, so if the lookup fails onFinally finishes the activity and
            // the user is not left on a page that refuses to close.
            private boolean handled;

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("");
            }

            @Override
            protected void onSuccess(RecDiscount recDiscount) throws Exception {
                super.onSuccess(recDiscount);
                handled = true;
                boolean hasDialogChecked = AppPreferences.isDiscountDialogShown();
                // The discount dialog appears only for a valid discount whose dialog has not been
                // marked as shown; every other outcome closes the page.
                if (recDiscount != null && recDiscount.isValid() && !hasDialogChecked) {
                    alertDialog(recDiscount);
                } else {
                    finish();
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
                if (!handled) {
                    finish();
                }
            }
        };
        task.execute();
    }

    /**
     * Intercepts leaving the page (back key or action-bar back) while no discount is stored in
     * AppPreferences. It starts a discount lookup and returns true so the caller does not close the
     * page; takeRD then either shows the discount dialog or finishes the activity itself. Once a
     * discount is stored, it returns false and back behaves normally.
     */
    private boolean handOnKeyDown() {
        RecDiscount recDiscount = AppPreferences.getRecDiscount();
        if (recDiscount == null) {
            takeRD();
            return true;
        }
        return false;
    }

    private void alertDialog(RecDiscount recDiscount) {
        // The expiry string is parsed with the "yyyy-MM-dd HH:mm:ss" pattern into milliseconds for
        // the dialog's countdown value, next to getDiscount()/10.
        long time = DateUtil.getMillonsByDateStr(recDiscount.getExpire(), "yyyy-MM-dd HH:mm:ss");
        Dialog dialog = DiscountDialogs.createDiscountDialog(this, recDiscount.getDiscount() / 10, time, "");
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Marking the dialog as shown makes the next lookup that reaches onSuccess finish
                // the page instead of showing it again. The tag-2 reload refreshes prices after
                // the offer.
                AppPreferences.setDiscountDialogShown(true);
                loadPayTypeTask(2);
            }
        });
        dialog.show();
    }

    private void addFirstViewAndNotify(RecDiscount discount) {
        try {
            if (discount != null) {
                RechargeActiveWidget rechargeActiveWidget = new RechargeActiveWidget(this);
                long time = DateUtil.getMillonsByDateStr(discount.getExpire(), "yyyy-MM-dd HH:mm:ss");
                String desc=discount.getDescV1();
                rechargeActiveWidget.setData(discount.getDiscount() / 10, time, desc,discount.getDescV2(), false);
                // A banner is only ever kept at index 0, and an old one there is removed before
                // the new one is added, so at most one banner stays on screen.
                if (rootLayout.getChildAt(0) instanceof RechargeActiveWidget) {
                    rootLayout.removeViewAt(0);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Adds a 5dp gap, converted to pixels, between the banner and the content below
                // it.
                params.bottomMargin = ScreenUtil.dip2px(rechargeActiveWidget.getContext(), 5.0F);
                rootLayout.addView(rechargeActiveWidget, 0, params);
            } else {
                // A config without a discount removes any banner left over from an earlier load.
                if (rootLayout.getChildAt(0) instanceof RechargeActiveWidget) {
                    rootLayout.removeViewAt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @InjectView(R.id.act_r2_root)
    LinearLayout rootLayout;

    /**
     * Used only when the config yields no items for either pay type. In each entry the second and
     * third arguments keep the 1:100 ratio stated in the help text, for example 15f and 1500.
     */
    private static List<RecItem> getCfgList() {
        List<RecItem> rs = new ArrayList<RecItem>();
        rs.add(new RecItem("39d932ad2432847ef343630c35a98a29", 15f, 1500, 0));
        rs.add(new RecItem("39d91dc118ef9352fe5d2f3d90a5902b", 30f, 3000, 200));
        rs.add(new RecItem("39d91dc38db004ce3442e41a7fa9bf24", 60f, 6000,500));
        rs.add(new RecItem("39d932ad6995ffe854916a7d80eb7524", 98f, 9800, 1000));

        rs.add(new RecItem("39d93d67326680d20101b96063bb87c8", 198f, 19800, 3000));
        rs.add(new RecItem("39d932adb1be847cc495ac3b0adea34e", 618f, 61800, 10000));
        return rs;
    }
    /**
     * Keys of view records already written by this activity instance. Click records are never
     * stored here.
     */
    private final Map<String, String> tjMap = new HashMap<>();

    private StatRecord getMySR(StatActionType type, Object params, String target) {
        StatRecord sr = null;
        if (type == StatActionType.view) {
            // For example, a view of "页面" with no params gives the key "view_页面"; with params, "_"
            // plus the MD5 of their JSON is appended.
            String key = StatActionType.view.name() + "_" + target;
            if (params != null) {
                key = key + "_" + MD5Util.toMd5(GsonUtil.getGson().toJson(params));
            }
            // each view event is recorded only once per screen
            if (tjMap.containsKey(key)) {
                // A repeat returns a fresh StatRecord marked setTempValid(false) rather than null,
                // so callers such as the addParamForAction call in onSuccess need no null check.
                sr = new StatRecord();
                sr.setTempValid(false);
                return sr;
            }
            tjMap.put(key, "-");
        }
        // New records are built with the recharge page type, the parent page and the current page
        // params, and params are serialized to JSON only when present.
        sr = StatRecord.getNewInstance();
        sr.setPage(StatPageType.recharge.name());
        sr.setParentPage(getParentPage());
        sr.setPageParams(getCurPageParams());
        if (params != null) {
            sr.setActionParams(GsonUtil.getGson().toJson(params));
        }
        sr.setAction(type.name());
        sr.setTarget(target);
        return sr;
    }

}
