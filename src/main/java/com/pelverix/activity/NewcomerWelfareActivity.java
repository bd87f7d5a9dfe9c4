/*
 * Builds a newcomer benefit screen in one ListView: a header for login, expiry notice and invite
 * code, then benefit task rows, then book tag cards. The first load adds task rows, records each
 * benefit id's row index, and chains the card load, which closes the progress dialog. Row clicks
 * go by view type to per-benefit handlers that check a seven-day window and the row status before
 * opening a task page or claiming. Later reloads run in refresh mode and edit the stored rows in
 * place. Scrolling feeds exposure stats, each card title or book id recorded at most once.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.NewcomerHotAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.GoldBeanInfo;
import com.pelverix.model.HotModel;
import com.pelverix.model.HotModelByCardTitle;
import com.pelverix.model.HotStat;
import com.pelverix.model.JXBookItem;
import com.pelverix.model.JXBookTagInfo;
import com.pelverix.model.NewWelfareCardResult;
import com.pelverix.model.NewWelfareItem;
import com.pelverix.model.NewWelfareResult;
import com.pelverix.model.TakeWelfareResult;
import com.pelverix.model.TempCard;
import com.pelverix.model.Tips;
import com.pelverix.model.User;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.CheckLoginTask;
import com.pelverix.task.LoadCountTask;
import com.pelverix.task.LoadNewWelfareCardTask;
import com.pelverix.task.LoadNewWelfareTask;
import com.pelverix.task.TakeWelfareTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 新人福利页面
 */
public class NewcomerWelfareActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener, HotModel.ClickCallBack {

    /**
     * 关注流程页面的请求码
     */
    private static final int REQUEST_CODE_CONCERN_WECHAT = 5112;

    /**
     * 去完成
     */
    private static final int STATUS_TODO = 0;
    /**
     * 可领取
     */
    private static final int STATUS_CLAIMABLE = 1;
    /**
     * 已领取
     */
    private static final int STATUS_CLAIMED = 2;
    /**
     * 已过期
     */
    private static final int STATUS_NONE = -1;

    /**
     * 顶部返回按钮
     */
    @InjectView(R.id.act_welfare_back)
    ImageView backButton;

    /**
     * 列表
     */
    @InjectView(R.id.act_welfare_list)
    ListView welfareList;

    /**
     * 列表适配器
     */
    private NewcomerHotAdapter welfareAdapter;

    /**
     * 返回页面时是否需要刷新福利
     */
    private boolean needRefresh;

    /**
     * 新人福利的过期时间
     */
    private long expireTime;

    /**
     * 页面头部分的登录布局，无登录时显示此布局
     */
    private RelativeLayout loginLayout;

    /**
     * 立即登录
     */
    private TextView loginText;

    /**
     * 福利过期时显示的布局
     */
    private LinearLayout overdueLayout;

    /**
     * 福利说明
     */
    private TextView overdueExplain;

    /**
     * 福利说明（顶部）
     */
    private TextView overdueExplainTop;

    /**
     * 福利说明（顶部第二行）
     */
    private TextView overdueExplainTop2;

    /**
     * 福利说明的分隔线
     */
    private View overdueDivider;

    /**
     * 邀请码
     */
    private EditText inviteCodeInput;

    /**
     * 领取按钮
     */
    private TextView receiveButton;

    /**
     * 邀请码输入布局
     */
    private RelativeLayout codeLayout;

    /**
     * 无邀请码时显示的布局
     */
    private LinearLayout withoutCodeLayout;

    /**
     * Header row looked up in initHeaderView and registered with this activity as its click
     * listener.
     */
    private LinearLayout pupilLayout;

    /**
     * 福利编号 -> 列表位置
     */
    private Map<Integer, Integer> welfarePositions = new HashMap<>();

    /**
     * 福利编号 -> 福利名称
     */
    private Map<Integer, String> welfareNames = new HashMap<>();
    /**
     * 书籍ID与标签名的映射，用于书籍埋点
     */
    private Map<String,String> bookTagNames =new HashMap<>();
    /**
     * 列表位置 -> 卡片，用于卡片曝光埋点
     */
    private SparseArray<TempCard> tempCards = new SparseArray<>();
    /**
     * 上次上报曝光时的第一个位置
     */
    private int firstVisiblePosition = -1;
    /**
     * 上次上报曝光时的最后一个位置
     */
    private int lastVisiblePosition = -1;

    /**
     * First visible ListView position from the latest scroll callback.
     */
    private int scrollFirstItem=-1;

    /**
     * One past the last visible position from the latest scroll callback, because it is stored as
     * first plus count.
     */
    private int scrollLastItem=-1;

    /**
     * 滚动监听
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Positions here are the ones the ListView reports, so they count the header view as
            // well as adapter rows.
            scrollFirstItem=firstVisibleItem;
            scrollLastItem=firstVisibleItem+visibleItemCount;

            // The last visible index is inclusive, so one is taken off the exclusive end: first 4
            // with 3 visible items gives 7 stored and a report for 4 to 6.
            reportExposure(firstVisibleItem, scrollLastItem - 1);
        }
    };

    /**
     * 已上报曝光的卡片标题和书籍ID
     */
    private Map<String, String> exposedKeys = new HashMap<>();

