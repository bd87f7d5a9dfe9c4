/*
 * Builds the discovery tab: a title bar with scan and search buttons, a header of up to four entry
 * icons, and a card list, all filled from one asynchronous config load. onViewCreated wires the
 * views, starts the load and registers for tab changes. The load result is kept in searchConfig
 * and fed to showHeaderIcons and the adapter. Taps on icons, cards and card items go through
 * LandUtil with the same source params, and each tap or first sighting writes a StatRecord through
 * SFHelper plus a PlatformUtil event. The reportedKeys map, shared by the scroll listener, the
 * card callback and tab selection, keeps every view report to at most once per fragment instance.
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
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;


import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.adapter.SearchCardAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.holder.SearchCardListHolder;
import com.pelverix.model.AppContast;
import com.pelverix.model.Found;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.SearchFragmentConfigCardInfo;
import com.pelverix.model.SearchFragmentConfigResult;
import com.pelverix.model.User;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.LoadSearchFragmentConfigTask;
import com.pelverix.task.ScanLoginTask;
import com.pelverix.task.ServerConfigRefreshTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.LandUtil;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.SkinColors;
import com.lg.qrcode.sample.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;
import app.resource.ThemeManager;

/**
 * 发现
 * 
 */
public class BookSearchFragmentNew extends SuperFragment implements View.OnClickListener, FamiliarRecyclerView.OnItemClickListener,
        MainActivity.TabSelectListener,SearchCardListHolder.CardListener {

    /**
     * 点击"扫一扫"之后请求的code
     */
    private static final int REQUEST_CODE_SCAN = 1;
    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult acts only when
     * this code comes back.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 2;
    /**
     * Key put into reportedKeys once the page view is recorded, so onTabSelected records it only
     * the first time this tab is chosen.
     */
    private static final String PAGE_VIEW_KEY = "search_page_view_key";
    @InjectView(R.id.main_tab_bar_layout_title)
    TextView titleView;

    /**
     * Tinted with the title color and routed by onClick to openSearch.
     */
    @InjectView(R.id.main_tab_bar_layout_right)
    ImageView rightButton;

    /**
     * Serves as the scan button, not as back: initTitleBar gives it the scan icon and onClick
     * sends it to startScan.
     */
    @InjectView(R.id.main_tab_bar_layout_back_iv)
    ImageView backButton;

    /**
     * Visible only under the theme named "wb"; see updateSearchBarVisibility.
     */
    @InjectView(R.id.frag_search_bar_line)
    View searchBarLine;

    @InjectView(R.id.frag_search_list_view)
    FamiliarRecyclerView listView;

    /**
     * Shown through showErrorView when the config load fails or returns null, and hidden again by
     * onRetry.
     */
    @InjectView(R.id.fg_book_search_fg_err_layout)
    RelativeLayout errorLayout;

    @InjectView(R.id.main_tab_bar_rlayout)
    View titleBarLayout;

    /**
     * Stays GONE until showHeaderIcons receives a non-empty icon list.
     */
    private View headerView;

    /**
     * Last successful load result; it stays null until then, which makes the scroll listener
     * report nothing.
     */
    private SearchFragmentConfigResult searchConfig;

    /**
     * Created in onViewCreated and set to null in onDestroyView; the load callback, item clicks
     * and scroll listener check for null because a task can finish after the view is gone.
     */
    SearchCardAdapter adapter = null;
    private boolean inited = false;

    /**
     * The four entry slots in layout order; icon i of the loaded list goes into slot i, and each
     * slot must hold an ImageView at child 0 and a TextView at child 1.
     */
    private List<LinearLayout> headerIconLayouts = new ArrayList<>();

    /**
     * Highest last-visible list position already scanned for view reports; -1 means nothing has
     * been scanned yet.
     */
    private int lastMaxPosition = -1;

    /**
     * Used as a set of view events already reported; keys start with "top_", "card_" or
     * "card_img_item_", or equal PAGE_VIEW_KEY. No shown code removes keys, not even onRetry.
     */
    private Map<String,String> reportedKeys=new HashMap<>();

    @Override
    protected int getContentView() {
        return R.layout.fg_book_search;
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        // On a theme change only the bar background and the scan icon tint are refreshed, inside a
        // UITask posted through postRunOnUi.
        if (event != null && event.getWhat() == SettingService.EVENT_THEME_CHANGED) {
            postRunOnUi(new UITask() {

                @Override
                public void run() {
                    titleBarLayout.setBackgroundColor(SkinColors.getActionBarBg());
                    int color = SkinColors.getActionBarTitleColor();
                    backButton.setColorFilter(color);
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar();
        // The adapter must exist before loadSearchConfig runs, since the success callback drops
        // the result when adapter is null.
        adapter = new SearchCardAdapter(getActivity(),this);
        initHeaderView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.addOnScrollListener(scrollListener);
        loadSearchConfig();
        // Started with isOpened overridden to return false; its outcome is not read anywhere in
        // this fragment.
        new ServerConfigRefreshTask(getActivity()) {
            @Override
            protected boolean isOpened() {
                return false;
            }
        }.execute();
        // Paired with removeTabSelectListener in onDestroyView so the static listener list does
        // not keep this fragment.
        MainActivity.addTabSelectListener(this);
        updateSearchBarVisibility();
    }

    /**
     * 设置标题栏颜色、标题和按钮
     */
    private void initTitleBar() {
        titleBarLayout.setBackgroundColor(SkinColors.getActionBarBg());
        int color = SkinColors.getActionBarTitleColor();
        titleView.setTextColor(color);
        rightButton.setColorFilter(color);
        titleView.setText("发现");
        rightButton.setOnClickListener(this);
        backButton.setColorFilter(color);
        backButton.setImageResource(R.drawable.ic_search_fg_scan);
        // 10 dp converted to pixels for the current screen density and applied on all four sides
        // of the scan button.
        int pd = ScreenUtil.dip2px(getActivity(), 10.0F);
        backButton.setPadding(pd, pd, pd, pd);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSearchBarVisibility();
    }

    /**
     * 更新搜索栏显示
     */
    private void updateSearchBarVisibility() {
        // Also called from onResume, so a theme switched while the tab was away takes effect on
        // return.
        if("wb".equals(ThemeManager.getInstance().getThemeName())){
            searchBarLine.setVisibility(View.VISIBLE);
        }else{
            searchBarLine.setVisibility(View.GONE);
        }
    }

    private void initHeaderView(){
        // The spacer goes in as a footer, painted with the same light grey as the list background.
        View view=MainActivity.createSpacerView(getActivity());
        view.setBackgroundColor(0xFFF7F7F7);
        listView.addFooterView(view);

        // Inflated against the list's parent view without attaching, so the layout params resolve
        // before addHeaderView places it.
        headerView= LayoutInflater.from(getActivity()).inflate(R.layout.head_search_fg_layout,getGlobalView(),false);

        LinearLayout layout1 = (LinearLayout) headerView.findViewById(R.id.header_search_fg_top_layout1);
        LinearLayout layout2 = (LinearLayout) headerView.findViewById(R.id.header_search_fg_top_layout2);
        LinearLayout layout3 = (LinearLayout) headerView.findViewById(R.id.header_search_fg_top_layout3);
        LinearLayout layout4 = (LinearLayout) headerView.findViewById(R.id.header_search_fg_top_layout4);

        headerIconLayouts.clear();
        headerIconLayouts.add(layout1);
        headerIconLayouts.add(layout2);
        headerIconLayouts.add(layout3);
        headerIconLayouts.add(layout4);

        // Hidden until icons arrive, so a failed or icon-less load shows no empty header row.
        headerView.setVisibility(View.GONE);
        listView.addHeaderView(headerView);
    }

    private void loadSearchConfig() {
        new LoadSearchFragmentConfigTask(getActivity()) {
            @Override
            protected void onSuccess(SearchFragmentConfigResult searchFragmentConfigResult) throws Exception {
                super.onSuccess(searchFragmentConfigResult);
                // The task can finish after onDestroyView; writing into destroyed views or a null
                // adapter would then throw.
                if (viewDestroyed)
                    return;
                if (adapter == null)
                    return;
                // A null result counts as a failure and shows the error layout with retry.
                if (searchFragmentConfigResult == null) {
                    showErrorView(errorLayout, new Exception("result is null"));
                    return;
                }
                searchConfig=searchFragmentConfigResult;
                List<Found> icons=searchFragmentConfigResult.getIcons();
                // Icons are shown before the card check, so the header appears even when the card
                // list is empty.
                showHeaderIcons(icons);
                List<SearchFragmentConfigCardInfo> cards = searchFragmentConfigResult.getCards();
                // With no cards the method returns before notifyDataSetChanged, leaving the list
                // as it was.
                if (cards == null || cards.size() == 0)
                        return;
                // Cards are appended, not replaced; onRetry clears the adapter first so a reload
                // does not duplicate them.
                for(SearchFragmentConfigCardInfo card:cards){
                    adapter.addItem(card,null);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // Paired with closeProgressDialog in onFinally, which runs after success and after
                // exception alike.
                showProgressDialog("正在加载...");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                showErrorView(errorLayout, new Exception("load data error"));
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Resets the view and adapter before reloading, as loadSearchConfig appends to whatever
        // items are present.
        errorLayout.setVisibility(View.GONE);
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        loadSearchConfig();
    }

    /**
     * 显示顶部头入口数据
     */
    private void showHeaderIcons(List<Found> list){
        // Returns early, keeping the header hidden, on a null or empty list or before the slots
        // exist.
        if(list==null||list.size()==0||headerIconLayouts.size()==0) return;
        headerView.setVisibility(View.VISIBLE);
        for(int a=0;a<list.size();a++){
            // The slot views are fetched by index outside the try block below, so each icon index
            // must have a matching slot.
            final ImageView iconView=(ImageView)headerIconLayouts.get(a).getChildAt(0);
            TextView titleTextView=(TextView) headerIconLayouts.get(a).getChildAt(1);
            try {
                final Found found=list.get(a);
                titleTextView.setText(found.getTitle());
                String url=found.getIcon();
                // The image cache key is the URL prefixed with "found_", so the same icon URL
                // shares one cached bitmap.
                String useUrlAsKey="found_"+url;
                ImageLoaderUtil.displayDefaultImage(url,
                        useUrlAsKey,
                        iconView,
                        R.drawable.err_request);
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An entry without a land target ignores taps and records nothing.
                        if(found.getLand()!=null){
                            LandUtil.handLand(getActivity(),found.getLand().toMsgLandModel());
                            SFHelper.addToDB(buildStatRecord(StatActionType.click.name(),"入口_button", buildFoundParams(found)));
                            PlatformUtil.onEventWithParam("Discover_Entrance_Click",found.getTitle());
                        }
                    }
                });
                titleTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the title forwards to the icon, so both run one handler and
                        // write one stat record.
                        iconView.performClick();
                    }
                });
            }catch (Exception e){

            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the scroll listener, adapter and tab listener added in onViewCreated; nulling the
        // adapter also switches off the late load callback.
        listView.removeOnScrollListener(scrollListener);
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }
        MainActivity.removeTabSelectListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed scan with our request code is handled; the scanned text arrives in the
        // "result" extra.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SCAN) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            LogUtil.i(tag, "scan code result:" + result);
            handleScanResult(result);
        }
    }

    private void handleScanResult(String result) {
        if (!StringUtil.isEmpty(result)) {
            // "UserLogin" is checked first, so text containing both markers logs in rather than
            // opening a book.
            if (result.contains("UserLogin") || result.contains("ReadBook")) {
                if (result.contains("UserLogin")) {
                    String sid = Uri.parse(result).getQueryParameter("sid");
                    loginByScan(sid);
                } else if (result.contains("ReadBook")) {
                    String bookId = Uri.parse(result).getQueryParameter("bookId");
                    startActivity(BookDetailsActivity.newIntentById(getActivity(), bookId, "", BookSearchFragmentNew.class.getSimpleName()));
                }
            } else if (result.startsWith("http://") || result.startsWith("https://")) {
                // Any other http or https text opens in the web page titled "扫一扫" instead of being
                // parsed.
                startActivity(BarHasSharedWebActivity.newIntent2(getActivity(),
                        "扫一扫", result, false));
            } else {
                // Non-empty text matching none of the cases only shows a toast; empty text does
                // nothing at all.
                ToastUtil.show(getActivity(), "暂时不支持此类操作");
            }
        }
    }

    private void loginByScan(String sid) {
        // The sid is passed on as parsed, possibly null when the query parameter is missing; only
        // success shows a toast here.
        new ScanLoginTask(getActivity(), sid) {
            @Override
            protected void onSuccess(Boolean aBoolean) throws Exception {
                super.onSuccess(aBoolean);
                ToastUtil.show(getContext(), "扫码登录成功");
            }
        }.execute();
    }

    /**
     * 处理标题栏按钮点击
     */
    @Override
    public void onClick(View v) {
        // Views are compared by identity; both title bar buttons register this fragment as their
        // click listener.
        if (v == rightButton) {
            openSearch();
        } else if (v == backButton) {
            startScan();
        }
    }

    /**
     * 打开搜索页
     */
    private void openSearch() {
        Intent intent = BookSearchActivity.newIntent(getActivity());
        startActivity(intent);
        // The analytics map carries the fixed value "Discover" under "Search_PV", followed by a
        // stat record with no params.
        HashMap<String, String> map = new HashMap<>();
        map.put("Search_PV", "Discover");
        PlatformUtil.onEventWithMap(getActivity(), "Search_PV", map);
        SFHelper.addToDB(buildStatRecord(StatActionType.click.name(),"搜索_button",null));
    }

    /**
     * 点击"扫一扫"
     */
    private void startScan() {
        // Recorded before the user check, so taps blocked for temporary users are counted too.
        SFHelper.addToDB(buildStatRecord(StatActionType.click.name(),"扫一扫_button",null));
        User user = AppPreferences.getUser();
        // In debug mode the login check is skipped and temporary or missing users can scan.
        if(!AppContast.isDebugModel()){
            if (user == null || user.isTempUser()) {
                ToastUtil.show(getActivity(), "临时用户不支持扫码登录,请先登录!");
                return;
            }
        }
        boolean isMiui = AppPreferences.isMiuiSystem();
        boolean isMiuiCameraTip = AppPreferences.hasCameraPermissionTip();
        // From Android M the camera permission is asked at runtime; the capture screen opens at
        // once only when it is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasPermission(Manifest.permission.CAMERA)) {
                startActivityForResult(CaptureActivity.createIntent(getActivity()), REQUEST_CODE_SCAN);
            } else {
                requestPermissionsWithRationale(PERMISSION_REQUEST_CAMERA,
                        "“扫一扫”需要获取“相机”权限,才能正常使用！",
                        new String[]{Manifest.permission.CAMERA});
            }
        } else if (!isMiuiCameraTip && isMiui) {
            // On this path the capture screen is not opened; dismissing the dialog opens the app's
            // settings page and sets the tip flag, so the dialog shows once.
            SupperActivity.showConfirmDialog(getActivity(), "MIUI用户提示", "扫描二维码需进入\"系统设置>应用>悦读坊\"中打开\"相机\"设置", "去设置", new ProxyOnDismissListener.DialogCloseCallBack() {
                @Override
                public void onDismiss(Context dialog, Bundle extData) {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setComponent(new ComponentName("com.android.settings",
                            "com.android.settings.applications.InstalledAppDetails"));
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    startActivity(intent);
                    AppPreferences.setCameraPermissionTipShown();
                }
            }, null);
        } else
            startActivityForResult(CaptureActivity.createIntent(getActivity()), REQUEST_CODE_SCAN);
        // Fires on every path past the user check, including permission requests and the settings
        // dialog.
        PlatformUtil.onEvent(getActivity(), "Discover_Scan");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A cancelled request can deliver empty arrays here; such a result is ignored.
        if (requestCode == PERMISSION_REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A granted permission resumes the flow by opening the capture screen for a
            // REQUEST_CODE_SCAN result.
            startActivityForResult(CaptureActivity.createIntent(getActivity()), REQUEST_CODE_SCAN);
        } else if (requestCode == PERMISSION_REQUEST_CAMERA && grantResults.length > 0 && permissions.length > 0) {
            // Android returns false here when the user chose not to be asked again; then only the
            // settings dialog can help, otherwise a toast is enough.
            boolean b = shouldShowRequestPermissionRationale(permissions[0]);
            if (b) {
                ToastUtil.show(getActivity(), "获取权限失败，将不能使用“扫一扫”功能！");
            } else {
                String appName = getResources().getString(R.string.app_name);
                SupperActivity.showConfirmDialog(getActivity(), "提示", "未获取到权限。请在设置->应用->" + appName + "->权限->相机，手动开启！", "确定", null, null);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
        // Rejects positions outside the adapter's range before the item is fetched and cast.
        if(adapter==null||adapter.getItemCount()==0||position<0||position>=adapter.getItemCount()) return;
        SearchFragmentConfigCardInfo item=(SearchFragmentConfigCardInfo)adapter.getItem(position).getData();
        if(item==null||item.getLand()==null) return;
        MsgLandModel landModel=item.getLand();
        // The land model gets the discovery source params before LandUtil handles it.
        landModel.setTempIntentData(buildLandParams());
        LandUtil.handLand(getActivity(),landModel);
        // A card tap is recorded as an entry click with the card's title and land.
        SFHelper.addToDB(buildStatRecord(StatActionType.click.name(),"入口_button",buildCardParams(item)));
        PlatformUtil.onEventWithParam("Discover_Entrance_Click",item.getTitle());
    }

    @Override
    public void onFoundClick(String cardTitle,final Found data) {
        if (data == null || data.getLand() == null)
            return;

        MsgLandModel model = data.getLand().toMsgLandModel();
        model.setTempIntentData(buildLandParams());

        // This overload shows a progress dialog while LandUtil works, toasts its failure tips and
        // closes the dialog at the end.
        LandUtil.handLand(getActivity(), model, new LandUtil.LandHandListener() {
            @Override
            public void onStart() {
                showProgressDialog("");
            }

            @Override
            public void onFail(String tips) {
                ToastUtil.show(getActivity(), tips);
            }

            @Override
            public void onEnd() {
                closeProgressDialog();
            }
        });
        Map<String,Object> params=buildFoundParams(data);
        // Replaces the entry's own title set by buildFoundParams, so the record holds the card
        // title plus the item desc as contentTitle.
        params.put("title",cardTitle);
        params.put("contentTitle",data.getDesc());
        SFHelper.addToDB(buildStatRecord(StatActionType.click.name(),"内容_item",params));
        PlatformUtil.onEventWithParam("Discover_Content_Click",data.getDesc());
    }

    private Map<String, String> buildLandParams() {
        Map<String, String> params = new HashMap<>();
        // Marks the discovery page as source; the second value is getTabTag, which returns null
        // here.
        params.put("_s_from_m_address_e_", StatPageType.fa_xian.name());
        params.put("KEY_FROM_URL_PARAMS", getTabTag());
        return params;
    }

    @Override
    public void onVisibleRangeChanged(int firstPos, int lastPos, SearchFragmentConfigCardInfo card) {
        try {
            if (card == null)
                return;
            // Skips ranges that do not reach beyond this card's recorded lastPosition; with
            // lastPosition 2, a range 1..4 is scanned, while 1..2 is not.
            if(lastPos<=card.getLastPosition()) return;
            List<Found> items=card.getImgs();
            for(;firstPos<=lastPos;firstPos++){
                Found item=items.get(firstPos);
                // Items are keyed by desc, so two items with the same desc are reported only once.
                String key="card_img_item_"+item.getDesc();
                if(!reportedKeys.containsKey(key)){
                    Map<String,Object> params=buildFoundParams(item);
                    params.put("title",card.getTitle());
                    params.put("contentTitle",item.getDesc());
                    SFHelper.addToDB(buildStatRecord(StatActionType.view.name(),"内容_item",params));
                    reportedKeys.put(key,"");
                    PlatformUtil.onEventWithParam("Discover_Content_PV",item.getDesc());
                }
            }
            // Raising lastPosition after the loop makes later scrolls within the seen range skip
            // the scan.
            card.setLastPosition(Math.max(lastPos,card.getLastPosition()));
        }catch (Exception e){
            // Any exception ends the pass early and leaves the card's lastPosition unchanged.
            e.printStackTrace();
        }
    }

    @Override
    public void onTabSelected(int tabIndex) {
        // Acts only when the host is MainActivity and the chosen tab is this fragment's, recording
        // the page view once.
        if(!(getActivity() instanceof MainActivity)) return;
        int index=((MainActivity)getActivity()).getTabIndexOf(BookSearchFragmentNew.class);
        if(index==tabIndex){
            if(!reportedKeys.containsKey(PAGE_VIEW_KEY)){
                recordPageView();
                reportedKeys.put(PAGE_VIEW_KEY,"");
            }
        }
    }

    @Override
    public int getTabIndex() {
        // Returns the fixed index 3 when the host activity is not MainActivity.
        if(getActivity() instanceof MainActivity)
            return ((MainActivity)getActivity()).getTabIndexOf(BookSearchFragmentNew.class);
        return 3;
    }

    /**
     * The land object goes in as is; buildStatRecord later turns the whole map into JSON with
     * Gson.
     */
    private Map<String,Object> buildFoundParams(Found found){
        final Map<String,Object> params=new HashMap<>();
        params.put("title",found.getTitle());
        params.put("land",found.getLand());
        return params;
    }

    /**
     * Same shape as buildFoundParams, built from the card's title and land.
     */
    private Map<String,Object> buildCardParams(SearchFragmentConfigCardInfo data){
        final Map<String,Object> params=new HashMap<>();
        params.put("title",data.getTitle());
        params.put("land",data.getLand());
        return params;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            try {
                // With no loaded config nothing is reported, so no scroll-based view report can
                // run before a successful load.
                if (searchConfig == null)
                    return;

                if (adapter == null || adapter.getItemCount() == 0)
                    return;

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int firstPos = layoutManager.findFirstVisibleItemPosition();
                int maxPos = layoutManager.findLastVisibleItemPosition();

                // Only scrolls that reveal a new maximum position are scanned: after 0..3,
                // lastMaxPosition is 3; 1..3 later is skipped, while 2..5 scans 2 to 5.
                if (maxPos > lastMaxPosition) {
                    List<Found> icons=searchConfig.getIcons();
                    List<SearchFragmentConfigCardInfo> cards=searchConfig.getCards();
                    for(;firstPos<=maxPos;firstPos++){
                        // Position 0 is the header row, which reports every top icon at once, each
                        // keyed by title.
                        if(firstPos==0&&icons!=null){
                            for(Found item:icons){
                                String key="top_"+item.getTitle();
                                if(!reportedKeys.containsKey(key)){
                                    PlatformUtil.onEventWithParam("Discover_Entrance_PV",item.getTitle());
                                    SFHelper.addToDB(buildStatRecord(StatActionType.view.name(),"入口_button",buildFoundParams(item)));
                                    reportedKeys.put(key,"");
                                }
                            }
                        }else{
                            if(cards==null) break;
                            // Header rows are subtracted; with one header, position 2 maps to card
                            // index 1.
                            int index=firstPos-listView.getHeaderViewsCount();
                            if(index<0) continue;
                            String key="card_"+cards.get(index).getTitle();
                            if(!reportedKeys.containsKey(key)){
                                PlatformUtil.onEventWithParam("Discover_Entrance_PV",cards.get(index).getTitle());
                                SFHelper.addToDB(buildStatRecord(StatActionType.view.name(),"入口_button",buildCardParams(cards.get(index))));
                                reportedKeys.put(key,"");
                            }
                        }
                    }
                    // Set only after the loop finishes, so a pass ended by an exception is scanned
                    // again on the next scroll.
                    lastMaxPosition = Math.max(maxPos, lastMaxPosition);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void recordPageView(){
        // A page view differs from buildStatRecord: the target is page_self and no page or action
        // params are set.
        StatRecord record= StatRecord.getNewInstance();
        record.setAction(StatActionType.view.name());
        record.setPage(StatPageType.fa_xian.name());
        record.setTarget(StatPageType.page_self.name());
        record.setParentPage(null);
        SFHelper.addToDB(record);
    }

    @Override
    public String getTabTag() {
        // Returning null leaves KEY_FROM_URL_PARAMS and every record's pageParams null.
        return null;
    }

    /**
     * Every record is on the discovery page with no parent page; params are stored as Gson JSON
     * only when non-null.
     */
    private StatRecord buildStatRecord(String action,String target,Object params){
        StatRecord record= StatRecord.getNewInstance();
        record.setAction(action);
        record.setPage(StatPageType.fa_xian.name());
        record.setTarget(target);
        record.setPageParams(getTabTag());
        record.setParentPage(null);
        if(params!=null){
            record.setActionParams(GsonUtil.getGson().toJson(params));
        }
        return record;
    }
}
