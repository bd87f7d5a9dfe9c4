/*
 * Shows a pull-to-refresh, paged screen built around a sign-in panel, with header rows for entry
 * cards and today's activities, a task list and a feed of cards, all held in one WrapRecyclerView.
 * onCreate wires the refresh layout, the list and the Signer panel, then loadSignInfo fetches page
 * 1 through SignInfoTask. Page 1 rebuilds the task adapter, and later pages only append cards.
 * Header views are added once each, guarded by flags. Task rows are tracked by taskStartPosition
 * and taskShownCount so that later actions (binding a phone, following WeChat, expanding "more")
 * can find, remove or insert rows in place. Views and clicks are logged through PlatformUtil
 * events and StatRecord rows stored by SFHelper.
 */
package com.pelverix.activity;

import api.ApiClient;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.activity.sign.ClickEvent;
import com.pelverix.activity.sign.ESource;
import com.pelverix.activity.sign.SignActionListener;
import com.pelverix.activity.sign.Signer;
import com.pelverix.adapter.SignCardAdapter;
import com.pelverix.adapter.SignDetailAdapter;
import com.pelverix.divider.BaseRecyclerAdapter;
import com.pelverix.divider.WrapRecyclerView;
import com.pelverix.base.SupperActivity;
import com.pelverix.http.resp.RespSignCard;
import com.pelverix.model.Coupon;
import com.pelverix.model.Divider_B;
import com.pelverix.model.Divider_S;
import com.pelverix.model.MoreStringItem;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.PunchPrize;
import com.pelverix.model.PunchWeek;
import com.pelverix.model.ShareInfo;
import com.pelverix.model.StringItem;
import com.pelverix.model.TaskCenterItem;
import com.pelverix.model.User;
import com.pelverix.model.resp.RespSignInfo;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.task.InviteUrlTask;
import com.pelverix.task.BindStatusTask;
import com.pelverix.task.SignInfoTask;
import com.pelverix.task.CheckTaskFinishedTask;
import com.pelverix.util.LandUtil;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.widget.PtrRefreshHeader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import roboguice.inject.InjectView;

/**
 * Acts as the list's load-more and item-click listener and as the pull-to-refresh handler, so
 * paging, taps on the task list and refresh all come back to this activity.
 */
public class SignDetailActivity extends SupperActivity implements WrapRecyclerView.OnLoadMoreListener2, WrapRecyclerView.OnItemClickListener, PtrHandler {

    /**
     * Analytics event names: the task pair is used for task rows, and the activity pair for the
     * horizontal "today's activities" cards.
     */
    private static String taskPvEvent = "Sign_Task_PV";

    private static String taskClickEvent = "Sign_Task_Click";

    private static String activityPvEvent = "Sign_Activity_PV";

    private static String activityClickEvent = "Sign_Activity_Click";

    /**
     * The intent carries no extras; all content is fetched after the screen opens.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, SignDetailActivity.class);
    }

    public static final String FOLLOW_WECHAT_URL = "https://h5.sample-books.example/WebResource/page/spa/concernWechatNew.html?hostsdk=unshareable";

    /**
     * Request code for the follow page; onActivityResult uses it to trigger checkFollowWeixin.
     */
    private static final int REQUEST_FOLLOW_WECHAT = 5111;

    @InjectView(R.id.act_sign_detail_root)
    FrameLayout rootLayout;

    @InjectView(R.id.act_sign_detail_ptr)
    PtrFrameLayout ptrLayout;

    private WrapRecyclerView recyclerView;
    /**
     * Sum of every vertical scroll delta of the main list; it returns to 0 only when the list is
     * back at its top, and checkCanDoRefresh relies on that.
     */
    private int scrollOffset = 0;
    private ViewGroup decorView;
    /**
     * Set when the user is sent to bind a phone; onResume checks it once, then clears it.
     */
    private boolean bindPending = false;
    /**
     * Guards so that each header section is added to the list only once, even though page 1 is
     * loaded again on refresh or retry.
     */
    private boolean cardHeaderAdded = false;
    private boolean activeHeaderAdded = false;
    /**
     * Cards already reported as viewed in the activities carousel, so that each one is logged once
     * while this activity lives.
     */
    private Set<RespSignCard> exposedCards = new HashSet<>();

    private TextView noMoreView;
    private SignDetailAdapter taskAdapter;
    private SignCardAdapter activeAdapter;
    private Signer signer;
    private List<TaskCenterItem> taskItems;

    /**
     * Set from the server's isEnd flag; while true, loadSignInfo shows the "no more" footer
     * instead of making a request.
     */
    private boolean endReached = false;
    /**
     * Blocks overlapping requests; it is set before a task starts and cleared in onFinally.
     */
    private boolean loading = false;
    private int currentPage = 1;
    /**
     * Number of task rows currently in the adapter; it starts at 5, is capped to the list size on
     * load, and grows to the full list once "more" is tapped.
     */
    private int taskShownCount = 5;
    /**
     * Adapter index of the first task row, or -1 until a task list has been shown.
     */
    private int taskStartPosition = -1;

