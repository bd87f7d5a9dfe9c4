/*
 * Builds the discover tab: a title bar with a search button above an expandable list of entry
 * groups. FoundConfigTask supplies the groups, and LstFoundConfig.defaultGroups is used when the
 * fetch returns nothing or throws. bindGroups puts divider items between the entries in each
 * group, sets the red-point tip on the first land type 17 entry, gives the groups to
 * FoundListAdapter and expands them. A later positive count from CountTask turns on the tips of
 * community entries. Taps on entries go through onChildClick, which switches on the land type;
 * scan results come back through onActivityResult to handleScanResult. The adapter and the vipFree
 * flag are the state these steps share.
 */
package com.pelverix.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.activity.BookClubSpecialActivity;
import com.pelverix.activity.BookCommentBoutiqueActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.SpecialBookListActivity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.AppContast;
import com.pelverix.model.Found;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.bookdetail.Land;
import com.pelverix.model.resp.LstFoundConfig;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.CountTask;
import com.pelverix.task.FoundConfigTask;
import com.pelverix.task.ScanLoginTask;
import com.pelverix.task.ServerConfigRefreshTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.LandUtil;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.SkinColors;
import com.lg.qrcode.sample.CaptureActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;
import app.resource.ThemeManager;

/**
 * 发现页面
 */
public class BookSearchFragment extends SuperFragment implements View.OnClickListener, ExpandableListView.OnChildClickListener, MainActivity.TabSelectListener {

    /**
     * The views below are injected from the layout that getContentView names, and they are first
     * used in onViewCreated after the super call.
     */
    @InjectView(R.id.main_tab_bar_layout_title)
    TextView titleText;

    @InjectView(R.id.main_tab_bar_layout_right)
    ImageView rightImage;

    @InjectView(R.id.frag_search_bar_line)
    View barLine;

    @InjectView(R.id.frag_search_list_view)
    ExpandableListView listView;

    @InjectView(R.id.main_tab_bar_rlayout)
    View tabBar;

    /**
     * Created in onViewCreated and set to null in onDestroyView. The task callbacks and updateTips
     * check it for null, so results that arrive after the view is gone are dropped.
     */
    FoundListAdapter adapter = null;

    /**
     * True when the stored VipInfo has a positive free time. While true, bindGroups leaves the
     * land type 17 red point unset, and updateTips on resume clears it.
     */
    private boolean vipFree = false;

    /**
     * Request codes for the scanner result and the camera permission callback; they differ so each
     * callback can recognise its own request.
     */
    private static final int REQUEST_SCAN = 0X00000001;
    private static final int REQUEST_CAMERA_PERMISSION = 0X00000002;

    @Override
    protected int getContentView() {
        return R.layout.act_book_search;
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        // Only the skin change event is handled here, and only the title bar background is
        // refreshed, through postRunOnUi as a UI task. The title text color and icon filter set in
        // onViewCreated are not reapplied.
        if (event != null && event.getWhat() == SettingService.EVENT_SKIN_CHANGED) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    tabBar.setBackgroundColor(SkinColors.getTitleBarColor());
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Skin colors are read once here; of these, only the bar background is reapplied on a skin
        // change event.
        tabBar.setBackgroundColor(SkinColors.getTitleBarColor());
        int color = SkinColors.getTitleTextColor();
        titleText.setTextColor(color);
        rightImage.setColorFilter(color);

        titleText.setText("发现");

        rightImage.setOnClickListener(this);

        adapter = new FoundListAdapter(getActivity());

        // The spacer footer, with a light gray background, is added before setAdapter, the order
        // ListView requires on older platform versions.
        View searchFragmentFooter = MainActivity.createSpacerView(getActivity());
        searchFragmentFooter.setBackgroundColor(0XFFF7F7F7);
        listView.addFooterView(searchFragmentFooter);

        listView.setAdapter(adapter);
        listView.setOnChildClickListener(this);
        // Returning true consumes group clicks, so tapping the blank group headers cannot collapse
        // the groups that bindGroups expanded.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // This call only refreshes vipFree from the stored VipInfo. It must run
        // before loadFoundConfig so bindGroups sees the current value.
        updateVipFree();

        loadFoundConfig();

        // Starts a ServerConfigRefreshTask with isOpened overridden to return false; nothing in
        // this fragment waits on its result.
        new ServerConfigRefreshTask(getActivity()) {
            @Override
            protected boolean isOpened() {
                return false;
            }
        }.execute();

        // Registered here and removed in onDestroyView, so onTabSelected reaches this fragment
        // only while its view exists.
        MainActivity.addTabSelectListener(this);
        updateBarVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        // updateTips(vipFree, false) clears the tips of community entries and, when vipFree is
        // true, the tips of land type 17 entries. If the config has not loaded yet, the adapter
        // has no data and updateTips returns at once.
        updateVipFree();
        updateTips(vipFree, false);
        updateBarVisibility();

    }

