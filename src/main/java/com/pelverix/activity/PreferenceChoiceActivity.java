/*
 * Lets the user pick one reading-preference tag from a list and save it, in either a first-run
 * flow (opened from one of the guide screens) or a settings flow (opened from anywhere else).
 * onCreate runs initViews, which reads the "from_loc" extra and sets isSetMode, then builds the
 * adapter and calls loadHobbies to fill the list. Item clicks update selectedTagType and every
 * item's ToggleState. The OK button either saves the tag through HobbyBookAddTask, whose onFinally
 * navigates on and finishes, or simply finishes with RESULT_OK when nothing is selected.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.HobbyChoiceAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.holder.ToggleState;
import com.pelverix.http.resp.RespHobbyItem;
import com.pelverix.service.SettingService;
import com.pelverix.task.HobbyItemListTask;
import com.pelverix.task.HobbyBookAddTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;

import java.util.List;

import roboguice.inject.InjectView;
import com.pelverix.adapter.AdapterItem2;

public class PreferenceChoiceActivity extends SupperActivity implements View.OnClickListener,
        FamiliarRecyclerView.OnItemClickListener {

    @InjectView(R.id.act_pf_choice_list_view)
    private FamiliarRecyclerView listView;
    @InjectView(R.id.act_pf_choice_btn_bobby_select_tips)
    private TextView bobbySelectTipsView;
    @InjectView(R.id.act_pf_choice_btn_bobby_select_ok_tv)
    private TextView bobbySelectOkView;

    private View headerView;

    /**
     * Replaced in initViews by the "from_loc" extra, so it can be null when the extra is missing;
     * every comparison below puts the known URI first or checks emptiness.
     */
    private volatile String fromLocation = "";
    /**
     * False only when from_loc equals the location URI of GuideActivity or GuideActivity2; every
     * other caller, including a missing extra, gets settings mode.
     */
    private boolean isSetMode = false;
    private HobbyChoiceAdapter hobbyAdapter;
    /**
     * -1 means no tag chosen. showHobbies replaces it with the stored or default tag, and onClick
     * only saves when it is not -1.
     */
    private int selectedTagType = -1;

    /**
     * The caller's location URI is what initViews later matches against the guide screens, so
     * fromLocation must not be null here.
     */
    public static Intent createIntent(Context context, Location fromLocation) {
        Intent intent = new Intent(context, PreferenceChoiceActivity.class);
        intent.putExtra("from_loc", fromLocation.getUri());
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_pf_choice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the adapter is set and loadHobbies is called: it adds the header view
        // and decides isSetMode, which loadHobbies and showHobbies branch on.
        initViews();
        hobbyAdapter = new HobbyChoiceAdapter(this);
        listView.setAdapter(hobbyAdapter);
        listView.setOnItemClickListener(this);
        loadHobbies();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isSetMode == false){//非设置界面进来去掉虚拟导航键
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
                View v = this.getWindow().getDecorView();
                v.setSystemUiVisibility(View.GONE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //for new api versions.
                View decorView = getWindow().getDecorView();
                // Reapplied on every resume, so the bars are hidden again each time the first-run
                // screen comes back to the foreground.
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }

    private void initViews() {
        fromLocation = getIntent().getStringExtra("from_loc");

        Location loc1 = new Location(GuideActivity.class.getName());
        Location loc11 = new Location(GuideActivity2.class.getName());//新手引导页面2
        if (StringUtil.isNotEmpty(fromLocation)
                && (fromLocation.equals(loc1.getUri())
                || fromLocation.equals(loc11.getUri())
                )) {
            isSetMode = false;
            this.umengPvTj("Pre_First_PV", "-");
        } else {
            isSetMode = true;
            this.umengPvTj("Pre_Set_PV", "-");
        }
        // Inflating with listView as parent but without attaching gives the header the list's
        // layout params; addHeaderView does the attaching.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_pf_choice_layout, listView, false);
        listView.addHeaderView(headerView);
        bobbySelectOkView.setOnClickListener(this);

        if (isSetMode) {
            bobbySelectOkView.setText("保存设置");
            bobbySelectTipsView.setVisibility(View.INVISIBLE);
        } else {
            bobbySelectOkView.setText("开启阅读好时光");
        }

        // Starts with the wide spacing; in first-run mode handleHobbyItems switches to compact
        // once the book lists have loaded.
        setCompactLayout(false);

        if (PlatformUtil.isAtLeastLollipop()) {
            // 设置状态栏背景色为透明
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 设置紧凑布局
     *
     * @param isNarrow 是否紧凑
     */
    private void setCompactLayout(boolean isNarrow) {
        int divHeight;
        int headerPadding;

        if (isNarrow) {
            divHeight = ScreenUtil.dip2px(this, 5);
            headerPadding = ScreenUtil.dip2px(this, 0);
        } else {
            divHeight = ScreenUtil.dip2px(this, 42);
            headerPadding = ScreenUtil.dip2px(this, 14);
        }
        // The divider takes the second value and the header's bottom padding the first: wide gives
        // a 14dp divider and 42dp padding, compact a 0dp divider and 5dp padding.
        listView.setDividerHeight(headerPadding);
        headerView.setPadding(headerView.getPaddingLeft(), headerView.getPaddingTop(), headerView.getPaddingRight(), divHeight);
    }

    @Override
    public void onClick(View v) {
        // The analytics call below fires immediately with the current selection, before the
        // asynchronous save has finished.
        if (selectedTagType != -1) {
            saveHobbyTag(selectedTagType);
        } else {
            finishWithResult();
        }
        if (isSetMode) {
            this.umengClickTj("Pre_Set_Done", getSelectedTypeName());
        } else {
            this.umengClickTj("Pre_First_Done", getSelectedTypeName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null-checked because the adapter is only created in onCreate after initViews.
        if (hobbyAdapter != null) {
            hobbyAdapter.destroy();
        }
    }

    /**
     * 展示分类
     *
     * @param data 分类数据源
     */
    private void showHobbies(List<RespHobbyItem> data) {
        // Called once per activity. Items are appended, not replaced, so a second call would list
        // every tag twice.
        if (isSetMode) {
            selectedTagType = AppPreferences.getHobbyLastSendTagId();
        } else { // 初始化
            // First-run mode preselects tag type 2 whatever the server later returns.
            selectedTagType = 2; // 默认设置选中 2 == 女生
        }
        for (RespHobbyItem rh : data) {
            int tp = rh.getTagType();
            RespHobbyItem item = rh;
            if (isSetMode) {
                item.setShowBooks(false);
            } else {
                item.setShowBooks(true);
            }
            // Each item gets its own ToggleState, selected only when its tag type matches
            // selectedTagType. If no item matches, none is highlighted.
            hobbyAdapter.addItem(item, new ToggleState(tp == selectedTagType));
        }
        hobbyAdapter.notifyDataSetChanged();
    }

    private String getSelectedTypeName() {
        String typeName;
        // Types 1, 2 and 22 have their own labels. Any other value, including -1, reports the same
        // label as type 2.
        switch (selectedTagType) {
            case 1:
                typeName = "男生";
                break;
            case 2:
                typeName = "女生";
                break;
            case 22:
                typeName = "出版";
                break;
            default:
                typeName = "女生";
                break;
        }
        return typeName;
    }

    @Override
    public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
        // Any failure, such as an out-of-range position or a state that is not a ToggleState, is
        // logged and the click is ignored.
        try {
            if (position < 0) {
                position = 0;
            }
            int count = hobbyAdapter.getItemCount();
            Object object = hobbyAdapter.getItemAt(position).getData();
            if (object instanceof RespHobbyItem) {
                RespHobbyItem rh = (RespHobbyItem) object;
                int tp = rh.getTagType();
                // Clicking the item that is already selected does nothing: no analytics and no
                // redraw.
                if (selectedTagType != tp) {
                    selectedTagType = tp;
                    if (isSetMode) {
                        this.umengClickTj("Pre_Set_Click", rh.getTitle());
                    } else {
                        this.umengClickTj("Pre_First_Click", rh.getTitle());
                    }
                    // Every item's state is rewritten, so exactly one item, the clicked position,
                    // ends up selected.
                    for (int i = 0; i < count; i++) {
                        ToggleState curTs = (ToggleState) hobbyAdapter.getItemAt(i).getState();
                        if (i == position)
                            curTs.setSelected(true);
                        else
                            curTs.setSelected(false);
                    }
                    hobbyAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks a second save while one is running, for example from a double tap; onFinally clears
     * it.
     */
    boolean saving = false;

    /**
     * 保存兴趣标签
     */
    private void saveHobbyTag(int hT) {
        if (saving)
            return;
        saving = true;
        // onSuccess announces the new tag id through an app event and a broadcast. onFinally runs
        // on success or failure, so the screen navigates and finishes even when the save fails.
        HobbyBookAddTask task = new HobbyBookAddTask(this, hT) {
            @Override
            protected void onSuccess(Boolean aVoid) throws Exception {
                super.onSuccess(aVoid);
                BaseEvent e = new BaseEvent(Location.any, SettingService.EVENT_HOBBY_TAG_CHANGED);
                e.setData(hT);
                PreferenceChoiceActivity.this.sendEvent(e);
                Intent intent = new Intent("com.pelverix.HOBBY_TAG_ID_CHANGED");
                PreferenceChoiceActivity.this.sendBroadcast(intent);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                PreferenceChoiceActivity.this.showProgressDialog("");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                navigateAfterSave();
                closeProgressDialog();
                saving = false;
            }
        };
        Location loc4 = new Location(LoginActivityNew.class.getName());
        Location loc1 = new Location(GuideActivity.class.getName());
        Location loc11 = new Location(GuideActivity2.class.getName());//新手引导页面2
        // An update is requested when the caller was the login screen or either guide screen,
        // compared without case. The login screen itself runs in settings mode.
        task.setNeedUpdate(loc4.getUri().equalsIgnoreCase(fromLocation)
                || loc11.getUri().equalsIgnoreCase(fromLocation)
                || loc1.getUri().equalsIgnoreCase(fromLocation));
        task.execute();
    }

    private void navigateAfterSave() {
        // Reads a different extra from from_loc. Only when it names GuideActivity2 is the current
        // version code stored as the last installed version.
        String whereIFrom = getIntent().getStringExtra("where_are_you_from");
        if(GuideActivity2.class.getName().equalsIgnoreCase(whereIFrom)){//新手引导页面跳转到该页面
            int versionCode = SettingService.getVersionCode();
            if (versionCode != AppPreferences.getLastInstallVersionCode()) {
                AppPreferences.setLastInstallVersionCode(versionCode);
            }
        }
        Location loc3 = new Location(GuideActivity.class.getName());

        // App type 9 always opens MainActivity, on tab 2 when the main-flow tab is enabled and
        // otherwise tab 1. Other app types open MainActivity only when the caller was
        // GuideActivity.
        if (SettingService.getAppType() == 9) {
            Intent startData = MainActivity.createIntentWithTab(this, PlatformUtil.isMainFlowTabEnabled() ? 2 : 1);
            startData.putExtra("is_from_hobby_choice", true);
            startActivity(startData);
        } else if (loc3.getUri().equalsIgnoreCase(fromLocation)) {
            Intent startData = MainActivity.createIntentWithTab(this, 1);
            startData.putExtra("is_from_hobby_choice", true);
            startActivity(startData);
        }
        // Reached on every path, so this screen always closes with RESULT_OK after a save attempt.
        finishWithResult();
    }

    private void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * 加载兴趣分类
     */
    private void loadHobbies() {
        // onPreExecute shows the built-in default items at once, so the list is filled before the
        // network answer arrives. handleHobbyItems then only adds books to those existing items.
        HobbyItemListTask task = new HobbyItemListTask(this) {
            @Override
            protected void onSuccess(List<RespHobbyItem> data) throws Exception {
                super.onSuccess(data);
                handleHobbyItems(data);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showHobbies(defaultHobbyItems());
            }

            // A null result leaves the defaults untouched. Otherwise the books are copied by index
            // into the first three adapter items, so both lists must hold at least three entries
            // in the same tag order.
            protected void handleHobbyItems(List<RespHobbyItem> data) throws Exception {
                if (data != null) {
                    if (!isSetMode) {
                        setCompactLayout(true);
                    }
                    List<AdapterItem2> items = hobbyAdapter.getItems();
                    for (int i = 0; i < 3; i++) {
                        AdapterItem2 item = items.get(i);
                        Object obj = item.getData();
                        if (obj instanceof RespHobbyItem) {
                            ((RespHobbyItem) obj).setBooks(data.get(i).getBooks());
                        }
                    }
                    hobbyAdapter.notifyDataSetChanged();
                }
            }
        };
        // Settings mode never contacts the server: it shows the task's default items without
        // executing the task.
        if (isSetMode) {
            List<RespHobbyItem> list = task.defaultHobbyItems();
            showHobbies(list);
        } else {
            task.execute();
        }
    }
}
