/*
 * Shows a list of reward tasks under a header with back, exchange and read-time buttons, and runs
 * each task's flow when a row is tapped. onCreate fills TaskCenterAdapter with StringItem section
 * titles and TaskCenterItem rows whose reward text uses default amounts from configMap.
 * GoldNumConfigTask then replaces configMap, rewrites those texts and afterwards starts
 * CheckTaskFinishedTask. A tapped row is dispatched by its data type: InstallAppItem rows go
 * through InstallAppSubmitTask to a download, and TaskCenterItem rows go to the follow, share,
 * bind, invitation or recharge handlers. Those handlers run background tasks, record claimed
 * rewards per user ID in AppPreferences and finish by calling adapter.notifyDataSetChanged so the
 * rows redraw from that stored state.
 */
package com.pelverix.activity;

import app.content.UrlHashUtil;

import android.accounts.OperationCanceledException;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.TaskCenterAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.AppContast;
import com.pelverix.model.InstallAppItem;
import com.pelverix.model.ShareInfo;
import com.pelverix.model.StringItem;
import com.pelverix.model.TaskCenterItem;
import com.pelverix.model.TaskCenterItem.TCItem_Type;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.UserAddGoldTask;
import com.pelverix.task.InviteUrlTask;
import com.pelverix.task.BindStatusTask;
import com.pelverix.task.CheckReceiveStatusTask;
import com.pelverix.task.CheckTaskFinishedTask;
import com.pelverix.task.InstallAppListTask;
import com.pelverix.task.InstallAppSubmitTask;
import com.pelverix.task.GoldNumConfigTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class TaskCenterActivityNew extends SupperActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Page for the follow task. It is opened with startActivityForResult so that coming back from
     * it reaches onActivityResult and rechecks task state.
     */
    public static final String CONCERN_WECHAT_URL = "https://d.books.example/WebResource/page/spa/concernWechatNew.html?hostsdk=unshareable";

    /**
     * Carries no extras; the screen builds all of its state in onCreate.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, TaskCenterActivityNew.class);
    }

    /**
     * The three header buttons are matched by reference in onClick, so each must be the exact
     * instance that initHeaderView found in the header layout.
     */
    private ImageView backButton;

    private ImageView exchangeButton;

    private ImageView readTimeButton;

    /**
     * The header added in initHeaderView occupies the first list positions, so a list position
     * minus getHeaderViewsCount gives the adapter index.
     */
    @InjectView(R.id.act_tc_new_list)
    ListView listView;

    private TaskCenterAdapter adapter;

    /**
     * Starts with the default amounts so that initTaskItems can build reward texts before the
     * server config arrives; loadTaskConfig replaces it on success. A key missing from the map
     * makes get return null, which string concatenation prints as the text null.
     */
    private Map<String, Integer> configMap = GoldNumConfigTask
            .getDefaultGoldNums();

    @Override
    protected int getContentView() {
        return R.layout.act_task_center_new;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar
        // color.
        if (PlatformUtil.isAtLeastLollipop()) {
            getWindow().setStatusBarColor(
                    getResources().getColor(R.color.col_529bff));
        }
        // loadInflater must run before initHeaderView, which inflates through the inflater field;
        // the rows must be added before loadTaskConfig so its loop has texts to rewrite.
        loadInflater();
        initHeaderView();
        adapter = new TaskCenterAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        initTaskItems();
        loadTaskConfig();
    }

    private void initHeaderView() {
        // Inflated with no parent because addHeaderView attaches it to the list.
        View header = inflater.inflate(R.layout.head_task_center_list, null);
        backButton = (ImageView) header.findViewById(R.id.head_act_task_back_iv);
        backButton.setOnClickListener(this);
        exchangeButton = (ImageView) header.findViewById(R.id.head_act_task_exchange);
        exchangeButton.setOnClickListener(this);
        readTimeButton = (ImageView) header.findViewById(R.id.head_act_task_read_time);
        readTimeButton.setOnClickListener(this);
        // Added before setAdapter is called in onCreate; older Android versions reject header
        // views added after an adapter is set.
        listView.addHeaderView(header);
    }

    /**
     * Fetches the reward amounts, stores them in configMap and rewrites the description of every
     * TaskCenterItem row whose type has a matching key. The task-state refresh is started from
     * onFinally instead of onSuccess.
     */
    private void loadTaskConfig() {
        new GoldNumConfigTask(this) {

            @Override
            protected void onSuccess(Map<String, Integer> t) throws Exception {
                super.onSuccess(t);
                configMap = t;
                List<? extends AdapterItem> adapterItems = adapter.getItems();
                // StringItem and InstallAppItem rows fail the instanceof check and are skipped.
                // TaskCenterItem types without a branch, such as invitation, keep their current
                // description.
                for (AdapterItem adapterItem : adapterItems) {
                    if (adapterItem.getData() instanceof TaskCenterItem) {
                        TaskCenterItem taskCenterItem = (TaskCenterItem) adapterItem
                                .getData();
                        String descritpion = taskCenterItem
                                .getItemDesscription();
                        TCItem_Type tcItem_Type = taskCenterItem.getItemType();
                        if (tcItem_Type == TCItem_Type.share) {
                            descritpion = "分享+" + configMap.get(SHARE_NEW_KEY)
                                    + "代金券/次";
                        } else if (tcItem_Type == TCItem_Type.recharge) {
                            descritpion = "+" + configMap.get(RECHARGE_KEY)
                                    + "代金券";
                        } else if (tcItem_Type == TCItem_Type.bind) {
                            descritpion = "绑定手机+"
                                    + configMap.get(BIND_CEL_KEY) + "代金券";
                        } else if (tcItem_Type == TCItem_Type.follow_wexin) {
                            descritpion = "关注即送+"
                                    + configMap.get(FOLLOW_WEXIN_KEY) + "代金券";
                        }
                        taskCenterItem.setItemDesscription(descritpion);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            protected void onFinally() throws RuntimeException {
                super.onFinally();
                refreshTaskState();
            }
        }.execute();
    }

    /**
     * Keys into configMap; each matches one task type when a reward text is built here or in
     * loadTaskConfig.
     */
    private static final String SHARE_NEW_KEY = "share_new";

    private static final String BIND_CEL_KEY = "bind_cel";

    private static final String RECHARGE_KEY = "recharge";

    private static final String FOLLOW_WEXIN_KEY = "follow_wexin";

    /**
     * Builds the fixed rows in display order: a daily title, share, a newcomer title, follow,
     * bind, a bounty title and invitation. Install-app rows, when enabled, are appended after
     * these once their list has loaded.
     */
    private void initTaskItems() {
        adapter.addItem(new StringItem("每日任务"), null);
        adapter.addItem(
                new TaskCenterItem(R.drawable.icon_tc_share, "每日分享",
                        "分享+" + configMap.get(SHARE_NEW_KEY) + "代金券/次",
                        TCItem_Type.share, false), null);
        adapter.addItem(new StringItem("新手任务"), null);
        adapter.addItem(
                new TaskCenterItem(R.drawable.icon_tc_wexin, "关注微信公众号",
                        "关注即送+"
                                + configMap.get(FOLLOW_WEXIN_KEY) + "代金券",
                        TCItem_Type.follow_wexin, true), null);
        adapter.addItem(
                new TaskCenterItem(R.drawable.icon_tc_save, "绑定手机", "绑定手机+"
                        + configMap.get(BIND_CEL_KEY) + "代金券",
                        TCItem_Type.bind, false), null);
        adapter.addItem(new StringItem("赏金任务"), null);
        adapter.addItem(
                new TaskCenterItem(R.drawable.icon_tc_invite, "邀请好友",
                        "邀请成功，即送代金券", TCItem_Type.invitation, false), null);

        // Install-app tasks are loaded only when the config flag equals exactly 1; any other value
        // leaves them out.
        if (AppPreferences.getUmengConfig().getShowInstallTask() == 1)
            loadInstallTasks(this);

        adapter.notifyDataSetChanged();

    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        // When a phone number is bound elsewhere, the rows are redrawn on the UI thread so the
        // bind row reflects the new state. bindTel is handed to the UITask, but run itself only
        // uses the adapter.
        if (event.getWhat() == SettingService.BIND_TEL_EVENT) {

            Map<String, String> bundle = event.getExtra();
            final String bindTel = bundle.get("bindTel");
            postRunOnUi(new UITask(this, bindTel) {

                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            this.finish();
        } else if (view == exchangeButton) {
            startActivity(ReadTimeExChangeActivity.newIntent(TaskCenterActivityNew.this));
            PlatformUtil.onEventWithParam("Task_Center_Click","时长兑换代金券");
        } else if (view == readTimeButton) {
            // The read-time button acts only in debug mode; otherwise the tap is ignored.
            if (AppContast.isDebugModel()) {
                showReadTimeDialog();
            }
        }
    }

    /**
     * Shows a dialog with a button that opens ReadTimeExChangeActivity and a close button. The
     * listeners are bound on view, which is the instance passed to setContentView after show, so
     * they act on the layout that is actually visible; the layout given to setView is replaced by
     * it.
     */
    private void showReadTimeDialog() {
        final AlertDialog alertDialog = LightAlertDialog.create(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_read_time_exchange, null);
        alertDialog.setView(getLayoutInflater().inflate(R.layout.dialog_read_time_exchange, null));
        alertDialog.show();
        alertDialog.getWindow().setContentView(view);
        ImageView lai = (ImageView) view.findViewById(R.id.dialog_read_time_ex_lai);
        lai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                startActivity(ReadTimeExChangeActivity.newIntent(TaskCenterActivityNew.this));
            }
        });

        ImageView close = (ImageView) view.findViewById(R.id.dialog_read_time_ex_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Subtracts the header count to turn a list position into an adapter index. For example, with
     * one header, position 1 maps to item 0, the daily title, which is ignored, and position 2
     * maps to the share row. Taps on the header itself are filtered out by the first check.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (adapter != null && position >= listView.getHeaderViewsCount()) {
            AdapterItem adapterItem = adapter.getItem(position - listView.getHeaderViewsCount());
            AdapterEntity adapterEntity = (AdapterEntity) adapterItem
                    .getData();
            if (adapterEntity == null) {
                return;
            }

            if (adapterEntity instanceof StringItem) {
                return;
            }

            // Install rows are not returned from here; the TaskCenterItem check below decides
            // whether anything else runs.
            if (adapterEntity instanceof InstallAppItem) {
                handleInstallApp(this, (InstallAppItem) adapterEntity);
            }


            if (adapterEntity instanceof TaskCenterItem) {
                TaskCenterItem tcItem = (TaskCenterItem) adapterEntity;
                // The follow task opens its page directly and skips the login check that
                // handleItemClick performs for the other types.
                if (tcItem.getItemType() == TCItem_Type.follow_wexin) {
                    PlatformUtil.onEventWithParam("Task_Center_Click","关注微信");
                    startActivityForResult(BarHasSharedWebActivity.newIntent2(this,
                            "关注流程", CONCERN_WECHAT_URL, false),
                            REQUEST_CODE_FOLLOW_WEXIN);
                } else {
                    handleItemClick(tcItem);
                }
            }
        }
    }

    /**
     * Matched in onActivityResult to recheck task state after the follow page closes.
     */
    private static final int REQUEST_CODE_FOLLOW_WEXIN = 5111;

    /**
     * Requires a logged-in user: with no user, or a null item, it shows a login prompt and opens
     * the login screen. The remaining types then branch to their flows.
     */
    private void handleItemClick(TaskCenterItem taskCenterItem) {
        User loginedUser = AppPreferences.getUser();
        if (loginedUser == null || taskCenterItem == null) {
            ToastUtil.show(this, "请先登录!");
            this.startActivity(LoginActivityNew.getLoginIntent(this));
            return;
        }
        TCItem_Type tcItem_Type = taskCenterItem.getItemType();
        if (tcItem_Type == TCItem_Type.sign) {
            // sign-in items need no action here
        } else if (tcItem_Type == TCItem_Type.share) {
            // The remaining count shown is the configured maximum minus today's shares; for
            // example, a maximum of 5 with 2 shares today shows 3.
            int shareCountToday = getShareCountToday();
            TaskCenterActivityNew.showConfirmDialog(this, "分享提示",
                    "在应用中分享到任意平台即可领取代金券,剩余"
                            + (AppPreferences.getUmengConfig()
                            .getMaxShareCount() - shareCountToday)
                            + "次", "确定", null, null);
        } else if (tcItem_Type == TCItem_Type.bind) {
            PlatformUtil.onEventWithParam("Task_Center_Click","绑定手机");
            // With no phone number on the account, the user is first sent toward binding, and no
            // reward is claimed on this tap.
            if(StringUtil.isEmpty(loginedUser.getTel())) {
                checkBindTel(loginedUser);
                return;
            }

            // A reward already recorded for this user ID is refused locally without contacting the
            // server.
            if (isBindRewardReceived(loginedUser)) {
                ToastUtil.show(this,"领取过了");
                return;
            }

            receiveBindReward();
        }else if(tcItem_Type==TCItem_Type.invitation){
            PlatformUtil.onEventWithParam("Task_Center_Click","邀请好友");
            openInvitation(this);
        }else if(tcItem_Type==TCItem_Type.recharge){
            receiveRechargeReward(loginedUser);
        }
    }

    /**
     * The local per-user recharged flag short-circuits the claim; otherwise the server is asked
     * for the claim status.
     */
    private void receiveRechargeReward(User loginedUser) {
        if(AppPreferences.isRecharged(loginedUser.getUserID())){
            ToastUtil.show(this,"领取过了");
        }else {
            receiveShareReward();
        }
    }

    /**
     * Acts on the server's status string. "2" means the reward was already claimed, so the local
     * flag is stored. "0" opens the recharge screen. "1" claims through UserAddGoldTask, and the
     * claim counts as successful only when the result holds a coupon key. An empty result or any
     * other code only closes the progress dialog.
     */
    private void receiveShareReward(){
        new CheckReceiveStatusTask(TaskCenterActivityNew.this){
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在处理...");
            }

            @Override
            protected void onSuccess(String resultCode) throws Exception {
                super.onSuccess(resultCode);
                if(!StringUtil.isEmpty(resultCode)){
                    if(resultCode.equals("2")){
                        ToastUtil.show(this.getContext(), "已经领取过了!");
                        AppPreferences.setRecharged(this.getUserId(),true);
                        adapter.notifyDataSetChanged();
                    }else if(resultCode.equals("0")){
                        startActivity(R1Activity.createIntent(getContext(), "任务中心"));
                        ToastUtil.show(this.getContext(), "充值即可领取奖励!");
                    }else if(resultCode.equals("1")){
                        new UserAddGoldTask(TaskCenterActivityNew.this, UserAddGoldTask.ProductId.fr) {

                            @Override
                            protected void onSuccess(Map<String, Integer> t)
                                    throws Exception {
                                super.onSuccess(t);
                                if(t==null||t.size()==0||!t.containsKey("coupon")){
                                    ToastUtil.show(this.getContext(),"领取失败!");
                                }else {
                                    MainActivity.refreshUserInfo(TaskCenterActivityNew.this,
                                            TaskCenterActivityNew.this.getLocation(),
                                            Location.any, null);
                                    AppPreferences.setRecharged(this.getUserId(),true);
                                    adapter.notifyDataSetChanged();
                                    ToastUtil.show(this.getContext(),"领取成功!");
                                }
                            }

                        }.execute();
                    }
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // A cancelled operation is reported as a need to log in before the base class
                // handles the exception.
                if(e instanceof OperationCanceledException){
                    ToastUtil.show(this.getContext(), "请先登录!");
                }
                super.onException(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Closing the dialog in onFinally pairs it with the one shown in onPreExecute,
                // whichever way the task ends.
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * Fetches the invitation URL first and opens the share screen with it, so nothing opens unless
     * the fetch succeeds.
     */
    private void openInvitation(Context context) {
        new InviteUrlTask(context) {

            @Override
            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);
                startActivity(TaskCenterInvitationShareActivity.createIntent(getContext(),t));
            }
        }.execute();
    }

    /**
     * Reads only the local flag stored by receiveBindReward; it makes no network call.
     */
    private boolean isBindRewardReceived(User user){
         return AppPreferences.isBound(user.getUserID());
    }

    /**
     * Claims the bind reward and stores the outcome per user ID. A failure or a result without a
     * coupon sets the flag to false so the claim can be retried. A coupon of 0 means the account
     * had already claimed and sets it to true. A positive coupon, for example 20, shows a success
     * message with that number, sets it to true and refreshes the user info.
     */
    private void receiveBindReward(){
        new UserAddGoldTask(TaskCenterActivityNew.this,UserAddGoldTask.ProductId.bind) {

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(this.getContext(),"领取代金券失败");
                AppPreferences.setBound(this.getUserId(),false);
            }

            @Override
            protected void onPreExecute() throws Exception {
                showProgressDialog("正在处理...");
            }

            @Override
            protected void onSuccess(Map<String, Integer> t) throws Exception {
                super.onSuccess(t);
                if(t==null||t.size()==0||!t.containsKey("coupon")){
                    ToastUtil.show(this.getContext(),"领取代金券失败");
                    AppPreferences.setBound(this.getUserId(),false);
                }else {
                    int count = t.get("coupon");
                    if(t.get("coupon")==0){
                        ToastUtil.show(this.getContext(),"该账户以前已领取过了");
                        AppPreferences.setBound(this.getUserId(),true);
                    }else {
                        ToastUtil.show(this.getContext(),"领取成功,代金券+"+count);
                        AppPreferences.setBound(this.getUserId(),true);
                        MainActivity.refreshUserInfo(TaskCenterActivityNew.this,
                                TaskCenterActivityNew.this.getLocation(),
                                Location.any, null);
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
                // The redraw runs whether the claim succeeded or failed, so the bind row reflects
                // the flag just stored.
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    /**
     * Runs BindStatusTask and, once it succeeds, opens the phone-binding screen if the user object
     * captured here still has an empty phone number.
     */
    private void checkBindTel(final User user) {
        new BindStatusTask(TaskCenterActivityNew.this, false) {

            @Override
            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);
                if (user != null && StringUtil.isEmpty(user.getTel())) {
                    startActivity(BindMobileActivity
                            .newIntent(TaskCenterActivityNew.this));
                }
            }
        }.execute();
    }

    /**
     * @return today's share count of the logged-in user, or 0
     */
    private int getShareCountToday() {
        int shareCountToday = 0;
        User loginedUser = AppPreferences.getUser();
        if (loginedUser != null
                && !StringUtil.isEmpty(loginedUser.getUserID())) {
            // Needs a non-empty user ID, but the share record it reads takes no user argument.
            ShareInfo shareInfo = AppPreferences.getShareCountRecord();
            if (shareInfo != null) {
                shareCountToday = shareInfo.getShareCountForToday();
            }
        }
        return shareCountToday;
    }

    /**
     * Fetches the install-app tasks and appends them under their own section title after the rows
     * that already exist. A null or empty list adds neither the title nor any rows. The redraw in
     * onFinally runs on success and on failure.
     */
    private void loadInstallTasks(Context context) {

        new InstallAppListTask(context) {

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
            }

            @Override
            protected void onSuccess(List<InstallAppItem> t) throws Exception {
                super.onSuccess(t);
                if (adapter == null) {
                    return;
                }
                if (t == null || t.size() == 0) {
                    return;
                }
                adapter.addItem(new StringItem("活动任务"), null);
                for (InstallAppItem tmpItem : t) {
                    adapter.addItem(tmpItem, null);
                }


            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);

            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    private void handleInstallApp(Context con, InstallAppItem item) {
        submitInstallApp(con, item);
    }

    /**
     * Reports the server's answer to the submission. "-2" means the quota is used up, "1" starts
     * the download, and any other status is shown as an error with its value.
     */
    private void submitInstallApp(Context context, InstallAppItem item) {
        new InstallAppSubmitTask(context, item) {


            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在处理...");
            }

            @Override
            protected void onSuccess(String s) throws Exception {
                super.onSuccess(s);
                if (s.equals("-2")) {
                    ToastUtil.show(getContext(), "投放份数已用完!");
                } else if (s.equals("1")) {
                    downloadInstallApp(getContext(), getAppItem());
                } else {
                    ToastUtil.show(getContext(), "error,status:" + s);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }

        }.execute();
    }

    private void downloadInstallApp(final Context context, InstallAppItem item) {
        String url = item.getApp_href();
        if (StringUtil.isEmpty(url)) {
            ToastUtil.show(context, "获取下载路径失败!");
            return;
        }
        // Names the file by a hash of its URL, so the same URL always maps to the same APK path.
        String fileName = UrlHashUtil.hash(item.getApp_href());
        MainActivity.startDownload(url, new File(PathUtil
                .getInstallApkPath(fileName)), null);
    }

    @Override
    protected void onDestroy() {
        // Releases the adapter's resources when the screen is destroyed.
        super.onDestroy();
        if (adapter != null) {
            adapter.destory();
        }

    }

    /**
     * Returns true only when the share record is marked as finished by task and the stored sign
     * time for userid formats to the same date string as the current time. For example, a sign
     * time from earlier the same day returns true, and one from yesterday returns false.
     */
    public static boolean isFinishedToday(String userid) {
        ShareInfo shareInfo = AppPreferences.getShareCountRecord();
        if (shareInfo != null && shareInfo.isFinishedByTask()) {
            String shareTimeStr = DateUtil.getDateStr(AppPreferences
                    .getSignTime(userid));
            String curTimeStr = DateUtil.getDateStr(System.currentTimeMillis());
            return shareTimeStr.equals(curTimeStr);
        }
        return false;
    }

    /**
     * The Boolean result is not read here; a successful check only redraws the rows. It is started
     * after the config load ends and again after the follow page returns.
     */
    private void refreshTaskState() {
        new CheckTaskFinishedTask(this){
            @Override
            protected void onSuccess(Boolean aBoolean) throws Exception {
                super.onSuccess(aBoolean);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the follow request triggers a recheck, and the result code is not examined.
        if(requestCode==REQUEST_CODE_FOLLOW_WEXIN){
            refreshTaskState();
        }
    }
}