    @Override
    protected int getContentView() {
        return R.layout.act_sign_detail;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("福利中心");
    }

    /**
     * Order matters here: the list must exist before initSigner adds its headers, and the
     * load-more footer must be set before the first page can trigger paging.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PtrRefreshHeader header = (PtrRefreshHeader) ptrLayout.getHeaderView();
        ptrLayout.setPtrHandler(this);
        // Stops horizontal swipes (such as in the activities carousel) from starting a
        // pull-to-refresh.
        ptrLayout.disableWhenHorizontalMove(true);
        ptrLayout.addPtrUIHandler(header);
        recyclerView = (WrapRecyclerView) ptrLayout.getContentView();
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnItemClickListener(this);
        taskAdapter = new SignDetailAdapter(this);
        recyclerView.setAdapter(taskAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Accumulates dy so that checkCanDoRefresh can tell whether the list is at its
                // top.
                scrollOffset += dy;
            }
        });
        initLoadMoreView();
        initSigner();
        loadSignInfo(true, 1);
        PlatformUtil.onEvent("Sign_PV");
    }

    /**
     * Runs on every return to the screen, including the return from the phone binding page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        removeBoundTaskItem();
    }

    /**
     * If a bind was started and the stored user now has a phone number, drops the bind task from
     * both taskItems and the adapter. bindPending is cleared even when nothing was removed.
     */
    private void removeBoundTaskItem() {
        User user = AppPreferences.getUser();
        if (this.bindPending) {
            boolean shouldRemove = user != null && StringUtil.isNotEmpty(user.getTel());
            if (shouldRemove) {
                int position = findTaskPosition(TaskCenterItem.TCItem_Type.bind);
                if (position != -1) {
                    AdapterItem adapterItem = taskAdapter.getItem(position);
                    Object itemData = adapterItem.getData();
                    if ((itemData) instanceof TaskCenterItem) {
                        taskItems.remove(itemData);
                        // Keeps the count in step with the rows so that findTaskPosition scans the
                        // right range.
                        taskShownCount--;
                    }
                    // Remove the task row and the divider that follows it
                    taskAdapter.removeItem(position);
                    taskAdapter.notifyItemRemoved(position);
                    // After the first removal, the next item has shifted into the same position,
                    // so removing at that index again takes the following row.
                    taskAdapter.removeItem(position);
                    taskAdapter.notifyItemRemoved(position);
                }
            }
            this.bindPending = false;
        }
    }