    /**
     * Leaves vipFree unchanged when no VipInfo is stored. Otherwise it becomes whether
     * getVipFreeTime is above zero: a free time of 0 gives false, and 3600 gives true.
     */
    private void updateVipFree() {
        VipInfo vipInfo = AppPreferences.getVipInfo();
        if (vipInfo != null) {
            boolean hasFreeVipTip = false;
            long vipFreeTime = vipInfo.getVipFreeTime();
            if (vipFreeTime > 0) {
                hasFreeVipTip = true;
            }
            vipFree = hasFreeVipTip;
        }

    }

    /**
     * Walks every entry of every group and sets its tip to isTipFree in two cases: land type 1
     * entries whose param1 contains "urltype=community", whatever isVipFree is, and land type 17
     * entries only when isVipFree is true. Null groups, empty lists and entries without a land are
     * skipped. For example, updateTips(false, true) turns on the community tips and leaves the
     * type 17 tips as they were.
     */
    private void updateTips(boolean isVipFree, boolean isTipFree) {
        if (adapter == null || adapter.getData() == null) {
            return;
        }
        List<LstFoundConfig.Group> groups = adapter.getData();
        for (int i = 0; i < groups.size(); i++) {
            LstFoundConfig.Group group = groups.get(i);
            if (group == null) {
                continue;
            }
            List<Found> fs = group.getGroups();
            if (fs == null || fs.size() == 0) {
                continue;
            }
            for (int j = 0; j < fs.size(); j++) {
                Found found = fs.get(j);
                if (found == null || found.getLand() == null) {
                    continue;
                }
                int type = found.getLand().getLandType();
                if (type == 1) {
                    String p1 = found.getLand().getParam1();
                    if (StringUtil.isNotEmpty(p1) && p1.contains("urltype=community")) {
                        found.setShowTip(isTipFree);
                    }
                } else if (isVipFree && type == 17) {
                    found.setShowTip(isTipFree);
                }
            }
        }
        // Notifies once after the whole walk, so the list redraws with every new tip flag at the
        // same time.
        adapter.notifyDataSetChanged();
    }

    /**
     * The line under the bar shows only for the skin named "wb"; every other skin name, including
     * null, hides it. This runs on view creation and again on each resume.
     */
    private void updateBarVisibility() {
        String skinName = ThemeManager.getInstance().getSkinName();
        if ("wb".equals(skinName)) {
            barLine.setVisibility(View.VISIBLE);
        } else {
            barLine.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // release empties the group list and drops the context. Setting the field to null then
        // makes later task callbacks and updateTips skip their work.
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        MainActivity.removeTabSelectListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the scan request is handled; the scanned text is read from
        // the "result" extra.
        if (resultCode == Activity.RESULT_OK
                && requestCode == REQUEST_SCAN) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            LogUtil.i(tag, "scan code result:" + scanResult);
            handleScanResult(scanResult);
        }
    }

    /**
     * Routes scanned text by its content. Text containing "UserLogin" is checked first and logs in
     * with its sid query parameter. Failing that, text containing "ReadBook" opens book details
     * for its bookId parameter. Failing that, an http or https URL opens in the shared web screen,
     * and anything else gets an unsupported-action toast. For example, a link holding both markers
     * with sid=abc logs in with abc and never opens a book.
     */
    private void handleScanResult(String result) {
        if (StringUtil.isEmpty(result)) return;
        if (result.contains("UserLogin") || result.contains("ReadBook")) {
            if (result.contains("UserLogin")) {
                // getQueryParameter returns null when sid is absent, and the value is passed on as
                // it is.
                Uri uri = Uri.parse(result);
                String sid = uri.getQueryParameter("sid");
                loginWithSid(sid);
                return;
            }
            if (result.contains("ReadBook")) {
                Uri uri = Uri.parse(result);
                String bookID = uri.getQueryParameter("bookId");
                startActivity(BookDetailsActivity.newIntentById(getActivity(), bookID, "", BookSearchFragment.class.getSimpleName()));
                return;
            }
        } else if (result.startsWith("http://") || result.startsWith("https://")) {
            startActivity(BarHasSharedWebActivity.newIntent2(getActivity(), "扫一扫", result, false));
        } else {
            ToastUtil.show(getActivity(), "暂时不支持此类操作");
        }
    }