    public static Intent newIntent(Context context) {
        return new Intent(context, NewcomerWelfareActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_new_welfare;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A page view record and a platform event are logged once per creation, before any data is
        // loaded.
        super.onCreate(savedInstanceState);
        SFHelper.addToDB(buildStatRecord(StatActionType.view, StatPageType.page_self.name()));
        PlatformUtil.onEvent("Newbie_PV");
        // The header must exist before the first load, because refreshOverdueView reads
        // loginLayout and overdueLayout as soon as benefits arrive; it is also added before
        // setAdapter, which older ListView versions require for header views.
        initHeaderView();
        backButton.setOnClickListener(this);

        welfareAdapter = new NewcomerHotAdapter(this);
        welfareList.setAdapter(welfareAdapter);
        welfareList.setOnItemClickListener(this);
        welfareList.setOnScrollListener(scrollListener);

        // The first load runs with refresh false, so it builds the task rows and then chains
        // loadWelfareCards; autoActivity true is passed through to the load task.
        loadWelfares(false, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needRefresh is set only when the reading task page is opened, so returning from it
        // reloads statuses once and then clears the flag.
        if (needRefresh) {
            loadWelfares(true, false);

            needRefresh = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing view identity against the fields set in
        // initHeaderView.
        if (v == backButton) {
            finish();
        } else if (v == loginText) {
            PlatformUtil.onEvent("Newbie_Login_Click");
            SFHelper.addToDB(buildStatRecord(StatActionType.click, "立即登录_button"));
            loginAndRefresh();
        } else if (v == overdueExplain || v == overdueDivider || v == overdueExplainTop || v == overdueExplainTop2) {
            PlatformUtil.onEvent("Newbie_Rule_Click");
            SFHelper.addToDB(buildStatRecord(StatActionType.click, "福利说明_button"));
            // The dialog needs an Activity, since showWelfareExplainDialog casts its context to
            // one.
            showWelfareExplainDialog(this);
        } else if (v == receiveButton) {
            receiveByInviteCode();
        } else if (v == pupilLayout) {
        }
    }

    /**
     * 显示福利说明弹窗
     *
     * @param context 上下文
     */
    private void showWelfareExplainDialog(Context context) {
        // The window content is replaced after show(), so the view inflated into view is the one
        // the user sees.
        AlertDialog dialog = LightAlertDialog.create(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_welfare_explain_layout, null);
        dialog.setView(((Activity) context).getLayoutInflater().inflate(R.layout.dialog_welfare_explain_layout, null));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // setContentView only works here because show() has already created the dialog window.
        dialog.getWindow().setContentView(view);
        // The close listener is bound on view, the instance placed in the window, so it belongs to
        // the visible button.
        view.findViewById(R.id.dialog_welfare_explain_known).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 用邀请码领取
     */
    private void receiveByInviteCode() {
        // The typed invite code is sent as is; only an empty string is rejected before any
        // request.
        String bindCode = inviteCodeInput.getText().toString();
        if (StringUtil.isEmpty(bindCode)) {
            ToastUtil.show(this, "邀请码不能为空！");
            return;
        }
        // The keyboard is hidden before the request so the progress dialog and toast are not
        // covered.
        hideKeyBoard( inviteCodeInput.getWindowToken() );
        // LoadCountTask claims with the code; its result is cast to Integer, the number of gold
        // beans granted.
        new LoadCountTask(this, bindCode) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                // onSuccess routes to the helper below, which calls the base onSuccess first and
                // then updates the UI.
                showReceived((Integer) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                NewcomerWelfareActivity.this.showProgressDialog("正在领取...");
            }

            protected void showReceived(Integer gold) throws Exception {
                super.onSuccess(gold);
                // A null or zero result shows nothing, so the code entry stays visible; a positive
                // count shows a toast and swaps to the no-code layout so the code cannot be
                // entered again.
                if (gold != null && gold != 0) {
                    ToastUtil.show(NewcomerWelfareActivity.this, "成功领取"+gold+"金豆");
                    showWithoutCodeLayout();
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Closes the dialog opened in onPreExecute once the task ends.
                NewcomerWelfareActivity.this.closeProgressDialog();
            }
        }.execute();
    }

    /**
     * 显示无邀请码的布局
     */
    private void showWithoutCodeLayout() {
        codeLayout.setVisibility(View.GONE);
        withoutCodeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 去掉headerview占用的位置
        position = position - welfareList.getHeaderViewsCount();
        // The ListView counts header views in position, so they are subtracted to get an adapter
        // index; with one header, a click at 1 maps to index 0. Clicks on the header itself become
        // negative and are ignored.
        if (position >= 0 && position < welfareAdapter.getCount()) {
            HotModel item = welfareAdapter.getModel(position);
            if (item != null) {
                int viewType = item.getItemViewType();
                // These types carry no single target here: 7 is the separator, 5 opens each card,
                // and 0 and 14 hold book lists whose clicks arrive through callback instead.
                if (viewType == 5 || viewType == 7 || viewType == 0 || viewType == 2
                        || viewType == 9 || viewType == 10 || viewType == 11 || viewType == 12
                        || viewType == 13 || viewType == 14 || viewType == 15 || viewType == 16) {
                    return;
                }
                // Task rows are built with the adapter's hot view type count as their type, so
                // that value marks a benefit row and the next value opens sign-in details.
                if (viewType == welfareAdapter.getHotViewTypeCount()) {
                    // 福利任务
                    handleWelfareItem((NewWelfareItem) item.getData());
                } else if (viewType == welfareAdapter.getHotViewTypeCount() + 1) {
                    // 签到详情
                    startActivity(SignDetailActivity.newIntent(this));
                } else if (viewType == 1 || viewType == 4 || viewType == 6 || viewType == 8) {
                    // Types 1, 4, 6 and 8 are the single-book rows built in addBookTagCards, so
                    // their data is a Book; the tag name comes from bookTagNames for the stat
                    // records.
                    Book book = (Book) item.getData();
                    PlatformUtil.onEventWithParam("Newbie_Card",bookTagNames.get(book.getBookID())+"<<"+book.getBookTitle()+">>");
                    SFHelper.addToDB(buildStatRecordWithParams(StatActionType.click,bookTagNames.get(book.getBookID())+"_item",book.buildParamsMap()));
                    startActivity(BookDetailsActivity.newIntentFromSource(this, book, NewcomerWelfareActivity.class.getSimpleName()));
                }else if(viewType == 3){
                    HotModelByCardTitle modelByCardTitle= (HotModelByCardTitle) item.getData();
                    startActivity(NewBookListActivity.createBookTagIntent(this,modelByCardTitle.getCardTypeId(),modelByCardTitle.getTitle()));
                    PlatformUtil.onEventWithParam("Newbie_More",modelByCardTitle.getTitle());
                    SFHelper.addToDB(buildStatRecord(StatActionType.click,modelByCardTitle.getTitle()+"_更多_button"));
                }
            }
        }
    }

    /**
     * 处理福利任务的点击
     *
     * @param welfareItem 福利
     */
    private void handleWelfareItem(NewWelfareItem welfareItem) {
        // Benefits need a real account; with no user or a temporary one, a toast points to the
        // login button and nothing else runs.
        User user = AppPreferences.getUser();
        if (user == null || user.isTempUser()) {
            ToastUtil.show(this, "请点击上方登录按钮，登录后即可开启");
            return;
        }
        int welfare = welfareItem.getWelfare();
        int status = welfareItem.getStatus();
        // Each benefit id goes to its own handler, which passes checkTimeState the day the benefit
        // opens: 0 for ids 1, 2 and 6, 3 for id 3, 5 for id 4 and 7 for id 5. Unknown ids are
        // ignored.
        switch (welfare) {
            case 1:
                handleGiftWelfare(status, welfareItem.getUserCreateDate(), welfareItem.getNowTime());
                break;
            case 2:
                // 绑定手机
                handleBindMobileWelfare(status, welfareItem.getUserCreateDate(), welfareItem.getNowTime());
                break;
           case 3:
                // 关注
                handleConcernWelfare(status, welfareItem.getUserCreateDate(), welfareItem.getNowTime());
                break;
            case 4:
                handleReadWelfare(status, welfareItem.getUserCreateDate(), welfareItem.getNowTime());
                break;
            case 5:
                handleMainWelfare(status, welfareItem.getUserCreateDate(), welfareItem.getNowTime());
                break;
            case 6:
                handleAutoWelfare(status, welfareItem.getUserCreateDate(), welfareItem.getNowTime());
                break;
            default:
                break;
        }
    }

    /**
     * 处理赠送福利
     *
     * @param status     状态
     * @param createDate 用户创建时间
     * @param nowTime    现在时间
     */
    private void handleGiftWelfare(int status, String createDate, String nowTime) {
        // Time states and row statuses share the same constants: -1 means outside the window, 0
        // not yet open, 1 open.
        int state = checkTimeState(createDate, nowTime, 0);
        if (state == STATUS_NONE || state == STATUS_TODO) {
            // After expiry a benefit already claimed reports claimed rather than expired; every
            // other out-of-window case shows the expired or not-open toast.
            if (state == STATUS_NONE && status == STATUS_CLAIMED) {
                ToastUtil.show(this, "已领取");
            } else {
                showInactiveToast(state);
            }
        } else {
            // Inside the window a claimed or expired row does nothing; any other status claims
            // benefit 1 at once, with no separate to-do step.
            if (status == STATUS_CLAIMED || status == STATUS_NONE) {
                return;
            }
            PlatformUtil.onEventWithParam("Newbie_Get_Click", welfareNames.get(1));
            SFHelper.addToDB(buildStatRecordWithParams(StatActionType.click, "领取_button", buildTaskParams(1)));
            receiveWelfare(1);
        }
    }

    /**
     * 处理阅读福利
     *
     * @param status     状态
     * @param createDate 创建时间
     * @param nowTime    现在时间
     */
    private void handleReadWelfare(int status, String createDate, String nowTime) {
        // Benefit 4 opens on day 5 after the account's creation date.
        int state = checkTimeState(createDate, nowTime, 5);
        if (state == STATUS_NONE || state == STATUS_TODO) {
            if (state == STATUS_NONE && status == STATUS_CLAIMED) {
                ToastUtil.show(this, "已领取");
            } else {
                showInactiveToast(state);
            }
        } else {
            if (status == STATUS_CLAIMED || status == STATUS_NONE) {
                return;
            }

            // To-do opens the reading task page and sets needRefresh, so onResume reloads statuses
            // on return; claimable claims benefit 4 directly.
            if (status == STATUS_TODO) {
                PlatformUtil.onEventWithParam("Newbie_Go_Done", welfareNames.get(4));
                SFHelper.addToDB(buildStatRecordWithParams(StatActionType.click, "去完成_button", buildTaskParams(4)));
                startActivity(R1Activity.createIntent(this, this.getClass().getName()));
                needRefresh = true;
            } else if (status == STATUS_CLAIMABLE) {
                PlatformUtil.onEventWithParam("Newbie_Get_Click", welfareNames.get(4));
                SFHelper.addToDB(buildStatRecordWithParams(StatActionType.click, "领取_button", buildTaskParams(4)));
                receiveWelfare(4);
            }
        }
    }

    /**
     * Parameters attached to click records; the name comes from welfareNames, which only the first
     * load fills, so a missing id gives a null name.
     */
    private Map<String, Object> buildTaskParams(int taskId) {
        Map<String, Object> params = new HashMap<>();
        params.put("taskName", welfareNames.get(taskId));
        params.put("taskId", taskId);
        return params;
    }

    /**
     * 检查时间
     *
     * @param createDate 创建时间
     * @param nowTime    现在时间
     * @param day        福利开启所需的天数
     * @return 已开启 1，未开启 0，已过期 -1
     */
    private int checkTimeState(String createDate, String nowTime, int day) {
        // The opening day becomes a day offset: 0 gives -1, 1 gives 0, 3 gives 2, 5 gives 4 and 7
        // gives 6, so day 0 opens a day before the creation midnight, in effect at once.
        day = (day - 1 < 0 ? 0 : day) - 1;
        // Replaces everything from the first space on with 00:00:00, giving midnight of the
        // creation day; createDate must be in yyyy-MM-dd HH:mm:ss form with a space, or
        // substring(-1) throws.
        String expireTime = createDate.replace(createDate.substring(createDate.indexOf(" ")), " 00:00:00");
        // Both times are parsed with the same pattern, so the comparison uses server times from
        // the load result, not the device clock.
        long expire = DateUtil.getMillonsByDateStr(expireTime, "yyyy-MM-dd HH:mm:ss");
        long now = DateUtil.getMillonsByDateStr(nowTime, "yyyy-MM-dd HH:mm:ss");
        // Seven days in milliseconds, 604,800,000; the window ends seven days after the creation
        // midnight.
        long inactive = 7L * 24 * 60 * 60 * 1000;
        // Past the window gives -1 whatever the opening day, so expiry is checked first.
        if (now > inactive + expire) {
            return -1;
        } else if (now >= expire + (24L * 60 * 60 * 1000 * day)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 显示活动未开启/过期吐司
     *
     * @param state 状态
     */
    private void showInactiveToast(int state) {
        // Only -1 reads as expired; any other state passed in reads as not yet open.
        String toast = state == STATUS_NONE ? "活动已过期!" : "活动暂未开启!";
        ToastUtil.show(this, toast);
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        // Both event slots trigger the same status reload, posted as a UI task so the list is
        // changed from the UI thread.
        if (event.getWhat() == SettingService.eventSlotE) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    loadWelfares(true, false);
                }
            });
        } else if (event.getWhat() == SettingService.eventSlotUpperI) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    loadWelfares(true, false);
                }
            });
        }
    }


    /**
     * 处理跳转主页面的福利
     *
     * @param status     状态
     * @param createDate 创建时间
     * @param nowTime    现在时间
     */
    private void handleMainWelfare(int status, String createDate, String nowTime) {
        // Benefit 5 opens on day 7, the last day of the window.
        int state = checkTimeState(createDate, nowTime, 7);
        if (state == STATUS_NONE || state == STATUS_TODO) {
            if (state == STATUS_NONE && status == STATUS_CLAIMED) {
                ToastUtil.show(this, "已领取");
            } else {
                showInactiveToast(state);
            }
        } else {
            if (status == STATUS_CLAIMED || status == STATUS_NONE) {
                return;
            }
            // To-do opens the main screen on tab 0 without setting needRefresh; any other
            // in-window status claims benefit 5.
            if (status == STATUS_TODO) {
                PlatformUtil.onEventWithParam("Newbie_Go_Done", welfareNames.get(5));
                SFHelper.addToDB(buildStatRecordWithParams(StatActionType.click, "去完成_button", buildTaskParams(5)));
                startActivity(MainActivity.createIntentWithTab(this, 0));
            } else {
                PlatformUtil.onEventWithParam("Newbie_Get_Click", welfareNames.get(5));
                SFHelper.addToDB(buildStatRecordWithParams(StatActionType.click, "领取_button", buildTaskParams(5)));
                receiveWelfare(5);
            }

        }
    }

    /**
     * 处理自动福利
     *
     * @param status     状态
     * @param createDate 创建时间
     * @param nowTime    现在时间
     */
    private void handleAutoWelfare(int status, String createDate, String nowTime) {
        // Benefit 6 opens on day 0 and has no to-do step: any in-window status other than claimed
        // or expired claims it.
        int state = checkTimeState(createDate, nowTime, 0);
        if (state == STATUS_TODO || state == STATUS_NONE) {
            if (state == STATUS_NONE && status == STATUS_CLAIMED) {
                ToastUtil.show(this, "已领取");
            } else {
                showInactiveToast(state);
            }
        } else {
            if (status == STATUS_CLAIMED || status == STATUS_NONE) {
                return;
            }
            // The claim task is only started here, so the click record is written before its
            // result arrives.
            receiveWelfare(6);
            SFHelper.addToDB(buildStatRecordWithParams(StatActionType.click, "领取_button", buildTaskParams(6)));
        }
    }

    /**
     * 领取福利
     *
     * @param welfareId 福利id
     */
    private void receiveWelfare(int welfareId) {
        // The claim request carries only the benefit id; success and failure are decided from the
        // returned status.
        new TakeWelfareTask(this, welfareId) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((TakeWelfareResult) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                NewcomerWelfareActivity.this.showProgressDialog("正在领取...");
            }

            // Calls the base onSuccess first, then reads the status; a null result shows nothing.
            protected void handleResult(TakeWelfareResult result) throws Exception {
                super.onSuccess(result);
                if (result != null) {
                    String toast = "";
                    int status = result.getStatus();
                    // Statuses 0 and 1 count as success; 2 asks to retry, 6 reports a device that
                    // differs from the registering device, and any other value reports already
                    // claimed or expired.
                    if (status == 0 || status == 1) {
                        // The id comes back from the task through getWelfareId, so
                        // showRewardResult knows which benefit was claimed.
                        showRewardResult(result, getWelfareId());
                    } else {
                        if (status == 2) {
                            toast = "领取失败，请稍后再试";
                        } else if (status == 6) {
                            toast = "当前设备与账号注册设备不一致，无法领取";
                        } else {
                            toast = "本设备已领取或者已过期";
                        }
                    }
                    if (StringUtil.isNotEmpty(toast)) {
                        ToastUtil.show(NewcomerWelfareActivity.this, toast);
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                NewcomerWelfareActivity.this.closeProgressDialog();
            }
        }.execute();
    }

    /**
     * 显示奖励结果
     *
     * @param result    领取结果
     * @param welfareId 福利id
     */
    private void showRewardResult(TakeWelfareResult result, int welfareId) {
        String toast = "";
        // Reward 1 shows vouchers, 2 VIP days and 3 free-reading days, each with getNum; any other
        // reward shows plain success.
        if (result.getReward() == 1) {
            toast = String.format("领取成功：代金券 + %d", result.getNum());
        } else if (result.getReward() == 2) {
            toast = String.format("领取成功：获得 %d 天VIP", result.getNum());
        } else if (result.getReward() == 3) {
            toast = ("领取成功：获得" + result.getNum() + "天全场免费");
        } else {
            toast = "领取成功";
        }

        // Claiming benefit 6 also notifies the main screen and, when the result has an expiry
        // time, stores it in expireTime.
        if (welfareId == 6) {
            MainActivity.sendAutoLoginEvent(BaseApplication.getDefaultMessageSender(), getLocation());
            if(StringUtil.isNotEmpty(result.getExpireTime())){
                // The stored expiry is copied onto the benefit 6 row by the refresh below, since
                // refresh mode sets it from this field.
                expireTime = DateUtil.getMillonsByDateStr(result.getExpireTime(), "yyyy-MM-dd HH:mm:ss");
            }
        }
        Tips.makeTips(this, 2000).show(toast);
        // Reloads in refresh mode so claimed rows change status in place; it runs while the claim
        // task's progress dialog is still open.
        loadWelfares(true, false);
    }

    /**
     * 处理绑定手机逻辑
     *
     * @param status     状态
     * @param createDate 创建时间
     * @param nowTime    现在时间
     */
    private void handleBindMobileWelfare(int status, String createDate, String nowTime) {
        // Only the to-do status acts here, by opening the phone binding page; an in-window
        // claimable row does nothing on click.
        int state = checkTimeState(createDate, nowTime, 0);
        if (state == STATUS_NONE || state == STATUS_TODO) {
            if (state == STATUS_NONE && status == STATUS_CLAIMED) {
                ToastUtil.show(this, "已领取");
            } else {
                showInactiveToast(state);
            }
        } else {
            if (status == STATUS_CLAIMED || status == STATUS_NONE) {
                return;
            }
            if (status == STATUS_TODO) {
                PlatformUtil.onEventWithParam("Newbie_Go_Done", welfareNames.get(2));
                SFHelper.addToDB(buildStatRecordWithParams(StatActionType.click, "去完成_button", buildTaskParams(2)));
                startActivity(BindMobileActivity.newIntent(this));
            }
        }
    }

    /**
     * 处理关注福利
     *
     * @param status     状态
     * @param createDate 创建时间
     * @param nowTime    现在时间
     */
    private void handleConcernWelfare(int status, String createDate, String nowTime) {
        // Benefit 3 opens on day 3; to-do starts the follow flow page for a result, so
        // onActivityResult reloads on return.
        int state = checkTimeState(createDate, nowTime, 3);
        if (state == STATUS_NONE || state == STATUS_TODO) {
            if (state == STATUS_NONE && status == STATUS_CLAIMED) {
                ToastUtil.show(this, "已领取");
            } else {
                showInactiveToast(state);
            }
        } else {
            if (status == STATUS_CLAIMED || status == STATUS_NONE) {
                return;
            }
            if (status == STATUS_TODO) {
                PlatformUtil.onEventWithParam("Newbie_Go_Done", welfareNames.get(3));
                SFHelper.addToDB(buildStatRecordWithParams(StatActionType.click, "去完成_button", buildTaskParams(3)));
                startActivityForResult(BarHasSharedWebActivity.newIntent2(this, "关注流程", "https://d.app.example/WebResource/page/spa/concernWechatNew.html?hostsdk=unshareable", false), REQUEST_CODE_CONCERN_WECHAT);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the follow flow reloads statuses, whatever the result code.
        if (requestCode == REQUEST_CODE_CONCERN_WECHAT) {
            //从关注流程返回，刷新列表
            loadWelfares(true, false);
        }
    }

    /**
     * 初始化页面头部分的view
     */
    private void initHeaderView() {
        // Every header view is inflated here and kept in fields; they must be set before any load
        // touches them.
        View highlightList = LayoutInflater.from(this).inflate(R.layout.header_new_welfare_layout, null);
        codeLayout= (RelativeLayout) highlightList.findViewById(R.id.header_new_welfare_code_layout);
        withoutCodeLayout= (LinearLayout) highlightList.findViewById(R.id.header_new_welfare_without_code_layout);
        pupilLayout= (LinearLayout) highlightList.findViewById(R.id.fg_user_center_head_view_pupil_layout);

        pupilLayout.setOnClickListener(this);
        loginLayout = (RelativeLayout) highlightList.findViewById(R.id.header_new_welfare_login_layout);
        loginText = (TextView) highlightList.findViewById(R.id.header_new_welfare_login_tv);
        loginText.setOnClickListener(this);

        overdueExplainTop = (TextView) highlightList.findViewById(R.id.header_new_welfare_overdue_explain_top);
        overdueExplainTop.setOnClickListener(this);

        overdueExplainTop2 = (TextView) highlightList.findViewById(R.id.header_new_welfare_overdue_explain_top2);
        overdueExplainTop2.setOnClickListener(this);

        overdueLayout = (LinearLayout) highlightList.findViewById(R.id.header_new_welfare_overdue_layout);
        overdueExplain = (TextView) highlightList.findViewById(R.id.header_new_welfare_overdue_explain);
        overdueExplain.setOnClickListener(this);

        overdueDivider = highlightList.findViewById(R.id.header_new_welfare_overdue_divider);
        overdueDivider.setOnClickListener(this);

        inviteCodeInput= (EditText) highlightList.findViewById(R.id.header_new_welfare_code);
        receiveButton= (TextView) highlightList.findViewById(R.id.header_new_welfare_receive);
        receiveButton.setOnClickListener(this);

        // The divider is made as wide as the measured text of the explain label, so it underlines
        // the label exactly.
        int width= (int) overdueExplain.getPaint().measureText("福利说明");
        // The cast needs the divider's parent to be a RelativeLayout in the header layout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) overdueDivider.getLayoutParams();
        params.width=width;
        overdueDivider.setLayoutParams(params);

        // The header becomes ListView position 0, which onItemClick subtracts before reading the
        // adapter.
        welfareList.addHeaderView(highlightList);
    }

    private void loginAndRefresh() {
        // CheckLoginTask runs the login check; only its success path continues.
        new CheckLoginTask(this) {
            @Override
            protected void onSuccess(Void o) throws Exception {
                handleLogin(o);
            }

            protected void handleLogin(Void unused) throws Exception {
                super.onSuccess(unused);
                PlatformUtil.onEvent("Newbie_Login_Done");
                User user = AppPreferences.getUser();
                if (user != null) {
                    // The new account's benefit expiry comes from the stored user, so refresh mode
                    // can put it on the benefit 6 row.
                    expireTime = user.getNewUserExpireTime();
                }
                // refresh true only updates rows already built; with no earlier first load nothing
                // new is added.
                loadWelfares(true, true);
            }
        }.execute();
    }

    private void refreshOverdueView(String userCreateDate, String nowTime) {
        // No user or a temporary user shows the login prompt.
        User user = AppPreferences.getUser();
        if (user == null || user.isTempUser()) {
            loginLayout.setVisibility(View.VISIBLE);
        } else {
            loginLayout.setVisibility(View.GONE);
        }
        // Day 0 makes this only an expiry test: -1 once the seven-day window has passed.
        int overdue = checkTimeState(userCreateDate, nowTime, 0);
        // The expiry notice shows only to logged-in users past the window, so it never sits
        // alongside the login prompt.
        if (overdue == STATUS_NONE && loginLayout.getVisibility() == View.GONE) {
            overdueLayout.setVisibility(View.VISIBLE);
        } else {
            overdueLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载福利
     *
     * @param refresh      是否只刷新已有的福利项
     * @param autoActivity 传给加载任务的参数
     */
    private void loadWelfares(boolean refresh, final boolean autoActivity) {
        // One task serves both modes: refresh false builds rows and then loads cards, refresh true
        // only updates rows already in the adapter.
        new LoadNewWelfareTask(this, autoActivity) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                handleWelfares((NewWelfareResult) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                NewcomerWelfareActivity.this.showProgressDialog("请稍后...");
            }

            protected void handleWelfares(NewWelfareResult result) throws Exception {
                super.onSuccess(result);
                if (result != null) {
                    List<NewWelfareItem> welfares = result.getWelfares();
                    // An empty or missing list leaves the screen unchanged and skips the header
                    // update.
                    if (welfares == null || welfares.size() == 0) {
                        return;
                    }
                    refreshOverdueView(result.getUserCreateDate(),result.getNowTime());
                    // Tracks whether benefit 6 is in this response, for the removal step after the
                    // loop.
                    boolean welfare6HasItem=false;
                    for (int i = 0; i < welfares.size(); i++) {
                        NewWelfareItem item = welfares.get(i);
                        if(item.getWelfare()==6){
                            welfare6HasItem=true;
                        }
                        if (refresh) {
                            // Refresh only updates items built by the first load.
                            // Welfare ids without a stored position are skipped.
                            Integer position = welfarePositions.get(item.getWelfare());
                            // Ids never seen on the first load have no stored row and are skipped,
                            // so new benefits appear only on a new screen.
                            if (position == null) {
                                continue;
                            }
                            // The row's NewWelfareItem is edited in place, so notifyDataSetChanged
                            // shows the new status without rebuilding the list.
                            NewWelfareItem welfareItem = (NewWelfareItem) welfareAdapter.getModel(position).getData();
                            welfareItem.setUserCreateDate(result.getUserCreateDate());
                            welfareItem.setStatus(item.getStatus());
                            welfareItem.setNowTime(result.getNowTime());
                            // Only benefit 6 carries an expiry, taken from expireTime set at login
                            // or on claim.
                            if (item.getWelfare() == 6) {
                                welfareItem.setExpireTime(expireTime);
                            }
                        } else {
                            // 福利编号 -> 列表位置
                            welfarePositions.put(item.getWelfare(), i * 2);
                            // The index stored just above is i * 2 because each task row but the
                            // last is followed by a separator: three benefits sit at 0, 2 and 4
                            // with separators at 1 and 3. This holds only while the adapter starts
                            // empty, before any cards are added.
                            welfareNames.put(item.getWelfare(), item.getName());
                            item.setUserCreateDate(result.getUserCreateDate());
                            item.setNowTime(result.getNowTime());
                            // A benefit 6 already claimed takes the account's expiry from the
                            // stored user.
                            if (item.getWelfare() == 6 && item.getStatus() == 2) {
                                User user = AppPreferences.getUser();
                                if (user != null) {
                                    expireTime = user.getNewUserExpireTime();
                                    item.setExpireTime(expireTime);
                                }
                            }
                            welfareAdapter.addModel(new HotModel(welfareAdapter.getHotViewTypeCount(), item));
                            // No separator after the last benefit, so the cards start right after
                            // it.
                            if (i != welfares.size() - 1) {
                                welfareAdapter.addModel(new HotModel(7));
                            }
                        }
                    }
                    // 刷新后不再有福利6时，移除其列表项和后面的分隔项
                    try{
                        // Runs only in refresh mode, when benefit 6 had a row but is gone from the
                        // response.
                        if(refresh){
                            if(welfarePositions.containsKey(6)){
                                if(!welfare6HasItem){
                                    // Once the row is removed, the separator shifts down into this
                                    // same index, so it is removed at that index and positions
                                    // stored for later welfares move up by two.
                                    int removed = welfarePositions.remove(6);
                                    // With positions {1:0, 6:2, 4:4}, removing index 2 moves the
                                    // separator from 3 to 2 and benefit 4 from 4 to 2.
                                    welfareAdapter.removeModel(removed);
                                    boolean hasLater = false;
                                    // Positions above the removed row drop by two, the row plus
                                    // its separator, so later lookups still find their rows.
                                    for (Map.Entry<Integer, Integer> entry : welfarePositions.entrySet()) {
                                        if (entry.getValue() > removed) {
                                            entry.setValue(entry.getValue() - 2);
                                            hasLater = true;
                                        }
                                    }
                                    // The separator is removed only when a later benefit existed,
                                    // since the last benefit row has none after it.
                                    if (hasLater) {
                                        welfareAdapter.removeModel(removed);
                                    }
                                }
                            }
                        }
                    }catch (Exception e){
                        // Any failure in the removal is printed and swallowed, so the list is
                        // still notified below.
                        e.printStackTrace();
                    }

                    // Refresh edits mutate rows in place, so the adapter must be notified for them
                    // to show.
                    welfareAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // On the first load the card load that follows closes the progress dialog; a
                // refresh closes it here.
                if (!refresh) {
                    loadWelfareCards();
                } else {
                    NewcomerWelfareActivity.this.closeProgressDialog();
                }
            }
        }.execute();
    }

    /**
     * 根据金豆信息切换邀请码布局
     *
     * @param gold 金豆信息
     */
    private void updateHeaderVisibility(GoldBeanInfo gold) {
        // A null value leaves the layouts alone; a master account hides the code entry, any other
        // shows it.
        if (gold != null) {
            if (gold.isMaster()) {
               codeLayout.setVisibility(View.GONE);
                withoutCodeLayout.setVisibility(View.VISIBLE);
            } else {
                codeLayout.setVisibility(View.VISIBLE);
                withoutCodeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 加载标签卡片
     */
    private void loadWelfareCards() {
        // Runs after the first task load; cards are appended after the task rows already in the
        // adapter.
        new LoadNewWelfareCardTask(this) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                // Same routing as the other tasks: the helper calls the base onSuccess, then adds
                // cards when a result is present.
                handleCards((NewWelfareCardResult) o);
            }

            protected void handleCards(NewWelfareCardResult result) throws Exception {
                super.onSuccess(result);
                if (result != null) {
                    List<JXBookTagInfo> tagInfos = result.getTags();
                    addBookTagCards(tagInfos);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Closes the progress dialog left open by the first task load.
                NewcomerWelfareActivity.this.closeProgressDialog();
            }
        }.execute();
    }

    /**
     * 添加标签卡片
     *
     * @param tagInfos 标签卡片数据
     */
    private void addBookTagCards(List<JXBookTagInfo> tagInfos) {
        // 添加卡片
        for (int i = 0; i < tagInfos.size(); i++) {
            JXBookTagInfo tagInfo = tagInfos.get(i);
            String tagId = tagInfo.getId() + "";
            String tagName = tagInfo.getName();

            HotStat hotStat=new HotStat();
            hotStat.setFrom(tagInfo.getTagDataSource());
            hotStat.setTagName(tagName);

            // The shelf tab id sets how many books the default layout puts in its top list row.
            int parentId = BookShelfFragment.getShelfTabId();
            int viewType = tagInfo.getLayout();
            List<JXBookItem> books = tagInfo.getBooks();

            // 过滤非法卡片
            if (books == null || books.size() == 0 //  书籍为空
                    || books.size() < 3 //  书籍至少3本
                    || books.size() > 15) { // 书籍最多15本
                // Cards with fewer than 3 or more than 15 books are skipped, and their books are
                // not mapped to the tag name.
                continue;
            }
            // The title row shows its more link only when the tag has more than 3 books in total.
            int totalCount= tagInfo.getTempTotalCount();
            // Each book id maps to its tag name for click and exposure records; a book in two tags
            // keeps the later tag.
            for (JXBookItem book:books){
                bookTagNames.put(book.getId(),tagName);
            }

            // 按卡片布局类型添加列表项
            if (viewType == 1 || (viewType >= 12 && viewType <= 17)) {
                // Every card starts with a type 5 row and then its type 3 title row.
                HotModel header11 = new HotModel(5);
                welfareAdapter.addModel(header11);

                HotModel tagHeader = new HotModel(3);
                tagHeader.setData(new HotModelByCardTitle(tagName, tagId, getTagTitleColor(),totalCount>3));
                // The TempCard is stored under getCount() before the title row is added, so its
                // key is the title row's adapter index.
                putTempCard(welfareAdapter.getCount(), tagInfo.getTempCard());
                welfareAdapter.addModel(tagHeader);

                // Layout 1 and layouts 12 to 17 show each book as a type 4 row, with separators
                // only between books.
                for (int j = 0; j < books.size(); j++) {
                    Book book = books.get(j).toBook();
                    HotModel bookItem = new HotModel(4);
                    bookItem.setStat(hotStat);
                    bookItem.setData(book);
                    welfareAdapter.addModel(bookItem);
                    if (j != (books.size() - 1)) {
                        welfareAdapter.addModel(new HotModel(7));
                    }
                }
            } else if (viewType == 2) {
                HotModel header11 = new HotModel(5);
                welfareAdapter.addModel(header11);

                HotModel tagHeader = new HotModel(3);
                tagHeader.setData(new HotModelByCardTitle(tagName, tagId, getTagTitleColor(),totalCount>3));
                putTempCard(welfareAdapter.getCount(), tagInfo.getTempCard());
                welfareAdapter.addModel(tagHeader);

                // Layout 2 shows the first book as type 4 and the rest as type 8, separated from
                // each other but not from the first.
                if (books.size() > 0) {
                    // 第一本书
                    Book book = books.get(0).toBook();
                    HotModel bookItem = new HotModel(4);
                    bookItem.setStat(hotStat);
                    bookItem.setData(book);
                    welfareAdapter.addModel(bookItem);
                    for (int j = 1; j < books.size(); j++) {
                        Book moreBook = books.get(j).toBook();
                        HotModel moreItem = new HotModel(8);
                        moreItem.setStat(hotStat);
                        moreItem.setData(moreBook);
                        welfareAdapter.addModel(moreItem);
                        if (j != (books.size() - 1)) {
                            welfareAdapter.addModel(new HotModel(7));
                        }
                    }
                }
            } else if (viewType == 3) {
                HotModel header11 = new HotModel(5);
                welfareAdapter.addModel(header11);

                HotModel tagHeader = new HotModel(3);
                tagHeader.setData(new HotModelByCardTitle(tagName, tagId, getTagTitleColor(),totalCount>3));
                putTempCard(welfareAdapter.getCount(), tagInfo.getTempCard());
                welfareAdapter.addModel(tagHeader);

                if (books.size() > 0) {
                    // 第一本书单独展示，其余书籍放在一起
                    Book book = books.get(0).toBook();
                    // Layout 3 shows the first book as a type 6 row and the rest together in one
                    // list row.
                    HotModel bookItem = new HotModel(6);
                    bookItem.setStat(hotStat);
                    bookItem.setData(book);
                    welfareAdapter.addModel(bookItem);
                    List<Book> toDrawMoreBooks = new ArrayList<>();
                    for (int j = 1; j < books.size(); j++) {
                        toDrawMoreBooks.add(books.get(j).toBook());
                    }
                    // List rows receive this activity as their click callback, so their book
                    // clicks arrive in callback, not onItemClick.
                    HotModel moreBooks = new HotModel<>(0);
                    moreBooks.setCcb(this);
                    moreBooks.setStat(hotStat);
                    moreBooks.setData(toDrawMoreBooks);
                    welfareAdapter.addModel(moreBooks);
                }
            } else if (viewType == 6 || viewType == 7 || viewType == 9) {
                // Layouts 6, 7 and 9 show books in rows of three.
                HotModel header11 = new HotModel(5);
                welfareAdapter.addModel(header11);

                HotModel tagHeader = new HotModel(3);
                tagHeader.setData(new HotModelByCardTitle(tagName, tagId, getTagTitleColor(),totalCount>3));
                putTempCard(welfareAdapter.getCount(), tagInfo.getTempCard());
                welfareAdapter.addModel(tagHeader);

                if (books.size() > 0) {
                    // 每3本书一组，不满3本的剩余书籍不展示
                    List<List<Book>> groups = new ArrayList<>();
                    // Only full groups are kept: 8 books make 2 groups and 6 books shown, since
                    // the open group is dropped when the loop ends.
                    List<Book> group = null;
                    for (int j = 0; j < books.size(); j++) {
                        if (group == null) {
                            group = new ArrayList<>();
                        }
                        group.add(books.get(j).toBook());
                        if (group.size() >= 3) {
                            groups.add(group);
                            group = null;
                        }
                    }
                    int index = 0;
                    for (List<Book> groupBooks : groups) {
                        // The first group row uses type 0 and each later one type 14.
                        HotModel groupItem = new HotModel(index == 0 ? 0 : 14);
                        groupItem.setCcb(this);
                        groupItem.setStat(hotStat);
                        groupItem.setData(groupBooks);
                        welfareAdapter.addModel(groupItem);
                        index++;
                    }
                }
            } else {
                // Any other layout puts the first books, up to the shelf tab id in count, in one
                // list row, and the rest below as single rows.
                List<Book> leftBooks = new ArrayList<>();
                List<Book> toDrawMoreBooks = new ArrayList<>();

                for (JXBookItem jxBookItem : books) {
                    // With a tab id of 0 or less the list row stays empty and every book becomes a
                    // type 1 row.
                    if (leftBooks.size() < parentId) {
                        leftBooks.add(jxBookItem.toBook());
                    } else {
                        toDrawMoreBooks.add(jxBookItem.toBook());
                    }
                }

                HotModel header11 = new HotModel(5);
                welfareAdapter.addModel(header11);

                HotModel tagHeader = new HotModel(3);
                tagHeader.setData(new HotModelByCardTitle(tagName, tagId, getTagTitleColor(),totalCount>3));
                putTempCard(welfareAdapter.getCount(), tagInfo.getTempCard());
                welfareAdapter.addModel(tagHeader);

                // 设置前几本书籍的模型
                HotModel moreBooks = new HotModel(0);
                moreBooks.setCcb(this);
                moreBooks.setData(leftBooks);
                moreBooks.setStat(hotStat);
                welfareAdapter.addModel(moreBooks);

                // A separator always follows the list row, even when no books remain below it.
                HotModel header = new HotModel(7);
                welfareAdapter.addModel(header);

                for (int j = 0; j < toDrawMoreBooks.size(); j++) {
                    Book book = toDrawMoreBooks.get(j);
                    HotModel item = new HotModel(1);
                    item.setStat(hotStat);
                    item.setData(book);
                    welfareAdapter.addModel(item);

                    if (j != (toDrawMoreBooks.size() - 1)) {
                        welfareAdapter.addModel(new HotModel(7));
                    }
                }
            }
        }

        // Cards are added without per-row notifications, so one notify redraws the whole list.
        welfareAdapter.notifyDataSetChanged();
    }

    /**
     * 将卡片的临时实体存起来，仅作埋点用
     *
     * @param position 位置
     * @param tempCard 卡片实体
     */
    private void putTempCard(int position, TempCard tempCard) {
        // Re-creates the map if it is null, so puts never fail.
        if (this.tempCards == null) {
            this.tempCards = new SparseArray<>();
        }
        // A later card stored at the same index replaces the earlier one.
        this.tempCards.put(position, tempCard);
    }

    /**
     * Records stats for rows that have just come into view; the range is inclusive and reads
     * ListView positions directly.
     */
    private void reportExposure(int firstVisibleItem, int lastVisibleItem) {
        // Nothing is reported until cards are loaded, so task rows alone never trigger exposure
        // records.
        if (tempCards == null || tempCards.size() == 0) {
            return;
        }
        // Scroll callbacks often repeat the same range, which is skipped outright.
        if (firstVisiblePosition == firstVisibleItem && lastVisiblePosition == lastVisibleItem) {
            //可见范围没变，就不重复处理了
            return;
        }
        int start = firstVisibleItem;
        int end = lastVisibleItem;
        for (int i = start; i <= end; i++) {
            // Only positions new since the last report are examined: from 3 to 6 moving to 5 to 8,
            // just 7 and 8 are processed.
            if (i >= firstVisiblePosition && i <= lastVisiblePosition) {
                continue;
            }
            TempCard tempCard = tempCards.get(i);
            if (tempCard != null) {
                // Card titles and book ids share exposedKeys, so each is recorded at most once per
                // screen instance.
                if (!exposedKeys.containsKey(tempCard.getTitle())) {
                    PlatformUtil.onEventWithParam("Newbie_CardPV", tempCard.getTitle());
                    SFHelper.addToDB(buildStatRecord(StatActionType.view, tempCard.getTitle()+"_card"));
                    exposedKeys.put(tempCard.getTitle(), "");
                }
            }
            try {
                // A single-book row holds a Book and a list row holds a List of Books; task rows,
                // separators and titles match neither and are skipped.
                HotModel hotModel=welfareAdapter.getModel(i);
                Object model=hotModel.getData();
                if(model instanceof Book){
                    Book bookModel= (Book) model;
                    if(!exposedKeys.containsKey(bookModel.getBookID())){
                        SFHelper.addToDB(buildStatRecordWithParams(StatActionType.view,bookTagNames.get(bookModel.getBookID())+"_item",bookModel.buildParamsMap()));
                        exposedKeys.put(bookModel.getBookID(),"");
                    }
                }else if(model instanceof List){
                    // List rows are filled with Book lists in addBookTagCards, so the unchecked
                    // cast matches their data.
                    List<Book> bookModels= (List<Book>) model;
                    for (int y=0;y<bookModels.size();y++){
                        Book bookModel=bookModels.get(y);
                        if(!exposedKeys.containsKey(bookModel.getBookID())){
                            SFHelper.addToDB(buildStatRecordWithParams(StatActionType.view,bookTagNames.get(bookModel.getBookID())+"_item",bookModel.buildParamsMap()));
                            exposedKeys.put(bookModel.getBookID(),"");
                        }
                    }
                }
            }catch (Exception ex){
                // An index beyond the adapter or a null row is printed and skipped, so the other
                // positions are still reported.
                ex.printStackTrace();
            }
        }
        // The range is saved after processing so the next call can skip positions already seen.
        firstVisiblePosition = firstVisibleItem;
        lastVisiblePosition = lastVisibleItem;
    }


    private int getTagTitleColor() {
        // Fixed ARGB color used for every card title row.
        return 0xff529bff;
    }

    @Override
    protected void onDestroy() {
        try{
            // When the screen was opened with this extra set true, the main screen is sent an
            // event as it closes; any failure is printed and ignored.
            if(getIntent().getBooleanExtra("is_auto_tiao_zhuang",false)){
                sendEvent(new BaseEvent(findLocation(MainActivity.class),SettingService.eventSlotO));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Adapter holders are released after the base teardown; the null check covers a destroy
        // before the adapter was made.
        super.onDestroy();
        if(welfareAdapter!=null){
            welfareAdapter.destroyHolders();
        }
    }

    @Override
    public void callback(Book book, int type, int pos,HotStat hotStat) {
        PlatformUtil.onEventWithParam("Newbie_Card",bookTagNames.get(book.getBookID())+"<<"+book.getBookTitle()+">>");
        SFHelper.addToDB(buildStatRecordWithParams(StatActionType.click,bookTagNames.get(book.getBookID())+"_item",book.buildParamsMap()));
        startActivity(BookDetailsActivity.newIntentFromSource(this, book, this.getClass().getName()));
    }

    /**
     * Shortcut for records that carry no parameters.
     */
    private StatRecord buildStatRecord(StatActionType action,String target){
        return buildStatRecordWithParams(action,target,null);
    }


    private StatRecord buildStatRecordWithParams(StatActionType action,String target,Map<String,Object> params){
        StatRecord stat=StatRecord.getNewInstance();
        // Every record gets the same page and the parent page from getParentPage; parameters are
        // added only when given.
        stat.setPage(StatPageType.xin_shou_ren_wu.name());
        if(params!=null){
            stat.addParamForAction(params);
        }
        stat.setParentPage(getParentPage());
        stat.setAction(action.name());
        stat.setTarget(target);
        return stat;
    }

}