    /**
     * Returns the adapter position of the first shown task of the given type, or -1. Example: with
     * taskStartPosition 1 and 5 shown tasks, dataSize is 9, so positions 1 to 9 are scanned (5
     * tasks and 4 dividers). With taskShownCount 0, dataSize is -1, the loop does not run, and the
     * result is -1.
     */
    private int findTaskPosition(TaskCenterItem.TCItem_Type itemType) {
        // Shown task rows alternate with dividers
        int dataSize = taskShownCount * 2 - 1;
        int endPosition = taskStartPosition + dataSize;
        for (int i = taskStartPosition; i < endPosition; i++) {
            boolean match = false;
            AdapterItem item = taskAdapter.getItem(i);
            Object data = item.getData();
            if ((data) instanceof TaskCenterItem) {
                TaskCenterItem taskItem = (TaskCenterItem) data;
                if (itemType == taskItem.getItemType()) {
                    match = true;
                }
            }
            if (match) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Logs view events for everything left in the task list before both adapters are released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        reportAndReleaseList(taskAdapter, true);
        reportAndReleaseList(activeAdapter, false);
    }

    /**
     * For the task list only, sends one PV event and one StatRecord for each feed card and each
     * task item still in the adapter. The activities adapter is only destroyed, since its views
     * are logged while scrolling through recordCardExposure.
     */
    private void reportAndReleaseList(BaseRecyclerAdapter adapter, boolean isTask) {
        if (adapter != null) {
            if (isTask) {
                List<AdapterItem> dataList = adapter.getItems();
                if (dataList != null && dataList.size() > 0) {
                    for (AdapterItem item : dataList) {
                        Object itemData = item.getData();
                        if (itemData instanceof RespSignCard) {
                            RespSignCard card = (RespSignCard) itemData;
                            PlatformUtil.onEventWithParam("Sign_Flow_Card_PV", card.getTitle());
                            SFHelper.addToDB(buildStatRecord(StatActionType.view, "信息流_item", getParentPage(), card));
                        } else if (itemData instanceof TaskCenterItem) {
                            TaskCenterItem task = (TaskCenterItem) itemData;
                            PlatformUtil.onEventWithParam(taskPvEvent, task.getItemTitle());
                            SFHelper.addToDB(buildStatRecord(StatActionType.view, "任务_item", getParentPage(), task));
                        }
                    }
                }
            }
            adapter.destroy();
        }
    }

    /**
     * Reloads page 1 with the progress dialog, and resets the existing sign panel or creates it if
     * it was never built.
     */
    @Override
    protected void onRetryButtonClick() {
        loadSignInfo(true, 1);
        if (this.signer != null) {
            this.signer.reset();
        } else {
            initSigner();
        }
    }

    @Override
    public String getCurPageParams() {
        return null;
    }

    /**
     * Results are first passed to the signer, which started the sign-related pages with request
     * codes 996 to 999. The follow-WeChat result is then handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.signer != null) {
            this.signer.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_FOLLOW_WECHAT) {
            this.checkFollowWeixin();
        }
    }

    /**
     * While the signer's repair view is showing, any key press goes to signer.onResume() and is
     * consumed, so back does not close the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.signer != null && this.signer.getRepairView() != null && this.signer.getRepairView().isShowing()) {
            this.signer.onResume();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Extra data attached to land models so that the opened page knows it came from the sign page.
     * The params value comes from getCurPageParams, which returns null here.
     */
    private Map<String, String> buildStatParams() {
        Map<String, String> params = new HashMap<>();
        params.put("_s_from_m_address_e_", StatPageType.qian_dao.name());
        params.put("KEY_FROM_URL_PARAMS", getCurPageParams());
        return params;
    }

    /**
     * Builds the signer only once. Its info view becomes the list's first header, followed by a
     * divider, so the cards and activities headers added later sit below it.
     */
    private void initSigner() {
        if (this.signer == null) {
            // Kept so that the award and repair overlays can be added on top of the whole window.
            this.decorView = (ViewGroup) getWindow().getDecorView();
            this.signer = Signer.create(SignDetailActivity.this);
            this.signer.setBuriedPoint(Signer.BuriedPoint.WELFARE_CENTER);
            this.signer.getInfoView().getView().setBackgroundColor(Color.WHITE);
            recyclerView.addHeaderView(this.signer.getInfoView().getView());
            addDividerHeader();
            this.signer.setListener(new SignActionListener() {

                @Override
                public void onSignError(ESource eSource, Exception e) {
                    closeProgressDialog();
                }

                @Override
                public void onCoupon(Coupon coupon) {
                    closeProgressDialog();
                }

                @Override
                public void onPunchPrize(PunchPrize punchPrize) {
                }

                @Override
                public void onPunchWeek(PunchWeek punchWeek, boolean show) {
                }

                @Override
                public void onClickEvent(ClickEvent clickEvent) {
                    // Starts today's sign-in, then adds the award overlay to the window and hides
                    // it right away so that the signer can show it later.
                    if (clickEvent == ClickEvent.EVENT_SIGNING) {
                        showProgressDialog("");
                        signer.onResume();
                        signer.signToday();
                        decorView.addView(signer.getAwardView().getView());
                        signer.hideAwardView();
                    } else if (clickEvent == ClickEvent.EVENT_REPAIR) {
                        showProgressDialog("");
                        signer.repairSign();
                    } else if (clickEvent == ClickEvent.EVENT_DRAWER) {
                        Intent intent = BarHasSharedWebActivity.newIntent2(SignDetailActivity.this, "抽奖", signer.buildPrizeUrl(), true);
                        SignDetailActivity.this.startActivityForResult(intent, 999);
                    } else if (clickEvent == ClickEvent.EVENT_SHARE) {
                        Intent intent = BarHasSharedWebActivity.newIntent2(SignDetailActivity.this, "签到抽大奖", signer.buildPrizeUrl(), true);
                        SignDetailActivity.this.startActivity(intent);
                    } else if (clickEvent == ClickEvent.EVENT_RECHARGE) {
                        // startPayActivity returning false means no platform pay page was opened,
                        // so the activity's own recharge page is used with the same request code.
                        if (!PlatformUtil.startPayActivity(SignDetailActivity.this, 998)) {
                            SignDetailActivity.this.startActivityForResult(R1Activity.createIntent(SignDetailActivity.this, SignDetailActivity.class.getName()), 998);
                        }
                    } else if (clickEvent == ClickEvent.EVENT_OPEN_VIP) {
                        SignDetailActivity.this.startActivityForResult(OpenVipActivity.createIntent(SignDetailActivity.this, SignDetailActivity.class.getName()), 997);
                    } else if (clickEvent == ClickEvent.EVENT_COUPON) {
                        SignDetailActivity.this.startActivity(MyVouchersActivity.createIntent(SignDetailActivity.this, true));
                    } else if (clickEvent == ClickEvent.EVENT_OPEN_REPAIR) {
                        signer.onResume();
                        decorView.addView(signer.getRepairView().getView());
                        decorView.addView(signer.getAwardView().getView());
                        signer.hideAwardView();
                    } else if (clickEvent == ClickEvent.EVENT_RELOAD_INFO) {
                        signer.loadSignData(false);
                    } else if (clickEvent == ClickEvent.EVENT_JUMP_LOGIN) {
                        SignDetailActivity.this.startActivityForResult(LoginActivityNew.buildLoginIntent(SignDetailActivity.this, true), 996);
                    }
                }
            });
            // Logs one page view as the sign panel is created.
            SFHelper.addToDB(this.signer.buildStatRecord(StatActionType.view, StatPageType.page_self.name(), getParentPage()));
        }
    }

    /**
     * Adds a layout_5dp_divider as the next list header; each header section is followed by one.
     */
    private void addDividerHeader() {
        loadInflater();
        View divider = inflater.inflate(R.layout.layout_5dp_divider, recyclerView, false);
        recyclerView.addHeaderView(divider);
    }

    /**
     * Row for the three entry cards. A weight sum of 7 matches the column weights 3 + 2 + 2 set in
     * addCardColumn.
     */
    private LinearLayout createCardRow() {
        LinearLayout row = new LinearLayout(this);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(layoutParams);
        row.setWeightSum(7);
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    /**
     * Builds one entry column: an icon, a one-line description and an 82dp image, followed by a
     * thin vertical divider after columns 0 and 1 only. Column 0 is wider (weight 3) and
     * left-aligned, and the other columns are centred.
     */
    private void addCardColumn(int index, RespSignCard card, LinearLayout row) {
        boolean isFirstColumn = index == 0;
        float weight = isFirstColumn ? 3 : 2;
        int gravity = isFirstColumn ? Gravity.LEFT : Gravity.CENTER;
        LinearLayout column = new LinearLayout(this);
        column.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        column.setOrientation(LinearLayout.VERTICAL);
        if (gravity != Gravity.LEFT) {
            column.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        int padding = ScreenUtil.dip2px(this, 15.0f);
        column.setPadding(padding, padding, padding, padding);
        ImageView iconView = new ImageView(this);
        iconView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtil.dip2px(this, 17.0f)));
        // If loading the image throws, the default drawable is shown instead.
        try {
            String iconUrl = card.getIcon();
            ImageLoaderUtil.displayDefaultImage(ApiClient.appendUrlForCDN(iconUrl), iconUrl, iconView, R.drawable.ic_book_default_hor);
        } catch (Exception exception) {
            iconView.setImageResource(R.drawable.ic_book_default_hor);

        }
        String description = card.getDescription();
        TextView desc = new TextView(this);
        desc.setPadding(0, ScreenUtil.dip2px(this, 5.0f), 0, ScreenUtil.dip2px(this, 6.0f));
        desc.setMaxLines(1);
        desc.setEllipsize(TextUtils.TruncateAt.END);
        desc.setGravity(Gravity.CENTER);
        desc.setTextColor(-6118750);
        desc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
        desc.setText(description);
        ImageView bottomImage = new ImageView(this);
        bottomImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this, 82.0f)));
        bottomImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        try {
            String imgUrl = card.getImg();
            ImageLoaderUtil.displayDefaultImage(ApiClient.appendUrlForCDN(imgUrl), imgUrl, bottomImage, R.drawable.ic_book_default_hor);
        } catch (Exception exception) {
            bottomImage.setImageResource(R.drawable.ic_book_default_hor);
        }
        column.addView(iconView);
        column.addView(desc);
        column.addView(bottomImage);
        final MsgLandModel landModel = card.getLand();
        // Tags the land model with a source marker before it is captured by the click listener.
        landModel.setSf(SF.create("009"));
        column.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stat params are attached at click time, so each tap passes them to LandUtil.
                landModel.setTempIntentData(buildStatParams());
                LandUtil.handLand(SignDetailActivity.this, landModel);
                PlatformUtil.onEventWithParam("Sign_Entrance_Click", description);
                // Builds the stat payload as a string by hand, so buildStatRecord stores it as-is
                // rather than serialising it to JSON.
                String msg = "{title:" + description + ",landType:" + landModel.getLandType() + "}";
                SFHelper.addToDB(buildStatRecord(StatActionType.click, "顶部入口_button", getParentPage(), msg));
            }
        });
        row.addView(column);
        if (index < 2) {
            View divider = new View(this);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ScreenUtil.dip2px(this, 0.5f), -1);
            dividerParams.setMargins(0, padding, 0, padding);
            divider.setLayoutParams(dividerParams);
            divider.setBackgroundColor(-592138);
            row.addView(divider);
        }
    }

    /**
     * Removes the footer before adding it again, so that repeated calls do not stack several
     * copies; the view is created lazily on first use.
     */
    private void showNoMoreFooter() {
        if (this.noMoreView != null && recyclerView.getFooterViewCount() > 0) {
            recyclerView.removeFooterView(noMoreView);
        }        if (this.noMoreView == null) {
            this.noMoreView = new TextView(this);
            WrapRecyclerView.LayoutParams params = new WrapRecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this, 48.0f));
            this.noMoreView.setLayoutParams(params);
            this.noMoreView.setGravity(Gravity.CENTER);
            this.noMoreView.setText("没有更多啦～");
            this.noMoreView.setTextColor(-6118750);
        }
        recyclerView.addFooterView(noMoreView);
    }

    /**
     * Forces the inflated load-more footer to full width and 45dp height, whether or not inflation
     * gave it layout params, then wraps it for WrapRecyclerView.
     */
    private void initLoadMoreView() {
        loadInflater();
        View footer = inflater.inflate(R.layout.refresh_footer_2, recyclerView, false);
        ViewGroup.LayoutParams params = footer.getLayoutParams();
        int height = ScreenUtil.dip2px(this, 45.0f);
        if (params == null) {
            footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ScreenUtil.dip2px(this, 45.0f);
        }
        recyclerView.setOnLoadMoreView(new LoadMoreFooter(footer));
    }

    /**
     * Uses exactly the first three cards; the caller only calls this when more than two cards
     * arrive, so cards.get(2) exists.
     */
    private void addCardHeader(List<RespSignCard> cards) {
        if (!cardHeaderAdded) {
            LinearLayout row = createCardRow();
            for (int index = 0; index < 3; index++) {
                RespSignCard card = cards.get(index);
                addCardColumn(index, card, row);
            }
            recyclerView.addHeaderView(row);
            addDividerHeader();
            cardHeaderAdded = true;
        }
    }

    /**
     * Builds the horizontal "today's activities" carousel once. With a single card the adapter is
     * told so and no spacers are added; with several, 7dp spacers pad both ends and
     * LinearSnapHelper snaps a card into place.
     */
    private void addActiveSection(List<RespSignCard> activeCards) {
        if (!activeHeaderAdded) {
            loadInflater();
            LinearLayout section = (LinearLayout) inflater.inflate(R.layout.layout_sign_detail_active, recyclerView, false);
            TextView title = (TextView) section.findViewById(R.id.layout_sign_detail_active_subtitle);
            WrapRecyclerView cardRecycler = (WrapRecyclerView) section.findViewById(R.id.layout_sign_detail_active_recycler);
            title.setText("今日活动");
            boolean isSingle = activeCards.size() == 1;
            activeAdapter = new SignCardAdapter(this, isSingle);
            new LinearSnapHelper().attachToRecyclerView(cardRecycler);
            for (RespSignCard card : activeCards) {
                activeAdapter.addItem(card, null);
            }
            cardRecycler.setAdapter(activeAdapter);
            if (!isSingle) {                cardRecycler.addHeaderView(createSpacerView());
                cardRecycler.addFooterView(createSpacerView());
            }
            cardRecycler.setOnItemClickListener(new WrapRecyclerView.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    // The position is looked up directly in activeAdapter; the try/catch drops any
                    // failed lookup instead of crashing.
                    if (activeAdapter != null && activeAdapter.getItemCount() > 0) {
                        try {
                            AdapterItem item = activeAdapter.getItem(position);
                            Object data = item.getData();
                            if (data instanceof RespSignCard) {
                                RespSignCard card = (RespSignCard) data;
                                openCardLand(card, "今日活动_item");
                                PlatformUtil.onEventWithParam(activityClickEvent, card.getTitle());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            cardRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // On each scroll, reports the first completely visible card, or the last one
                    // if the first is not a card. The bounds checks drop -1 (nothing fully
                    // visible) and positions outside the adapter's items.
                    if (activeAdapter != null && activeAdapter.getItemCount() != 0) {
                        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                            try {
                                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                int firstPos = layoutManager.findFirstCompletelyVisibleItemPosition();
                                int lastPos = layoutManager.findLastCompletelyVisibleItemPosition();
                                Object firstData = null;
                                Object lastData = null;
                                if (firstPos >= 0 && firstPos < activeAdapter.getItemCount()) {
                                    firstData = activeAdapter.getItem(firstPos).getData();
                                }                                if (lastPos >= 0 && lastPos < activeAdapter.getItemCount()) {
                                    lastData = activeAdapter.getItem(lastPos).getData();
                                }                                if ((firstData) instanceof RespSignCard) {
                                    recordCardExposure((RespSignCard) firstData);
                                } else if (lastData instanceof RespSignCard) {
                                    recordCardExposure((RespSignCard) lastData);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            recyclerView.addHeaderView(section);
            addDividerHeader();
            activeHeaderAdded = true;
        }
    }

    /**
     * Uses the set's equality so that each card is logged at most once per activity instance;
     * later scrolls over the same card do nothing.
     */
    private void recordCardExposure(RespSignCard card) {
        if (!this.exposedCards.contains(card)) {
            this.exposedCards.add(card);
            SFHelper.addToDB(buildStatRecord(StatActionType.view, "今日活动_item", getParentPage(), card));
            PlatformUtil.onEventWithParam(activityPvEvent, card.getTitle());
        }
    }

    /**
     * Fixed 7dp wide, full-height spacer used as a header and footer of the carousel.
     */
    private View createSpacerView() {
        View spacer = new View(this);
        int width = ScreenUtil.dip2px(this, 7.0f);
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        spacer.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return spacer;
    }

    /**
     * One entry point for page 1 (a full rebuild) and later pages (appended cards). When
     * endReached is set, it only shows the footer. When a request is already running, it does
     * nothing.
     */
    private void loadSignInfo(boolean showLoading, int page) {
        if (this.endReached) {
            showNoMoreFooter();
        } else if (!loading) {
            loading = true;
            if (showLoading) {
                showProgressDialog("");
            }
            new SignInfoTask(this, page) {
                @Override
                protected void onSuccess(Object o) throws Exception {
                    handleSignInfo((RespSignInfo) o);
                }
                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    // A failed first page shows the retry view over the root layout; a failed
                    // later page only closes the dialog.
                    if (getPage() == 1) {
                        SignDetailActivity.this.addRetryView(rootLayout, e);
                    }                    SignDetailActivity.this.closeProgressDialog();
                }
                @Override
                protected void handleSignInfo(RespSignInfo signInfo) throws Exception {
                    super.handleSignInfo(signInfo);
                    // Records the server's end flag; onFinally then shows the "no more" footer if
                    // it is set.
                    SignDetailActivity.this.endReached = signInfo.isEnd();
                }
                @Override
                protected void handleSignData(List<RespSignCard> cards, List<RespSignCard> activeCards, List<RespSignCard> dynamicCards, List<TaskCenterItem> taskItems) {
                    SignDetailActivity.this.removeRetryView();
                    if (taskAdapter.getItemCount() > 0) {
                        taskAdapter.clearItems();
                    }                    SignDetailActivity.this.currentPage = getPage();
                    if (cards != null && cards.size() > 2) {
                        addCardHeader(cards);
                    }
                    if (activeCards != null && activeCards.size() > 0) {
                        addActiveSection(activeCards);
                    }
                    if (taskItems != null && taskItems.size() > 0) {
                        SignDetailActivity.this.taskItems = taskItems;
                        taskAdapter.addItem(new StringItem("做任务 领福利"), null);
                        int size = taskItems.size();
                        // Caps the shown count to the list size. Example: 3 tasks with
                        // taskShownCount 5 gives 3, so the more link is not added.
                        if (taskShownCount > size) {
                            taskShownCount = size;
                        }                        taskStartPosition = taskAdapter.getItemCount();
                        for (int i = 0; i < taskShownCount; i++) {
                            TaskCenterItem item = taskItems.get(i);
                            taskAdapter.addItem(item, null);
                            // Dividers go only between tasks, so n tasks take 2n - 1 rows, the
                            // span findTaskPosition scans.
                            if (i < taskShownCount - 1) {
                                taskAdapter.addItem(new Divider_S(), null);
                            }
                        }
                        // Hidden tasks exist, so a divider and a more link are appended. Tapping
                        // the link inserts the rest in its place.
                        if (size > taskShownCount) {
                            taskAdapter.addItem(new Divider_S(), null);
                            taskAdapter.addItem(new MoreStringItem("更多任务"), null);
                        }
                        taskAdapter.addItem(new Divider_B(), null);
                    } else {
                        // Zero makes findTaskPosition scan no positions when no task list came
                        // back.
                        taskShownCount = 0;
                    }
                    if (dynamicCards != null && dynamicCards.size() > 0) {
                        taskAdapter.addItem(new StringItem("更多精彩"), null);
                        for (RespSignCard card : dynamicCards) {
                            taskAdapter.addItem(card, null);
                        }
                    }
                    taskAdapter.notifyDataSetChanged();
                }
                @Override
                protected void handleCardPage(List<RespSignCard> cards) {
                    if (cards == null || cards.size() == 0) {
                        return;
                    }
                    currentPage = getPage();
                    for (RespSignCard card : cards) {
                        taskAdapter.addItem(card, null);
                        taskAdapter.addItem(new Divider_S(), null);
                    }
                    int changeCount = cards.size() * 2;
                    taskAdapter.notifyItemRangeInserted(taskAdapter.getItemCount() - changeCount, changeCount);
                }
                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    loading = false;
                    ptrLayout.refreshComplete();
                    recyclerView.refreshLoadMoreComplete();
                    closeProgressDialog();
                    if (endReached) {
                        showNoMoreFooter();
                    }
                }
            }.execute();
        }
    }

    /**
     * Pull-to-refresh is allowed only when the list is scrolled back to its top.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view2) {
        return scrollOffset == 0;
    }

    /**
     * Clears the end flag and footer so that paging can start again, then reloads page 1 without
     * the dialog, since the refresh header shows progress.
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        if (!loading) {
            this.endReached = false;
            if (recyclerView.getFooterViewCount() > 0 && noMoreView != null) {                recyclerView.removeFooterView(noMoreView);
            }
            loadSignInfo(false, 1);
        }
    }

    /**
     * Returns false when nothing will load (end reached or a request running); otherwise asks for
     * the page after currentPage.
     */
    @Override
    public boolean onLoadMore() {
        if (endReached || loading) {
            return false;
        }
        loadSignInfo(false, currentPage + 1);
        return true;
    }

    /**
     * Feed cards open their land target, the more link expands the task list in place, and task
     * rows run their action and are logged.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (taskAdapter != null) {
            AdapterItem item = taskAdapter.getItem(position);
            Object obj = item.getData();
            if (obj instanceof RespSignCard) {
                openCardLand((RespSignCard) obj, "信息流_item");
            } else if (obj instanceof MoreStringItem) {
                // Replace the "more" item with the remaining tasks
                taskAdapter.removeItem(position);
                taskAdapter.notifyItemRemoved(position);
                int finalPos = position;
                // The end index is the full task count, unless the list is empty or shorter than
                // taskShownCount, in which case the loop is skipped.
                int dataSize = taskItems != null && taskItems.size() != 0 ? (taskItems.size() < taskShownCount ? taskShownCount : taskItems.size()) : taskShownCount;
                // Example: 8 tasks, 5 shown, more link at position p. Tasks 5, 6 and 7 go to p,
                // p+2 and p+4, with dividers at p+1 and p+3; finalPos ends at p+5, so 5 rows are
                // reported inserted at p. The divider added before the link already separates task
                // 4 from task 5.
                for (int i = taskShownCount; i < dataSize; i++) {
                    TaskCenterItem itemData = taskItems.get(i);
                    taskAdapter.insertItem(finalPos, itemData, null);
                    if (i < dataSize - 1) {
                        taskAdapter.insertItem(++finalPos, new Divider_S(), null);
                    }                    finalPos++;
                }
                taskAdapter.notifyItemRangeInserted(position, finalPos - position);
                // All tasks are now shown, so findTaskPosition scans the whole task block from
                // here on.
                this.taskShownCount = taskItems == null ? 0 : taskItems.size();
            } else if (obj instanceof TaskCenterItem) {
                TaskCenterItem taskItem = (TaskCenterItem) obj;
                handleTaskClick(taskItem);
                SFHelper.addToDB(buildStatRecord(StatActionType.click, "任务_item", getParentPage(), taskItem));
                PlatformUtil.onEventWithParam(taskClickEvent, "任务点击数");
            }
        }
    }

    /**
     * Following WeChat and exchanging read time work without login. Binding, sharing and inviting
     * need a stored user, and without one the login page opens.
     */
    private void handleTaskClick(TaskCenterItem taskItem) {
        if (taskItem != null) {
            TaskCenterItem.TCItem_Type type = taskItem.getItemType();
            if (type == TaskCenterItem.TCItem_Type.follow_wexin) {
                PlatformUtil.onEventWithParam("Task_Center_Click", "关注微信");
                // Opened for a result so that onActivityResult can check whether following
                // finished and remove the task.
                startActivityForResult(BarHasSharedWebActivity.newIntent2(SignDetailActivity.this, "关注流程", FOLLOW_WECHAT_URL, false).putExtra("cacheMode", 2), REQUEST_FOLLOW_WECHAT);
            } else if (type == TaskCenterItem.TCItem_Type.read_time_exchange) {
                startActivity(ReadTimeExChangeActivity.newIntent(this));
                PlatformUtil.onEventWithParam("Task_Center_Click", "时长兑换代金券");
            } else {
                User user = AppPreferences.getUser();
                if (user == null) {
                    ToastUtil.show(this, "请先登录!");
                    startActivity(LoginActivityNew.getLoginIntent(this));
                } else {
                    if (type == TaskCenterItem.TCItem_Type.bind) {
                        bindPhone(user);
                    } else if (type == TaskCenterItem.TCItem_Type.share) {
                        showShareDialog();
                    } else if (type == TaskCenterItem.TCItem_Type.invitation) {
                        inviteFriend();
                    }
                }
            }
        }
    }

    /**
     * Remaining shares = configured maximum minus today's count. Example: a maximum of 3 with 1
     * share today shows 2.
     */
    private void showShareDialog() {
        int currentCount = getTodayShareCount();
        String message = "在应用中分享到任意平台即可领取代金券,剩余" + (AppPreferences.getUmengConfig().getMaxShareCount() - currentCount) + "次";
        SupperActivity.showConfirmDialog(this, "分享提示", message, "确定", null, null);
    }

    private int getTodayShareCount() {
        ShareInfo shareInfo = AppPreferences.getShareCountRecord();
        return shareInfo == null ? 0 : shareInfo.getShareCountForToday();
    }

    /**
     * Only starts binding when the user has no phone number; bindPending makes the next onResume
     * check whether the task can be removed.
     */
    private void bindPhone(User user) {
        PlatformUtil.onEventWithParam("Task_Center_Click", "绑定手机");
        if (StringUtil.isEmpty(user.getTel())) {
            bindMobile(user);
            this.bindPending = true;
        }
    }

    /**
     * Opens the bind page after the status request succeeds, if the user captured at click time
     * still has no phone number.
     */
    private void bindMobile(final User user) {
        new BindStatusTask(this, false) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleBindStatus((String) o);
            }            protected void handleBindStatus(String bindTel) throws Exception {
                super.onSuccess(bindTel);
                if (user != null && StringUtil.isEmpty(user.getTel())) {
                    startActivity(BindMobileActivity.newIntent(SignDetailActivity.this));
                }
            }
        }.execute();
    }

    /**
     * After the follow page returns, asks the server whether the task is done. The row is removed
     * only if preferences mark the current user as following.
     */
    private void checkFollowWeixin() {
        new CheckTaskFinishedTask(this) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleFollowResult((Boolean) o);
            }            protected void handleFollowResult(Boolean finished) throws Exception {
                super.onSuccess(finished);
                User user = AppPreferences.getUser();
                boolean hideItem = user != null && AppPreferences.isFollowWechat(user.getUserID());
                if (hideItem) {
                    int position = findTaskPosition(TaskCenterItem.TCItem_Type.follow_wexin);
                    if (position == -1) {
                        return;
                    }
                    AdapterItem adapterItem = taskAdapter.getItem(position);
                    Object itemData = adapterItem.getData();
                    if ((itemData) instanceof TaskCenterItem) {
                        taskItems.remove(itemData);
                        taskShownCount--;
                    }
                    // Remove the task row and the divider that follows it
                    taskAdapter.removeItem(position);
                    taskAdapter.notifyItemRemoved(position);
                    // As in removeBoundTaskItem, the row after the task shifts into the same
                    // position and is removed too.
                    taskAdapter.removeItem(position);
                    taskAdapter.notifyItemRemoved(position);
                }
            }
        }.execute();
    }

    private void inviteFriend() {
        PlatformUtil.onEventWithParam("Task_Center_Click", "邀请好友");
        shareInvitation(this);
    }

    /**
     * Fetches the invite URL first; the share page opens only when that request succeeds.
     */
    private void shareInvitation(Context context) {
        new InviteUrlTask(context) {
            @Override
            protected void onSuccess(String o) throws Exception {
                handleInviteUrl(o);
            }            protected void handleInviteUrl(String url) throws Exception {
                super.onSuccess(url);
                startActivity(TaskCenterInvitationShareActivity.createIntent(getContext(), url));
            }
        }.execute();
    }

    private void refreshTaskRange() {
        if (taskStartPosition != -1) {
            int dataSize = taskShownCount * 2 - 1;
            int needSize = taskStartPosition + dataSize;
            if (taskAdapter != null && taskAdapter.getItemCount() >= needSize) {
                taskAdapter.notifyItemRangeChanged(taskStartPosition, dataSize);
            }
        }
    }

    /**
     * Tags the card's land model with the source marker and stat params, opens it, then logs a
     * click with the given target name so that feed and carousel taps stay apart.
     */
    private void openCardLand(RespSignCard card, String buriedPoint) {
        MsgLandModel landModel = card.getLand();
        landModel.setSf(SF.create("009"));
        landModel.setTempIntentData(buildStatParams());
        LandUtil.handLand(this, landModel);
        PlatformUtil.onEventWithParam("Sign_Flow_Card_Click", card.getTitle());
        SFHelper.addToDB(buildStatRecord(StatActionType.click, buriedPoint, getParentPage(), card));
    }

    /**
     * Holds the footer view and a loading flag that WrapRecyclerView reads and sets; this flag is
     * separate from the activity's own loading field.
     */
    static class LoadMoreFooter implements WrapRecyclerView.LoadMoreView {

        private boolean loading = false;

        private final View footerView;

        LoadMoreFooter(View footerView) {
            this.footerView = footerView;
        }

        @Override
        public boolean isLoading() {
            return loading;
        }

        @Override
        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        @Override
        public View getView() {
            return footerView;
        }
    }

    /**
     * Fills a record for the sign page. String params are stored as-is, any other object is stored
     * as its Gson JSON, and null leaves the action params unset.
     */
    public StatRecord buildStatRecord(StatActionType actionType, String target, String parentPage, Object params) {
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage(StatPageType.qian_dao.name());
        statRecord.setParentPage(parentPage);
        if (params != null) {
            if (params instanceof String) {
                statRecord.setActionParams((String) params);
            } else {
                statRecord.setActionParams(GsonUtil.getGson().toJson(params));
            }
        }
        statRecord.setAction(actionType.name());
        statRecord.setTarget(target);
        return statRecord;
    }
}