    private void loginWithSid(String sid) {
        // The task's onSuccess is routed through handleLoginSuccess, which runs the task's own
        // onSuccess first and then shows the success toast.
        new ScanLoginTask(getActivity(), sid) {
            @Override
            protected void onSuccess(Boolean data) throws Exception {
                handleLoginSuccess((Boolean) data);
            }

            protected void handleLoginSuccess(Boolean data) throws Exception {
                super.onSuccess(data);
                ToastUtil.show(getContext(), "扫码登录成功");
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // Only the right bar icon uses this listener; it opens search and logs a Search_PV event
        // whose map holds Search_PV set to Discover.
        if (v == rightImage) {
            startActivity(BookSearchActivity.newIntent(getActivity()));
            HashMap<String, String> map = new HashMap<>();
            map.put("Search_PV", "Discover");
            PlatformUtil.onEventWithMap(getActivity(), "Search_PV", map);
        }
    }

    /**
     * A progress dialog opens in onPreExecute and closes in onFinally. An empty or null result
     * falls back to the default groups, and so does an exception, but only the success path goes
     * on to loadCount.
     */
    private void loadFoundConfig() {
        new FoundConfigTask(getActivity()) {
            @Override
            protected void onSuccess(Object data) throws Exception {
                handleGroups((List<LstFoundConfig.Group>) data);
            }

            @Override
            protected void onPreExecute() throws Exception {
                showProgressDialog("");
            }

            // The task's own onSuccess runs first. The groups are bound only while the adapter
            // still exists, which is why the fallback to defaults sits inside that check.
            protected void handleGroups(List<LstFoundConfig.Group> groups) throws Exception {
                super.onSuccess(groups);
                if (adapter != null) {
                    if (groups == null || groups.size() == 0) {
                        groups = LstFoundConfig.defaultGroups();
                    }
                    bindGroups(groups);
                    loadCount();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                if (adapter != null) {
                    bindGroups(LstFoundConfig.defaultGroups());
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
     * Changes each group's list in place: it adds dividers, then sets the red point on the first
     * land type 17 entry, then installs the groups in the adapter and expands each one. Because
     * the lists are changed directly, every call adds dividers to whatever list it is given.
     */
    private void bindGroups(List<LstFoundConfig.Group> groups) {
        int count = groups.size();
        for (int i = 0; i < count; i++) {
            LstFoundConfig.Group group = groups.get(i);
            if (group == null) continue;
            List<Found> foundList = group.getGroups();
            if (foundList == null || foundList.size() == 0) continue;
            // 在相邻两项之间插入空的分隔项
            int foundSize = foundList.size() - 1;
            if (foundSize > 0) {
                int insertedIndex = 1;
                for (int j = 0; j < foundSize; j++) {
                    Found empty = new Found();
                    empty.setEmpty(true);
                    foundList.add(insertedIndex, empty);
                    insertedIndex += 2;
                }
            }
            // Only the first entry whose land type is 17 is looked at; the break ends the scan
            // there whether or not a tip was set.
            for (int j = 0; j < foundList.size(); j++) {
                Found item = foundList.get(j);
                if (item == null) continue;
                Land land = item.getLand();
                if (land == null || land.getLandType() != 17) continue;
                //如果免费vip 提示不显示此红点
                if (!vipFree) {
                    item.setShowTip(AppPreferences.shouldShowRedPoint());
                }
                break;
            }

        }
        adapter.setData(groups);
        // count was taken before the dividers went in, but dividers only enter the child lists, so
        // it still equals the group count and each expandGroup index is valid.
        for (int i = 0; i < count; i++) {
            listView.expandGroup(i);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches a count; a value above zero calls updateTips(false, true), which turns on the tips
     * of community entries only.
     */
    private void loadCount() {
        new CountTask(getActivity()) {
            @Override
            protected void onSuccess(Integer data) throws Exception {
                handleCount((Integer) data);
            }

            protected void handleCount(Integer userBookCount) throws Exception {
                super.onSuccess(userBookCount);
                if (userBookCount > 0) {
                    updateTips(false, true);
                }
            }
        }.execute();
    }

    /**
     * Holds the row views for one entry and remembers the Found it last showed. When a recycled
     * row is bound again, the icon is reloaded only if the URL changed.
     */
    static class FoundViewHolder {

        private ImageView iconView;

        private TextView nameView;

        private TextView descView;

        private View tipView;

        private View rootView;


        private Found currentFound;

        public FoundViewHolder(View rootView) {
            this.rootView = rootView;
            iconView = findView(R.id.item_row_list_iv);
            nameView = findView(R.id.item_row_list_tv_name);
            descView = findView(R.id.item_row_list_tv_desc);
            tipView = findView(R.id.item_row_list_tv_tip);
        }

        /**
         * Title, description and tip are set on every bind; a hidden tip uses INVISIBLE, so it
         * still takes its space in the row. The icon is loaded when nothing was bound before, when
         * the previous icon URL was empty, or when it differs from the new one.
         */
        public void bind(Found found) {
            if (found == null) return;
            nameView.setText(found.getTitle());
            descView.setText(found.getDesc());
            if (found.isShowTip()) {
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.INVISIBLE);
            }
            String oldIconURL = "";
            if (currentFound != null) {
                oldIconURL = currentFound.getIcon();
            }
            String iconURL = found.getIcon();
            if (StringUtil.isEmpty(oldIconURL) || !oldIconURL.equals(iconURL)) {
                loadIcon(iconURL);
            }
            currentFound = found;
        }

        /**
         * Returns null when there is no root view or the id is 0. The cast is unchecked, so the
         * field's type must match the view in the layout.
         */
        private <V extends View> V findView(int id) {
            if (rootView == null || id == 0) return null;
            return (V) rootView.findViewById(id);
        }

        /**
         * An empty URL shows the error drawable with a fixed blue color filter; otherwise
         * ImageLoaderUtil loads the URL, with the error drawable as its default.
         */
        private void loadIcon(String url) {
            if (StringUtil.isEmpty(url)) {
                iconView.setImageResource(R.drawable.err_request);
                iconView.setColorFilter(0XFF9AC5EF);
            } else {
                ImageLoaderUtil.displayDefaultImage(url, "found_" + url, iconView, R.drawable.err_request);
            }
        }

    }

    /**
     * Serves the groups as an expandable list in which each group header is a blank gap and each
     * child is either a divider row (type 0) or an entry row (type 1). It keeps the very list it
     * is given, so changes made through getData, such as tips set by updateTips, show up after
     * notifyDataSetChanged.
     */
    static class FoundListAdapter extends BaseExpandableListAdapter {

        private Context context;

        private List<LstFoundConfig.Group> groups;

        public FoundListAdapter(Context context) {
            this.context = context;
        }

        public List<LstFoundConfig.Group> getData() {
            return groups;
        }

        public void setData(List<LstFoundConfig.Group> groups) {
            this.groups = groups;
        }

        @Override
        public int getGroupCount() {
            return groups == null ? 0 : groups.size();
        }

        /**
         * Returns 0 when there is no data or the group is null. The do-while(false) exists only so
         * that break can jump to the return.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            int count = 0;
            do {
                if (groups == null) {
                    break;
                }
                LstFoundConfig.Group group = groups.get(groupPosition);
                if (group == null) {
                    break;
                }
                List<Found> foundList = group.getGroups();
                count = foundList == null ? 0 : foundList.size();
            } while (false);
            return count;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups == null ? null : groups.get(groupPosition);
        }

        /**
         * Returns null for missing data in the same way as getChildrenCount; positions outside the
         * lists are not checked.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Found found = null;
            do {
                if (groups == null) break;
                LstFoundConfig.Group group = groups.get(groupPosition);
                if (group == null) break;
                List<Found> foundList = group.getGroups();
                found = foundList == null ? null : foundList.get(childPosition);
            } while (false);
            return found;
        }

        /**
         * Ids are plain positions and hasStableIds is false, so the list does not rely on ids
         * staying the same across data changes.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Each group header is a blank 10dp-high view that works as the gap between groups.
            if (convertView == null) {
                convertView = new View(context);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(context, 10.0F)));
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // The child type picks the layout: divider rows inflate the divider layout without a
            // holder, and entry rows inflate item_row_list with a FoundViewHolder as tag. A
            // recycled convertView is reused as it is; getChildType and getChildTypeCount make the
            // list hand back a view of the matching type, so the tag cast below holds.
            int childType = getChildType(groupPosition, childPosition);
            if (convertView == null) {
                if (childType == 0) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_search_frag_child_divider, parent, false);
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_row_list, parent, false);
                    convertView.setTag(new FoundViewHolder(convertView));
                }
            }
            if (childType == 1) {
                FoundViewHolder foundViewHolder = (FoundViewHolder) convertView.getTag();
                LstFoundConfig.Group group = groups.get(groupPosition);
                Found found = group.getGroups().get(childPosition);
                foundViewHolder.bind(found);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Null entries and entries that bindGroups flagged empty are dividers (0); every other
         * entry is type 1. The values must stay below getChildTypeCount, which is 2.
         */
        @Override
        public int getChildType(int groupPosition, int childPosition) {
            Found found = groups.get(groupPosition).getGroups().get(childPosition);
            if (found == null) return 0;
            if (found.isEmpty()) return 0;
            return 1;
        }

        @Override
        public int getChildTypeCount() {
            return 2;
        }

        /**
         * Clears the list itself, not only the reference, so the list that the fragment passed to
         * setData is emptied too.
         */
        public void release() {
            context = null;
            if (groups != null) {
                groups.clear();
                groups = null;
            }
        }
    }


    /**
     * Handles only the camera request, and only when grantResults is not empty. A grant starts the
     * scanner. On a denial, a toast appears if a rationale would still be shown; otherwise a
     * dialog points the user to the app's camera setting.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        do {
            if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(CaptureActivity.createIntent(getActivity()), REQUEST_SCAN);
                } else {
                    //扫码需要相机权限
                    if (shouldShowRequestPermissionRationale(permissions[0])) {
                        ToastUtil.show(getActivity(), "获取权限失败，将不能使用“扫一扫”功能！");
                    } else {
                        String appName = getResources().getString(R.string.app_name);
                        SupperActivity.showConfirmDialog(getActivity(), "提示", "未获取到权限。请在设置->应用->" + appName + "->权限->相机，手动开启！", "确定", null, null);
                    }
                }
            }
        } while (false);
        // The superclass is called for every request code, after the local handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Records a view stat only when the selected index matches this fragment's tab index in
     * MainActivity; under any other host nothing is recorded.
     */
    @Override
    public void onTabSelected(int selectedIndex) {
        if ((getActivity() instanceof MainActivity)) {
            MainActivity mainActivity = (MainActivity) getActivity();
            int _tag = mainActivity.getTabIndex(BookSearchFragment.class);
            if (_tag == selectedIndex) {
                recordViewStat();
            }
        }

    }

    /**
     * Falls back to 3 when the host is not MainActivity.
     */
    @Override
    public int getTabIndex() {
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            return mainActivity.getTabIndex(BookSearchFragment.class);
        }
        return 3;
    }

    /**
     * Looks up the tapped entry with a guard at every step; any missing piece breaks out and
     * returns false, leaving the click unhandled. Otherwise it switches on the land type and
     * returns true. The one exception is the scan case, which returns false when it refuses the
     * user.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        do {
            if (adapter == null) {
                break;
            }
            if (adapter.getData() == null) {
                break;
            }
            LstFoundConfig.Group group = adapter.getData().get(groupPosition);
            if (group == null) {
                break;
            }
            if (group.getGroups() == null || group.getGroups().size() == 0) {
                break;
            }
            Found found = group.getGroups().get(childPosition);
            if (found == null) {
                break;
            }
            Land land = found.getLand();
            if (land == null) {
                break;
            }

            switch (land.getLandType()) {
                // Clears this entry's tip at once and saves the red-point date through
                // AppPreferences before logging the event.
                case 17: {
                    startActivity(VIPZoneActivity.createIntent(getActivity()));
                    found.setShowTip(false);
                    AppPreferences.saveRedPointDate();
                    PlatformUtil.onEvent(getActivity(), "Discover_VIP");
                }
                break;
                case 26:
                    User user = AppPreferences.getLoginUser();
                    // Scan login needs a logged-in user who is not temporary, unless debug mode is
                    // on; a refusal shows a toast and returns false.
                    if (!AppContast.isDebugModel() && (user == null || user.isTempUser())) {
                        ToastUtil.show(getActivity(), "临时用户不支持扫码登录,请先登录!");
                        return false;
                    }
                    boolean isMiuiTip = AppPreferences.isMiuiSystem();
                    boolean hasCameraTip = AppPreferences.hasCameraPermissionTip();
                    // From Android M on, the camera permission is checked at runtime: if it is
                    // granted the scanner opens, and if not the request is made and its answer
                    // arrives in onRequestPermissionsResult. Below M there is no runtime check; a
                    // settings dialog appears instead when isMiuiSystem is true and the camera tip
                    // has not been shown yet.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean has = hasPermission(Manifest.permission.CAMERA);
                        if (has) {
                            startActivityForResult(CaptureActivity.createIntent(getActivity()), REQUEST_SCAN);
                        } else {
                            requestPermissionsWithRationale(REQUEST_CAMERA_PERMISSION,
                                    "“扫一扫”需要获取“相机”权限,才能正常使用！",
                                    new String[]{Manifest.permission.CAMERA});
                        }
                    } else {
                        if (!hasCameraTip && isMiuiTip) {
                            SupperActivity.showConfirmDialog(getActivity(), "MIUI用户提示"
                                    , "扫描二维码需进入\"系统设置>应用>书香云集\"中打开\"相机\"设置"
                                    , "去设置"
                                    , new ProxyOnDismissListener.DialogCloseCallBack() {
                                        @Override
                                        public void onDismiss(Context context, Bundle bundle) {
                                            // The callback opens the settings app's details page
                                            // for this package and marks the camera tip as shown,
                                            // so the dialog branch is not taken again.
                                            Intent innerIntet = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                                            innerIntet.setComponent(comp);
                                            innerIntet.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                            startActivity(innerIntet);
                                            AppPreferences.setCameraPermissionTipShown();
                                        }
                                    }
                                    , null);
                        } else {
                            startActivityForResult(CaptureActivity.createIntent(getActivity()), REQUEST_SCAN);
                        }
                    }
                    // The scan event is logged on every path that gets here, including when only
                    // the permission request or the settings dialog was shown.
                    PlatformUtil.onEvent(getActivity(), "Discover_Scan");
                    break;
                case 3:
                    startActivity(BookClubSpecialActivity.createSeekIntent(getActivity(), "书荒互助区"));
                    PlatformUtil.onEvent(getActivity(), "Discover_Help");
                    break;
                case 24:
                    startActivity(SpecialBookListActivity.newIntent(getActivity()));
                    PlatformUtil.onEvent(getActivity(), "Discover_Booklist");
                    break;
                case 25:
                    startActivity(BookCommentBoutiqueActivity.createIntent(getActivity()));
                    PlatformUtil.onEvent(getActivity(), "Discover_Comment");
                    break;
                // Any other land type is copied field by field into a MsgLandModel, given this
                // page's stat params, and passed to LandUtil.handLand, with the entry title logged
                // as the event parameter.
                default: {
                    MsgLandModel msgLandModel = new MsgLandModel();
                    msgLandModel.setLandType(land.getLandType());
                    msgLandModel.setLandType_help(land.getLandType_help());
                    msgLandModel.setParam1(land.getParam1());
                    msgLandModel.setParam2(land.getParam2());
                    msgLandModel.setParamCount(land.getParamCount());
                    msgLandModel.setTempIntentData(buildLandParams());
                    LandUtil.handLand(getActivity(), msgLandModel);
                    PlatformUtil.onEventWithParam("Discover_Other", found.getTitle());
                }
                break;
            }
            return true;
        } while (false);
        return false;
    }

    /**
     * Tags the landing with the discover page name. getTabTag returns null here, so the
     * KEY_FROM_URL_PARAMS entry maps to null.
     */
    private Map<String, String> buildLandParams() {
        Map<String, String> params = new HashMap<>();
        params.put("_s_from_m_address_e_", StatPageType.fa_xian.name());
        params.put("KEY_FROM_URL_PARAMS", getTabTag());
        return params;
    }

    /**
     * Builds one view record with this page as page and page_self as target, leaves the parent
     * page null, and hands it to SFHelper.addToDB.
     */
    private void recordViewStat() {
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setAction(StatActionType.view.name());
        statRecord.setPage(StatPageType.fa_xian.name());
        statRecord.setTarget(StatPageType.page_self.name());
        statRecord.setParentPage(null);
        SFHelper.addToDB(statRecord);
    }

    /**
     * Returns null, which buildLandParams passes on as the KEY_FROM_URL_PARAMS value.
     */
    @Override
    public String getTabTag() {
        return null;
    }
}
