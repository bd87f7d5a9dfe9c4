/*
 * Base activity that the app's screens extend: it sets up window and status-bar coloring when
 * created and again on skin-change events, reports page analytics on resume and pause, and can run
 * an app validity check at startup. Runtime permission requests are sorted into granted and denied
 * lists and handed to overridable hooks. Static builders supply skinned dialogs and action-bar
 * views, and a lazily inflated retry view and empty-data view are attached to and detached from
 * parent containers on demand. Outgoing in-package intents are stamped with the source class, page
 * params and the current SF, which getParentPage later reads back for statistics. onCreate
 * registers the global view with ThemeManager and onDestroy unregisters it, so subclasses
 * overriding either must call super.
 */
package com.pelverix.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.AnimRes;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.content.DeviceIdUtils;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.dialog.ProxyOnClickListener.DialogCallBack;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.dialog.ProxyOnDismissListener.DialogCloseCallBack;
import com.core.sdk.event.NetWorkEvent;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BindMobileActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.R1Activity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.core.ReaderStyle;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.User;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatHelper;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.AppValidityCheckTask;
import com.pelverix.task.BindStatusTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.EventTracker;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.SkinColors;
import com.pelverix.widget.MyAppWidgetProviderNew;
import com.pelverix.widget.traditional.LayoutInflaterFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import app.resource.ThemeManager;


/**
 * Activity基类
 */
public abstract class SupperActivity extends BaseActivity {

    /**
     * Request code used by checkHasPermissions; onRequestPermissionsResult sorts only results
     * carrying this code, so requests sent by startRequestPermission with another code reach only
     * the superclass.
     */
    private static int PERMISSION_REQUEST_CODE = 999;

    /**
     * Separator placed between the parent page name and its params when getParentPage builds its
     * result.
     */
    public final static String SPILT_STR_FLAG="---===---===---===---";
    //来源点
    public final static String KEY_FROM_URL_SF ="__page_from_url_sf__";
    //来源地址，在增加来源数据统计的时候使用
    public final static String KEY_FROM_URL_CLASS="_s_from_m_address_e_";
    //来源地址参数
    public final static String KEY_FROM_URL_PARAMS="KEY_FROM_URL_PARAMS";


    /**
     * Request code reserved for the create-special-book flow, for subclasses to match in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_FOR_CREATE_SPECIAL_BOOK = 3261;
    /**
     * Request code of the app-details settings screen opened by gotoPermissionSettingActivity, so
     * onActivityResult can recognise the return from settings.
     */
    public static final int APP_SETTINGS_RC = 8369;
    /**
     * Cleared at the start of each PERMISSION_REQUEST_CODE result, so it holds only the
     * permissions denied in the most recent such result.
     */
    protected List<String> deniedResults = new ArrayList<>();
    public static final String KEY_RESULT_OK = "result_ok";

    /**
     * False from onCreate until onDestroy sets it; volatile so callbacks on other threads read the
     * current value.
     */
    protected volatile boolean destoryed = false;

    /**
     * Stores the object under the fixed key "SER_DATA" in a new Bundle merged into the intent's
     * extras; read back with the no-argument getSerializableData.
     */
    public static void setSerializableData(Intent i, Serializable data) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("SER_DATA", data);
        i.putExtras(bundle);
    }

    /**
     * Returns null when the launching intent has no extras or an empty Bundle; the cast to T is
     * unchecked, so a mismatched type fails with ClassCastException where the caller assigns the
     * result.
     */
    protected <T> T getSerializableData() {
        Intent i = getIntent();
        Bundle b = i.getExtras();
        if (b != null && b.size() != 0)
            return (T) b.getSerializable("SER_DATA");
        return null;
    }

    /**
     * Same lookup as above but for any key; a missing key also yields null.
     */
    protected <T> T getSerializableData(String key) {
        Intent i = getIntent();
        Bundle b = i.getExtras();
        if (b != null && b.size() != 0)
            return (T) b.getSerializable(key);
        return null;
    }

    @Override
    protected View inflateActionBarView() {
        // In full-screen mode on Lollipop and above the window lays out under the status bar, so a
        // top padding equal to the status bar height keeps the action bar content below it.
        View test = LayoutInflater.from(this).inflate(R.layout.layout_actionbar_new, null);
        LinearLayout testLayout= (LinearLayout) test;
        if (PlatformUtil.isAtLeastLollipop()&&isFullScreen()) {
            testLayout.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        return test;
    }

    /**
     * Empty hook called once from onCreate.
     */
    public static void initBugOut(Activity activity) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // For full-screen screens on Lollipop and above, translucent bars are cleared and
        // layout-fullscreen is set so content extends under a status bar whose background the
        // window itself draws (FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS), letting setFilterStatusBarColor
        // color it.
        Window window = getWindow();
        if (PlatformUtil.isAtLeastLollipop()&&isFullScreen()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        super.onCreate(savedInstanceState);
        // Registers the global view so skin changes reach it; the matching unregister is in
        // onDestroy.
        ThemeManager.getInstance().register(getGlobalView());
        initBugOut(this);

        // The validity check runs only when needCheckApp is true, which by default means outside
        // debug mode.
        if (needCheckApp()) {
            checkAppIsValid();
        }
        this.destoryed = false;
        // Styles the back icon and title of this screen's action bar; procressActionBarMenu does
        // nothing when getActionBarMenu returns null.
        this.procressActionBarMenu(getActionBarMenu(), this);
        PushAgent.getInstance(this).onAppStart();

        setFilterStatusBarColor();

        // Runs before any subclass code reads the intent, so a widget launch already carries its
        // source extras when the subclass looks at them.
        handIntentByWidget(getIntent());

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // permissions and grantResults are parallel arrays walked by one index. Example:
        // permissions {A, B} with results {GRANTED, DENIED} gives successList [A] and deniedList
        // [B]; B also lands in showReasonList only when the platform says a rationale should be
        // shown for it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String[] successResults;
        if (requestCode == PERMISSION_REQUEST_CODE) {
            deniedResults.clear();
            List<String> successList = new ArrayList<>();
            List<String> deniedList = new ArrayList<>();
            List<String> showReasonList = new ArrayList<>();
            int index = 0;
            for (int r : grantResults) {
                if (r == PackageManager.PERMISSION_GRANTED) {
                    successList.add(permissions[index]);
                } else {
                    deniedList.add(permissions[index]);
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[index])) {
                        showReasonList.add(permissions[index]);
                    }
                }
                index++;
            }
            // The granted hook fires only if at least one permission was granted and the denied
            // hook only if at least one was denied, so a mixed result calls both, granted first;
            // each receives the full requested array as well.
            if (successList.size() > 0) {
                successResults = new String[successList.size()];
                successResults = successList.toArray(successResults);
                onPermissionsGranted(permissions, successResults);
            }
            if (deniedList.size() > 0) {
                deniedResults.addAll(deniedList);
                onPermissionsDenied(permissions, deniedList, showReasonList);
            }


        }
    }


    /**
     * The intent is built from an action and has no component, so the startActivityForResult
     * override below adds no source extras to it.
     */
    protected final void gotoPermissionSettingActivity() {
        Intent appSetting = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri packageUri = Uri.fromParts("package", getPackageName(), null);
        appSetting.setData(packageUri);
        startActivityForResult(appSetting, APP_SETTINGS_RC);
    }

    /**
     * 判断permission是否已经获取
     *
     * @param perms
     * @return
     */
    protected boolean hasPermissions(String... perms) {
        // Always return true for SDK < M, let the system deal with the permissions
        if (!PlatformUtil.isAtLeastMarshmallow()) {
            return true;
        }

        // Null permission list was passed to check method.
        if (perms == null || perms.length == 0) {
            return true;
        }

        // Counts granted permissions and returns true only when the count equals the array length.
        // Example: {A, B} with only A granted gives 1 versus 2, so false.
        int permissionCount = 0;

        for (String perm : perms) {
            if (ActivityCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED) {
                permissionCount++;
            }
        }
        return permissionCount == perms.length;
    }

    /**
     * Below M this does nothing, so neither hook is called. On M and above only the permissions
     * not yet granted are requested, with PERMISSION_REQUEST_CODE, and the answer returns through
     * onRequestPermissionsResult.
     */
    protected void checkHasPermissions(String... perms) {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            List<String> needPers = new ArrayList<>();// 需要的权限


            for (String per : perms) {
                int permissionState = ActivityCompat.checkSelfPermission(this, per);
                if (permissionState != PackageManager.PERMISSION_GRANTED) {
                    needPers.add(per);
                }
            }

            int size = needPers.size();
            if (size <= 0) {
                // When everything is already granted no dialog appears and the granted hook is
                // called directly with the input array as both arguments.
                onPermissionsGranted(perms, perms);
            } else {
                String[] needPersArr = new String[size];
                needPersArr = needPers.toArray(needPersArr);
                ActivityCompat.requestPermissions(this, needPersArr, PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Default does nothing. The second array holds the granted subset, or the whole input when
     * checkHasPermissions found all already granted.
     */
    protected void onPermissionsGranted(String[] permissions, String[] permissionsGranted) {

    }

    /**
     * Default does nothing. The second list holds the permissions that were denied; the third
     * holds those among them for which a rationale should be shown.
     */
    protected void onPermissionsDenied(String[] permissions, List<String> grantedResults, List<String> showReasonList) {

    }

    /**
     * Default false; returning true turns on the under-status-bar window setup in onCreate and the
     * padded action bar in inflateActionBarView.
     */
    protected boolean isFullScreen(){
        return false;
    }

    protected void hideNavigation() {
        hideNavigation(this);
    }

    /**
     * Acts only when a navigation bar is reported and the SDK is KitKat or newer. Immersive-sticky
     * lets the bars reappear briefly on a swipe and hide again.
     */
    public static void hideNavigation(Activity act) {
        if (hasNavigationBar(act) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)//如果有NavigationBar,并且SDK版本>=4.4, 隐藏之
        {
            Window window = act.getWindow();

            WindowManager.LayoutParams params = window.getAttributes();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            // Assigns rather than ORs, so any other system UI flags held in these window
            // attributes are replaced.
            params.systemUiVisibility = uiOptions;
            window.setAttributes(params);

        }
    }

    public static void showNavigation(Activity act) {
        if (hasNavigationBar(act)) {
            // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears every system UI flag on the decor
            // view, including the layout flags set in onCreate.
            act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    @Override
    public void executeEvent(BaseEvent e)
    {
        // Only the skin-changed event is handled, and it is posted to the UI thread; other events
        // are not forwarded to super here.
        if (e.getWhat() == SettingService.eventSkinChanged) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    if (PlatformUtil.isAtLeastLollipop()) {
                        // The reading screen gets one of two fixed colors chosen by ReaderStyle's
                        // night flag; every other screen recomputes its color through
                        // setFilterStatusBarColor.
                        if (SupperActivity.this  instanceof BookReadingActivityNew) {
                            getWindow().setStatusBarColor(ReaderStyle.isNight()
                                   ?  0xff101418 : 0xFF000000);
                        } else {
                            setFilterStatusBarColor();
                        }
                        if (getActionBarMenu()!=null) {
                            // The back-button ripple resource depends on the skin, so it is
                            // reapplied after the change.
                            setBackClickRipple(getActionBarMenu().getLeftLayout());
                        }

                    }
                }
            });

        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ThemeManager.getInstance().unregister(getGlobalView());
        this.destoryed = true;

        // The widget flag set by handIntentByWidget is reset when any screen derived from this
        // class is destroyed.
        if(AppPreferences.isWidgetFlagFromV1()){
            AppPreferences.setWidgetFlagFromV1(false);
        }
    }

    protected void active()
    {
        // Brings up the main screen, tagged with start_from_url "notify", only when it is not
        // already in the foreground; otherwise nothing happens.
        if (!MainActivity.isForeground()) {
            Intent intent = MainActivity.createIntent((Context) this);
            intent.putExtra("start_from_url", "notify");
            startActivity(intent);
        }

    }

    /**
     * Does nothing below M. Only permissions[0] decides whether the rationale dialog is shown
     * first; cancelling it requests nothing. The result returns with the caller's requestCode, so
     * unless that equals PERMISSION_REQUEST_CODE the base sorting and hooks are skipped.
     */
    protected void startRequestPermission(final int requestCode, String permissionAlertText, final String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                showChoiceDialog(this, "提示", permissionAlertText, null, new ProxyOnClickListener.DialogCallBack() {
                    @Override
                    public void onOK(Bundle bundle) {
                        // Inside the anonymous callback this refers to the callback, hence
                        // getCurActivity to reach the activity.
                        ActivityCompat.requestPermissions(getCurActivity(), permissions, requestCode);
                    }

                    @Override
                    public void onCancel(Bundle bundle) {

                    }
                }, "取消","去授权");
            } else {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            }
        }
    }

    /**
     * Returns the activity for use inside anonymous inner classes.
     */
    private Activity getCurActivity() {
        return this;
    }

    protected boolean checkGrantedPermission(String permission) {
        // Below M permissions are granted at install time, so the check reports true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * On OK opens the system write-settings screen for this package; the result returns with
     * requestCode. The intent carries no component, so no source extras are added.
     */
    public void showRequestPermDialogByWRITE_SETTINGS(final int requestCode) {
        showChoiceDialog(this,"提示", "语音功能必须要获取“允许修改系统设置”的权限才能正常使用，是否前往授权?", null, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle bundle) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent,requestCode);
            }

            @Override
            public void onCancel(Bundle bundle) {

            }
        },"取消","去授权");
    }

    /**
     * Static so any host with a Context can reuse it. When no custom icon is set (getIcon at or
     * below 0) a white back arrow is shown with 15dp horizontal and 11dp vertical padding; the
     * title is always sized to 18dp.
     */
    public static void procressActionBarMenu(ActionBarMenu actionBarMenu, Context sender) {
        if (actionBarMenu != null) {
            if (actionBarMenu.getIcon() <= 0) {
                ImageView ic = actionBarMenu.getIconView();
                if (ic != null) {
                    ic.setVisibility(View.VISIBLE);
                    ic.setImageResource(R.drawable.back_arrow_ffffff);
                    int topAndButtom = ScreenUtil.dip2px(sender, 11f);
                    int leftAndRight = ScreenUtil.dip2px(sender, 15f);
                    ic.setPadding(leftAndRight, topAndButtom, leftAndRight, topAndButtom);
                }
            }
            TextView topTitle = actionBarMenu.getTitleView();
            topTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);

            // Lollipop and above get the skin ripple on the back area; older versions get a
            // selector background instead.
            if (PlatformUtil.isAtLeastLollipop()) {
                setBackClickRipple(actionBarMenu.getLeftLayout());
            } else {
                actionBarMenu.getLeftLayout().setBackgroundResource(R.drawable.sl_back_bg);
            }
        }

    }

    /**
     * Switches the back icon to the reading variant: 7dp by 13dp, 15dp left margin, no padding,
     * and a 15dp title. The cast expects the icon's layout params to be LinearLayout params, and
     * the title is resized only when the icon view exists.
     */
    public void detailIconViewByRead() {
        ActionBarMenu ab=getActionBarMenu();
        if (ab!=null) {
            ImageView imageView=ab.getIconView();
            if (imageView!=null) {
                int wd=ScreenUtil.dip2px(this,7);
                int hd=ScreenUtil.dip2px(this,13);
                int padding=ScreenUtil.dip2px(this,15);
                LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)imageView.getLayoutParams();
                params.width=wd;
                params.height=hd;
                params.setMargins(padding,0,0,0);
                imageView.setImageResource(R.drawable.back_for_read);
                imageView.setPadding(0,0,0,0);
                imageView.setLayoutParams(params);
                TextView topTitle = ab.getTitleView();
                if (topTitle!=null) {
                    topTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
                }
            }
        }
    }

    public static void setBackClickRipple(View skinView) {
        // The ripple resource is read from the current skin at call time, which is why
        // executeEvent calls this again after a skin change.
        skinView.setBackgroundResource(SkinColors.getBackRippleRes());
    }

    /**
     * Instance variant that applies an explicit background resource instead of the skin ripple.
     */
    public void setBackClickRipple(View skinView,int id) {
        skinView.setBackgroundResource(id);
    }

    /**
     * Filled lazily by loadInflater.
     */
    protected LayoutInflater inflater = null;

    /**
     * Retry button inside superRetryView, assigned by initRetryView.
     */
    private volatile View superBtn;

    /**
     * Error text inside superRetryView, assigned by initRetryView; null until then, which
     * setRetryViewErrorMsg tolerates.
     */
    private   volatile TextView superErrorMsgView;

    /**
     * Inflated once by initRetryView and reused; it is detached before each re-attach because a
     * view can have only one parent.
     */
    private volatile View superRetryView;

    /**
     * Inflated once by initEmptyView and reused across attach and remove calls.
     */
    private View superEmptyView = null;

    /**
     * Default true, which makes onResume force portrait every time the screen resumes.
     */
    protected boolean keepPortrait() {
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Requests portrait only when a different orientation is requested, avoiding a redundant
        // call.
        if (keepPortrait() && (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Page timing is keyed by the subclass's simple name; onPause ends the same name, so start
        // and end pairs match.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
        EventTracker.flushTracker(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Must mirror the calls in onResume so each started page is ended.
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
        EventTracker.pauseSession(this);
    }

    protected void loadInflater() {
        // Goes through the overridden getSystemService, so this inflater carries
        // LayoutInflaterFactory.
        if (inflater == null) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    protected PopupWindow mPopupWindow = null;

    /**
     * Dismisses only if showing, but nulls the field either way so the next popup is built fresh.
     */
    protected void closePopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = null;
    }

    // 显示软键盘
    protected void showKeyBoard(EditText et) {
        KeyBoardManager.getInstance(this).showSoftInput(et);
    }

    // 隐藏软键盘
    protected void hideKeyBoard(IBinder token) {
        KeyBoardManager.getInstance(this).hideSoftInputFromWindow(token);
    }


    // 通知书架刷新
    protected final void notifyBookListChanged() {
        // Sends the book-list-changed event addressed to the location of BookShelfFragment through
        // this activity's sender.
        BaseEvent event = new BaseEvent(this.findLocation(BookShelfFragment.class),
                SettingService.eventBookListChanged);
        sendEvent(event);
    }


    /**
     * Static variant that also attaches the group index as a string under "groupId" and sends
     * through the application's default sender, so it needs no activity instance.
     */
    public static void notifyBookListChanged(int groupIndex) {
        BaseEvent event = new BaseEvent(findLocation(BookShelfFragment.class),
                SettingService.eventBookListChanged);
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("groupId", String.valueOf(groupIndex));
        event.setExtra(extra);
        BaseApplication.getDefaultMessageSender().sendEvent(event);
    }

    public static String getDeviceId(Context context) {
        // The context argument is not used; the id comes from DeviceIdUtils alone.
        return DeviceIdUtils.getCombinedDeviceId();
    }


    /**
     * buttons[0] is the cancel label and buttons[1] the OK label; with one entry only the cancel
     * label changes. Example: ("取消", "去授权") gives cancel "取消" and OK "去授权". A "canceled" boolean
     * in params controls cancelability; when absent the dialog keeps its default.
     */
    public static void showChoiceDialog(Activity activity, String title, String msg, Bundle params, DialogCallBack callBack, String... buttons)
	{
		String buttonOK="确定";
		String buttonCancel="取消";
		if (buttons!=null && buttons.length>0) {
			if (buttons.length >= 2) {
				buttonOK=buttons[1];
			}
			buttonCancel=buttons[0];
		}
		AlertDialog dialog = LightAlertDialog.create(activity);
		LayoutInflater mLayoutInflater = LayoutInflater.from(activity);
		View view = mLayoutInflater.inflate(R.layout.dialog_skin, null);
		dialog.setView(activity.getLayoutInflater().inflate(R.layout.dialog_skin, null));
		Boolean canceled=null;
		if (params!=null&& params.containsKey("canceled"))
		{
			canceled=params.getBoolean("canceled");
			dialog.setCanceledOnTouchOutside(canceled);
			dialog.setCancelable(canceled);
		}
		// setContentView comes after show() because showing an AlertDialog installs its own
		// layout, which would otherwise replace the custom view.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(view);

		Button ok = (Button) view.findViewById(R.id.dialog_ok);
		Button cancel = (Button) view.findViewById(R.id.dialog_cancel);
		TextView tvTitle = (TextView) view.findViewById(R.id.dialog_title);
		TextView tvMsg = (TextView) view.findViewById(R.id.dialog_content);
		ok.setText(buttonOK);
		cancel.setText(buttonCancel);
		if (StringUtil.isNotEmpty(title))
		{
			tvTitle.setText(title);
		} else
		{
			tvTitle.setVisibility(View.GONE);
		}
		tvMsg.setText(msg);
		// OK is wired with code 1 and cancel with code 0, the same convention used by
		// showInputDialog and showHuoDongDialog.
		ok.setOnClickListener(new ProxyOnClickListener(
				callBack, 1, params, dialog));
		cancel.setOnClickListener(new ProxyOnClickListener(
				callBack, 0, params, dialog));
		// Both buttons take the first color of the skin's dialog button colors.
		int[] skinS = SkinColors.getDialogButtonColors(activity);

		ok.setTextColor(skinS[0]);
		cancel.setTextColor(skinS[0]);

	}

    public void showVipPayDialog(final Activity activity,
                                 String title,
                                 int needPrice,
                                 int discountPrice,
                                 int balance,
                                 int balance_voucher,
                                 final DialogCallBack callback,
                                 final Bundle bundle,
                                 Book book){
        // Only one payment dialog is kept in vipDialog; an open one is dismissed before the new
        // one is built.
        if(vipDialog != null)
            vipDialog.dismiss();
        vipDialog = LightAlertDialog.create(activity);
        LayoutInflater mLayoutInflater = LayoutInflater.from(activity);
        View view = mLayoutInflater.inflate(R.layout.dialog_vip_pay, null);
        vipDialog.setView(activity.getLayoutInflater().inflate(R.layout.dialog_vip_pay, null));
        TextView titleTv = view.findViewById(R.id.dialog_vip_pay_title);
        TextView priceTv = view.findViewById(R.id.dialog_vip_pay_price);
        TextView priceCutLine = view.findViewById(R.id.dialog_vip_pay_price_cut_line);
        TextView balanceTv = view.findViewById(R.id.dialog_vip_pay_balance);
        TextView discountPriceTv = view.findViewById(R.id.dialog_vip_pay_discount_price);
        LinearLayout priceLayout = view.findViewById(R.id.dialog_vip_pay_vip_price_layout);
        TextView vipTv = view.findViewById(R.id.dialog_vip_pay_vip_msg);
        // The VIP hint text is set only for VIP books; whether it shows is decided later by the
        // price comparison.
        if(book != null && book.isVip()) {
            vipTv.setText("(" + "开通vip免费阅读" + ")");
        }
        Button okBtn = view.findViewById(R.id.btn_dialog_vip_pay_ok);
        // The OK label becomes "充值" when the combined balance cannot cover the lower price.
        // Example: need 100, discount 80, balance 50 plus voucher 20 is 70, below 80, so "充值";
        // with voucher 40 the sum 90 covers 80 and the default label stays. Either label calls the
        // same onOK.
        if((balance + balance_voucher) < Math.min(needPrice, discountPrice)){
            okBtn.setText("充值");
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(vipDialog != null)
                    vipDialog.dismiss();
                callback.onOK(bundle);
            }
        });
        Button escBtn = view.findViewById(R.id.btn_dialog_vip_pay_esc);
        escBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(vipDialog != null)
                    vipDialog.dismiss();
                callback.onCancel(bundle);
            }
        });
        // Tapping the VIP hint opens the VIP zone without invoking the callback.
        vipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(vipDialog != null)
                    vipDialog.dismiss();
                Intent intent = VIPZoneActivity.createIntent(activity);
                activity.startActivity(intent);
            }
        });
        vipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });

        titleTv.setText(title);
        // %s with an int prints its decimal value; the balance line uses the default locale for
        // %d.
        priceTv.setText(String.format("%s金币",needPrice));
        balanceTv.setText(String.format(Locale.getDefault(), "%d金币    %d代金券",balance, balance_voucher));

        // Equal prices mean no discount: the VIP hint shows, the strike line and discount row
        // hide, and the price is drawn in darker gray. Otherwise the hint hides, the original
        // price is struck through in lighter gray and the discounted price is shown.
        if(discountPrice == needPrice) {
            vipTv.setVisibility(View.VISIBLE);
            priceCutLine.setVisibility(View.GONE);
            priceTv.setTextColor(Color.parseColor("#949494"));
            priceLayout.setVisibility(View.GONE);
        }else{
            vipTv.setVisibility(View.GONE);
            priceCutLine.setVisibility(View.VISIBLE);
            priceTv.setTextColor(Color.parseColor("#d8d8d8"));
            priceLayout.setVisibility(View.VISIBLE);
            discountPriceTv.setText(String.format("%s金币",discountPrice));
        }

        // Shown before setContentView for the same reason as in showChoiceDialog.
        vipDialog.show();
        Window window = vipDialog.getWindow();
        window.setContentView(view);
    }
    /**
     * Button labels follow the same buttons[0] cancel / buttons[1] OK rule as showChoiceDialog;
     * unlike that dialog the title is set even when empty.
     */
    public static void showInputDialog(Activity activity, String title, String hint, String defaultText, final Bundle params, DialogCallBack callBack, String... buttons)
	{
		String buttonOK="确定";
		String buttonCancel="取消";
		if (buttons!=null && buttons.length>0) {
			if (buttons.length >= 2) {
				buttonOK=buttons[1];
			}
			buttonCancel=buttons[0];
		}
		final AlertDialog dialog = LightAlertDialog.create(activity);
		LayoutInflater mLayoutInflater = LayoutInflater.from(activity);
		View view = mLayoutInflater.inflate(R.layout.dialog_skin_input, null);
		final Button ok = (Button) view.findViewById(R.id.dialog_ok);
		Button cancel = (Button) view.findViewById(R.id.dialog_cancel);
		TextView tvTitle = (TextView) view.findViewById(R.id.dialog_title);
		final EditText inputView = (EditText) view.findViewById(R.id.dialog_content);
		dialog.setView(activity.getLayoutInflater().inflate(R.layout.dialog_skin_input, null));
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(view);
		ok.setText(buttonOK);
		cancel.setText(buttonCancel);
		tvTitle.setText(title);
		if (StringUtil.isNotEmpty(hint))
		{
			inputView.setHint(hint);
		}
		if (StringUtil.isNotEmpty(defaultText))
		{
			try {
				inputView.setText(defaultText);
				// Places the cursor after the default text so the user continues typing at its
				// end.
				inputView.setSelection(inputView.getText().length());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ok.setOnClickListener(new ProxyOnClickListener(
				callBack, 1, params != null ? params : new Bundle(), dialog)
		{
			@Override
			public void onClick(View v)
			{
				// When the caller passed null params, the listener holds a fresh Bundle, so the
				// callback still receives the "et_content" value.
				Bundle pp = getParams();
				if (pp == null)
				{
					pp = new Bundle();
				}
				pp.putString("et_content", inputView.getText().toString());
				super.onClick(v);
			}
		});
		// Cancel receives params exactly as passed, which may be null.
		cancel.setOnClickListener(new ProxyOnClickListener(
				callBack, 0, params, dialog));

		int[] skinS = SkinColors.getDialogButtonColors(activity);

		ok.setTextColor(skinS[0]);
		cancel.setTextColor(skinS[0]);
	}


    /**
     *
     * 仅仅接受一个确定按钮的对话框
     * @param activity
     * @param title 可以为空
     * @param msg 消息内容
     * @param buttonMessage 确定按钮显示的内容
     * @param closeCallBack 关闭时的回调（可以为空）
     * @param bundle 回调参数
     */
    public static AlertDialog showConfirmDialog(Activity activity, String title, String msg, String buttonMessage, DialogCloseCallBack closeCallBack, Bundle bundle)
    {
        // Single-button dialog; an empty label falls back to "确定".
        String buttonOK= StringUtil.isEmpty(buttonMessage)?"确定":buttonMessage;
        final AlertDialog dialog = LightAlertDialog.create(activity);
        LayoutInflater mLayoutInflater = LayoutInflater.from(activity);
        View view = mLayoutInflater.inflate(R.layout.dialog_skin, null);
        dialog.setView(activity.getLayoutInflater().inflate(R.layout.dialog_skin, null));
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(view);

        Button ok = (Button) view.findViewById(R.id.dialog_ok);
        Button cancel = (Button) view.findViewById(R.id.dialog_cancel);
        // INVISIBLE rather than GONE keeps the cancel button's space, so the layout stays as in
        // the two-button dialog.
        cancel.setVisibility(View.INVISIBLE);
        TextView tvTitle = (TextView) view.findViewById(R.id.dialog_title);
        TextView tvMsg = (TextView) view.findViewById(R.id.dialog_content);
        // The label is prefixed with two full-width spaces.
        ok.setText("　　"+buttonOK);
        if (StringUtil.isNotEmpty(title))
        {
            tvTitle.setText(title);
        } else
        {
            tvTitle.setVisibility(View.GONE);
        }
        tvMsg.setText(msg);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The close callback runs on any dismissal, whether from the button or from cancelling,
        // because it hangs on the dismiss listener.
        dialog.setOnDismissListener(new ProxyOnDismissListener(activity,closeCallBack,bundle));
        ok.setTextColor(SkinColors.getDialogButtonColors(activity)[0]);

        // Returned so callers can adjust it after showing, as showExitDialog does with
        // setCancelable.
        return dialog;
    }

    protected void changeTitleToCenter()
    {
        // Makes the left layout and the title fill the width and centers the title text; nothing
        // happens without an action bar.
        if (getActionBarMenu()!=null) {
            LinearLayout ll=getActionBarMenu().getLeftLayout();
            ViewGroup.LayoutParams params=ll.getLayoutParams();
            params.width= ViewGroup.LayoutParams.MATCH_PARENT;
            ll.setLayoutParams(params);
            TextView tv= getActionBarMenu().getTitleView();
            tv.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams params1=tv.getLayoutParams();
            params1.width= ViewGroup.LayoutParams.MATCH_PARENT;
            tv.setLayoutParams(params1);
        }
    }

    protected boolean needCheckApp()
	{
		// Override to return false to skip the validity check in onCreate.
		return  !AppContast.isDebugModel();
	}

    /**
     * 检查App是否合法
     */
    private void checkAppIsValid() {
        // Runs AppValidityCheckTask; its onSuccess forwards to handleResult, which calls the
        // task's own onSuccess first and then shows the exit dialog when the result is false.
        new AppValidityCheckTask(this) {
            @Override
            protected void onSuccess(Boolean o) throws Exception {
                handleResult((Boolean) o);
            }

            protected void handleResult(Boolean result) throws Exception {
                super.onSuccess(result);
                if (!result) {
                    showExitDialog(getCurActivity());
                }
            }
        }.execute();
    }

    public static void showExitDialog(final Activity activity){
        // Closing the confirm dialog exits the app through BaseActivity.exit.
        AlertDialog cd = showConfirmDialog(activity, "提示", "你当前使用的是盗版App,请支持正版。\n官方下载地址：\n" + "www.novel-app.example", "退出", new DialogCloseCallBack() {
            @Override
            public void onDismiss(Context sender, Bundle params) {
                BaseActivity.exit();
            }
        }, null);
        if (cd!=null){
            // Made non-cancelable after it is shown, so the back key cannot close it and only the
            // button dismisses it.
            cd.setCancelable(false);
        }
    }

    protected void showRechargeDialog() {
        // On OK starts the recharge screen, passing the subclass's simple name as the source; the
        // intent is built with the application context.
        showChoiceDialog(this, "温馨提示", "余额不足是否前往充值？", null, new DialogCallBack() {
            @Override
            public void onOK(Bundle params) {
                startActivity(R1Activity.createIntent(SupperApplication.getInstance(), SupperActivity.this.getClass().getSimpleName()));
            }

            @Override
            public void onCancel(Bundle arg0) {
            }
        }, "取消", "去充值");
    }

	protected TextView getTopTextView(String text,int fontSizeDp) {
		// Delegates to the static variant with this activity.
		return getTopTextView(text,fontSizeDp,this);
	}

    /**
     * The dialog built by showVipPayDialog, kept so a later call and the dialog's own buttons can
     * dismiss it.
     */
    AlertDialog vipDialog = null;
	/**
	 * Lollipop and above only. true clears the global view's padding and makes its background and
	 * the status bar transparent; false pads the view by the status bar height, fills it with the
	 * skin's primary color and sets the resolved status bar color.
	 */
	public final void setStatusBarShowOrHidden(boolean isDisplay) {
        // 开启沉浸式
        if (PlatformUtil.isAtLeastLollipop()) {
            View decorView = getGlobalView();
            if (isDisplay) {
                decorView.setPadding(0, 0, 0, 0);
                decorView.setBackgroundColor(0);
                getWindow().setStatusBarColor(0);
            } else {
                decorView.setPadding(0, getStatusBarHeight(), 0, 0);
                decorView.setBackgroundColor(SkinColors.getPrimaryColor());
                getWindow().setStatusBarColor(PlatformUtil.resolveStatusBarColor(true));
            }
        }
    }

	/**
	 * Height is 6 × 5dp = 30dp with a 10dp right margin. The tag names the color resource and the
	 * attribute it drives.
	 */
	public static TextView getTopTextView(String text,int fontSizeDp,Activity activity) {
		LayoutInflater inflater_ = LayoutInflater.from(activity);
		TextView txt = (TextView) inflater_.inflate(R.layout.menu_edit_book_list,null);
		txt.setText(text);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeDp);
		int _5dp = ScreenUtil.dip2px(activity, 5);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, _5dp * 6);
		params.rightMargin = _5dp * 2;
		txt.setLayoutParams(params);
		txt.setTextColor(activity.getResources().getColor(R.color.skin_action_bar_title_col));
		txt.setTag("skin:skin_action_bar_title_col:textColor");
		return txt;
	}

	/**
	 * A 40dp square with padding of one fifth of the width; the height expression equals the
	 * width. Example: if 40dp converts to 120px the padding is 24px.
	 */
	public static ImageView getTopImageView(Activity activity, int imageResourceId) {
		ImageView imageView = new ImageView(activity);
		int myWidth = ScreenUtil.dip2px(activity, 40);
		int myPadding = myWidth / 5;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(myWidth, myWidth - 1 + 1);
		imageView.setPadding(myPadding, myPadding, myPadding, myPadding);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setLayoutParams(params);
		imageView.setImageResource(imageResourceId);
		ThemeManager.getInstance().applySkin(imageView);

        imageView.setColorFilter(activity.getResources().getColor(R.color.skin_action_bar_icon_col));
        imageView.setTag("skin:skin_action_bar_icon_col:tint");

		return imageView;
	}

	/**
	 * Same 40dp square but with a fixed 11dp padding and tinted with the action bar title color.
	 */
	public static ImageView getTopDp10ImageView(Activity activity,
			int imageResourceId) {
		ImageView imageView = new ImageView(activity);
		int myWidth = ScreenUtil.dip2px(activity, 40);
		int myPadding = ScreenUtil.dip2px(activity, 11);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				myWidth, myWidth);
		imageView.setPadding(myPadding, myPadding, myPadding, myPadding);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setLayoutParams(params);
		imageView.setImageResource(imageResourceId);
		imageView.setColorFilter(activity.getResources().getColor(
				R.color.skin_action_bar_title_col));
		imageView.setTag("skin:skin_action_bar_title_col:tint");
		return imageView;
	}

	/**
	 * Same sizing as getTopImageView (padding of width / 5) with the collect icon.
	 */
	protected ImageView getTopCollectView() {
		ImageView imageView = new ImageView(this);
		int myWidth = ScreenUtil.dip2px(SupperActivity.this, 40);
		int myPadding = myWidth/5;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				myWidth, myWidth - 1 + 1);
        imageView.setPadding(myPadding, myPadding, myPadding, myPadding);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.drawable.ic_book_collect);
		imageView.setColorFilter(getResources().getColor(R.color.skin_action_bar_icon_col));
		imageView.setTag("skin:skin_action_bar_icon_col:tint");
		return imageView;
	}

	/**
	 * 40dp square with 10dp padding and the share icon.
	 */
	protected ImageView getTopShareView() {
		ImageView imageView = new ImageView(this);
		int myWidth = ScreenUtil.dip2px(SupperActivity.this, 40);
		int myPadding = ScreenUtil.dip2px(SupperActivity.this, 10);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				myWidth, myWidth);
		imageView.setPadding(myPadding, myPadding, myPadding, myPadding);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setLayoutParams(params);
		imageView.setImageResource(R.drawable.icon_share_web);
		imageView.setColorFilter(getResources().getColor(R.color.skin_action_bar_icon_col));
		imageView.setTag("skin:skin_action_bar_icon_col:tint");
		return imageView;
	}

	/**
	 * 41dp square using FIT_CENTER; only the tint tag is set here, with no color filter applied
	 * directly.
	 */
	protected ImageView getTopSearchView() {
		ImageView imageView = new ImageView(this);
		int myWidth = ScreenUtil.dip2px(SupperActivity.this, 41);
		int myPadding = ScreenUtil.dip2px(SupperActivity.this, 10);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				myWidth, myWidth);
		imageView.setPadding(myPadding, myPadding, myPadding, myPadding);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(params);
		imageView.setImageResource(R.drawable.shelf_search);
		imageView.setTag("skin:skin_action_bar_title_col:tint");
		return imageView;
	}

	/**
	 * Rounded rectangle filled with the skin fill color; a stroke in the skin stroke color is
	 * added only when border is above 0. Colors are read at call time, so an existing drawable
	 * keeps its colors after a skin change.
	 */
	protected Drawable getSkinDrawable(float radius, int border) {
		GradientDrawable gd = new GradientDrawable();
		gd.setCornerRadius(radius);
		if (border > 0) {
			gd.setStroke(border, SkinColors.getStrokeColor());
		}
		gd.setColor(SkinColors.getFillColor());
		return gd;
	}

    /**
     * Same shape with caller-supplied fill and stroke colors; border at 0 or below gives no
     * stroke.
     */
    protected Drawable getGradientDrawable(float radius, int gColor, int border, int bdColor) {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(radius);
        if (border>0)
        {
            gd.setStroke(border, bdColor);
        }
        gd.setColor(gColor);
        return gd;
    }


    /**
	 * startActivity with Anim.
	 * @param intent
	 * @param enterAnim
	 * @param exitAnim
	 */
	public void startActivityWithAnim(Intent intent, @AnimRes int enterAnim, @AnimRes int exitAnim) {
		// overridePendingTransition must follow startActivity directly to apply to that
		// transition.
		startActivity(intent);
		overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * finish with Anim.
	 * @param enterAnim
	 * @param exitAnim
     */
	public void finishActivityWithAnim( @AnimRes int enterAnim, @AnimRes int exitAnim) {
		// Likewise applied right after finish so it affects the closing transition.
		finish();
		overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * 添加重试view.
	 * @param parent 父容器
	 * @param addView 要添加的view
	 * @param ex Exception
     * @param addRetryViewHandler 自定义处理方式，不为空时替代默认的添加方式
     * @return
     */
	public final boolean addRetryView(ViewGroup parent, View addView, Exception ex, AddRetryViewHandler addRetryViewHandler) {
		// Returns false for a null parent or view. A handler, when given, performs the insertion
		// and its return value is passed back; otherwise a LinearLayout gets the view at index 0
		// so it sits above the other children and other containers append it, both full size. The
		// exception is used only by a handler.
		if(addView == null || parent == null){
			return false;
		}

		boolean r = true;

		if(addRetryViewHandler != null){
			r = addRetryViewHandler.addRetryView(parent, addView, ex);
		}else{
			if (parent instanceof LinearLayout) {
				parent.addView(addView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			} else {
				parent.addView(addView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}

		return r;
	}
	/**
	 * Requires an action bar and throws IllegalStateException otherwise. The retry view is
	 * inserted at index 1 of the global view, cast to LinearLayout, so it sits after that layout's
	 * first child.
	 */
	public final void addRetryViewOnActionBarVisibile(Exception ex) {
        if(getActionBarMenu()==null){
            throw new IllegalStateException("Must be built on ActionBarMenu.");
        }
        checkRetryViewAndInitStatus(ex);
        ((LinearLayout) mGlobalView).addView(superRetryView,1,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }
	public final boolean addRetryView(ViewGroup parent,Exception ex){
		// Inserts at index 0, ahead of the parent's other children when the parent is a
		// LinearLayout.
		return addRetryView(parent,ex,0);
	}
	
	public final boolean addRetryView(ViewGroup parent,Exception ex,int index){
		boolean r = true;
        // Detaches the retry view from any earlier parent first, since addView throws if the view
        // already has one.
        checkRetryViewAndInitStatus(ex);
        // The index applies only to a LinearLayout; RelativeLayout and other containers append the
        // view, so those two branches behave the same. The method always returns true.
        if (parent instanceof LinearLayout) {
			parent.addView(superRetryView,index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		} else if(parent instanceof RelativeLayout){
			parent.addView(superRetryView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}else{
			parent.addView(superRetryView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		return r;
	}

    /**
     * Order matters: detach if attached, inflate if missing, then choose the message. The
     * exception itself is not consulted by setAutoErrorMsg.
     */
    private void checkRetryViewAndInitStatus(Exception ex){
        if(superRetryView != null && ((ViewGroup)superRetryView.getParent()) != null){
            removeRetryView();
        }
        if(superRetryView == null){
            initRetryView();
        }
        setAutoErrorMsg(ex);
    }

	/**
	 * 移除重试view.
     */
	public final void removeRetryView() {
		// Does nothing when the view was never created or is already detached; the instance is
		// kept for reuse.
		if (superRetryView != null) {
			ViewGroup parent = (ViewGroup) superRetryView.getParent();
			if (parent != null)
				parent.removeView(superRetryView);
		}
	}

	public final boolean retryViewIsHide(){
		// True when the retry view was never created or is not attached to any parent.
		return superRetryView == null || superRetryView.getParent() == null;
	}
	
	/**
	 * 隐藏重试按钮.
	 */
	private void hideRetryButtonView(){
		// Does nothing before initRetryView has created the button.
		if(superBtn != null)
			superBtn.setVisibility(View.GONE);
	}
	
	/**
	 * 显示重试按钮.
	 */
	private void showRetryButtonView(){
		// Does nothing before initRetryView has created the button.
		if(superBtn != null)
			superBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 初始化重试view.
     */
	protected View initRetryView(){
		// Inflated once; later calls only force it visible. The click handler detaches the view
		// before calling onRetryButtonClick so a reload can attach it again, and an exception from
		// the hook is printed instead of escaping the click.
		if(superRetryView == null){
			superRetryView = LayoutInflater.from(getCurActivity()).inflate(R.layout.layout_error_on_retry_view, null);
			superBtn = superRetryView.findViewById(R.id.layout_error_on_retry_view_btn_ok);
			superBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						removeRetryView();
						onRetryButtonClick();
					}catch (Exception ex){
						ex.printStackTrace();
					}
				}
			});
			superErrorMsgView = (TextView) superRetryView.findViewById(R.id.layout_error_on_retry_view_err_msg);
		}
		if(superRetryView.getVisibility() != View.VISIBLE){
			superRetryView.setVisibility(View.VISIBLE);
		}

		return superRetryView;
	}
	
	/**
	 * 获取重试view.
     * @return
     */
	public final View getRetryView(){
		// Creates the view if needed but does not attach it anywhere.
		if(superRetryView == null){
			initRetryView();
		}
		return superRetryView;
	}
	
	/**
	 * 重试按钮点击事件，子类重写此方法
     */
	protected void onRetryButtonClick(){

	}
	
	/**
	 * 设置重试view的错误信息说明.
	 * @param message
	 */
	public final void setRetryViewErrorMsg(String message){
		// Does nothing until initRetryView has run.
		if(superErrorMsgView != null){
			superErrorMsgView.setText(message);
		}
	}

	/**
	 * 根据网络状态自动设置错误信息
	 */
	private void setAutoErrorMsg(Exception exception){
		// Picks the message from network availability via the application context: "网络无法连接" when
		// offline, otherwise a generic try-again text.
		if(superErrorMsgView != null){
			if(!NetworkUtil.isAvailable(SupperApplication.getInstance())) {
				setRetryViewErrorMsg("网络无法连接");
			}else{
				setRetryViewErrorMsg("加载失败，请稍后再试！");
			}
		}
    }

    /**
     * 为全部页面添加“无数据提示样式“
     */
	public final void addDefaultEmptyView() {
        // Requires an action bar. The empty view is added at index 1 of the global LinearLayout
        // only when it is not attached anywhere; if it is already attached, even elsewhere,
        // nothing happens.
        if(getActionBarMenu()==null){
            throw new IllegalStateException("Must be built on ActionBarMenu.");
        }
        if (superEmptyView ==null || (ViewGroup) superEmptyView.getParent() == null) {
            if (superEmptyView==null) {
                initEmptyView();
            }
            ((LinearLayout) mGlobalView).addView(superEmptyView,1,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 局部无数据空白提示
     * @param ly
     * @param childIndex
     */
    public final boolean addEmptyView(LinearLayout ly,int childIndex)
    {
		// Returns true only when the view is attached by this call; false means it was already
		// attached to some parent and was left there.
		boolean b=false;
        if (superEmptyView ==null || (ViewGroup) superEmptyView.getParent() == null) {
            if (superEmptyView==null) {
                initEmptyView();
            }
            ly.addView(superEmptyView,childIndex,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			b=true;
        }
		return b;

    }



    /**
     * 为页面添加无数据提示样式.
     * @param parent 父容器
     * @return
     */
	public final boolean addEmptyView(ViewGroup parent) {
		// Returns true whenever the view is attached now: at index 0 in a LinearLayout, appended
		// for other containers. Returns false when it is already attached elsewhere.
		boolean r = false;
        if (superEmptyView==null || (ViewGroup) superEmptyView.getParent() == null) {
            if (superEmptyView==null) {
                initEmptyView();
            }
            if (parent instanceof LinearLayout) {
                parent.addView(superEmptyView, 0,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                r = true;
            } else if(parent instanceof RelativeLayout){
                parent.addView(superEmptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
				r = true;
            }else{
				parent.addView(superEmptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
				r = true;
			}

        }

        return r;
    }

	/**
	 * 移除无数据提示样式.
     */
	public final void removeEmptyView() {
		// Does nothing when the view was never created or is already detached.
		if (superEmptyView != null) {
			ViewGroup parent = (ViewGroup) superEmptyView.getParent();
			if (parent != null)
				parent.removeView(superEmptyView);
		}
	}


	/**
	 * 设置无数据提示的文字.
	 */
	protected View setEmptyViewParam(String msg,String title){
        // Inflates the view if needed and sets both texts as given, without attaching it; the view
        // is returned so the caller can add it.
        if (superEmptyView==null) {
            initEmptyView();
        }
        TextView emptytv = (TextView) superEmptyView.findViewById(R.id.tv_without_data_msg);
        TextView descTv = (TextView) superEmptyView.findViewById(R.id.tv_with_out_data_desc);
        emptytv.setText(msg);
        descTv.setText(title);

        return superEmptyView;
    }

	/**
	 * An empty message or title hides its text view instead of showing blank text.
	 */
	protected View setEmptyViewParam(int iconId,String msg,String title,boolean modifyBackGroundAlpha){
		if (superEmptyView==null) {
			initEmptyView();
		}

		LinearLayout llWithoutRootLayout = (LinearLayout) superEmptyView.findViewById(R.id.tv_without_root_layout);
		ImageView iv = (ImageView) superEmptyView.findViewById(R.id.tv_without_data_img);
		TextView emptytv = (TextView) superEmptyView.findViewById(R.id.tv_without_data_msg);
		TextView emptyNellietv = (TextView) superEmptyView.findViewById(R.id.tv_with_out_data_desc);
		iv.setImageResource(iconId);

		if (StringUtil.isEmpty(msg)) {
			emptytv.setVisibility(View.GONE);
		}else{
			emptytv.setVisibility(View.VISIBLE);
			emptytv.setText(msg);
		}
		if (StringUtil.isEmpty(title)) {
			emptyNellietv.setVisibility(View.GONE);
		}else{
			emptyNellietv.setVisibility(View.VISIBLE);
			emptyNellietv.setText(title);
		}

		// Night colors apply only when modifyBackGroundAlpha is true and the current skin is
		// "night"; passing false keeps the day colors even at night.
		boolean isNight = ThemeManager.getInstance().getCurrentSkin().equals("night");
		if(modifyBackGroundAlpha && isNight) {
			llWithoutRootLayout.setBackgroundColor(getResources().getColor(R.color.col_101418));
			emptytv.setTextColor(getResources().getColor(R.color.col_1c232c));
			emptyNellietv.setTextColor(getResources().getColor(R.color.col_1c232c));
		} else{
			llWithoutRootLayout.setBackgroundColor(getResources().getColor(R.color.white));
			emptytv.setTextColor(getResources().getColor(R.color.col_a8cdff));
			emptyNellietv.setTextColor(getResources().getColor(R.color.col_a8cdff));
		}
		return superEmptyView;

	}



	/**
	 * 初始化无数据提示样式.
	 * @return
     */
	protected View initEmptyView(){
		// Idempotent: repeated calls return the same inflated view.
		if(superEmptyView != null){
			return superEmptyView;
		}
		superEmptyView = LayoutInflater.from(this).inflate(R.layout.layout_with_out_data, null);

		return superEmptyView;
	}

	/**
	 * sender must be an Activity because of the cast. The dialog cannot be cancelled and its
	 * window is stretched to the screen size over a translucent black background.
	 */
	public static AlertDialog showHuoDongDialog(Context sender, Bitmap icon, String tipText, DialogCallBack callBack, Bundle params)
	{
		final AlertDialog dialog = LightAlertDialog.create(sender);
		LayoutInflater mLayoutInflater = LayoutInflater.from(sender);
		View view = mLayoutInflater.inflate(R.layout.dialog_skin_huo_dong, null);
		dialog.setView(((Activity)sender).getLayoutInflater().inflate(R.layout.dialog_skin_huo_dong, null));
		dialog.show();
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.setContentView(view);

			WindowManager.LayoutParams windowParams = window.getAttributes();
			windowParams.width = SupperApplication.getScreenWidth();
			windowParams.height = SupperApplication.getScreenHeight();
			window.setBackgroundDrawable(new ColorDrawable(sender.getResources().getColor(R.color.trans_black_50)));
			window.setAttributes(windowParams);

		ImageView close = (ImageView) view.findViewById(R.id.dialog_close_imageView);
		final ImageView iconView = (ImageView) view.findViewById(R.id.dialog_imageView);
		iconView.setImageBitmap(icon);

		// The image width is known only after layout, so the height is set in a posted runnable as
		// round(width × 1.5). Example: width 600px gives height 900px.
		iconView.post(new Runnable()
		{
			@Override
			public void run()
			{
				int width = iconView.getWidth();
				int height = Math.round(width * 1.5f);
				ImageUtil.setLayoutParamsByPX(iconView,width,height);
			}
		});
		// Tapping the image reports code 1 and the close icon code 0 to the callback.
		iconView.setOnClickListener(new ProxyOnClickListener(
				callBack, 1, params, dialog));
		close.setOnClickListener(new ProxyOnClickListener(
				callBack, 0, params, dialog));
		return dialog;
	}

	/**
	 * Reads the platform's status_bar_height dimension; returns 0 when that resource is not found.
	 */
	protected int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId != 0) {
			result = getResources().getDimensionPixelOffset(resourceId);
		}
		return result;
	}

	/**
	 * 根据ColorFilter，设置状态栏颜色。只支持5.0
	 */
	protected void setFilterStatusBarColor() {
		// A non-zero getStatusBarColor wins. Zero means derive from the skin; night uses the last
		// day skin, then "wb", "grain", "orange" and "" each map to their own color and any other
		// skin uses the primary color. Because 0 means derive, a fully transparent color cannot be
		// requested through the override.
		if (PlatformUtil.isAtLeastLollipop()) {
			  int color = getStatusBarColor();
			  if (color == 0) {
				  try {
					  String backColorFlag = ThemeManager.getInstance().getCurrentSkin();
					  if ("night".equals(backColorFlag)) {
						  backColorFlag = ThemeManager.getInstance().getLastDaySkin();
					  }

					  if ("wb".equals(backColorFlag)) {
						  getWindow().setStatusBarColor(PlatformUtil.getDarkTextColor());
					  } else if ("grain".equals(backColorFlag)) {
						  getWindow().setStatusBarColor(PlatformUtil.getLightTextColor());
					  } else if ("orange".equals(backColorFlag)) {
						  getWindow().setStatusBarColor(PlatformUtil.getMidTextColor());
					  } else if ("".equals(backColorFlag)) {
						  getWindow().setStatusBarColor(getResources().getColor(R.color.col_529bff));
					  } else {
						  getWindow().setStatusBarColor(SkinColors.getPrimaryColor());
					  }
				  } catch (Exception e) {
					  e.printStackTrace();
				  }


            } else {
                getWindow().setStatusBarColor(color);
            }
        }
    }


	/**
	 * Default 0, which tells setFilterStatusBarColor to choose the color from the skin.
	 */
	@ColorInt
	protected int getStatusBarColor() {
		return 0;
	}

	@Override
	protected void onNetworkStateChanged(NetWorkEvent netWorkEvent) {
		// Initialises the stored MAC address once the network becomes available and none is stored
		// yet; super is not called here.
		if(StringUtil.isEmpty(SettingService.getMacAddress())
				&& netWorkEvent.isAvailable()){
			SettingService.initMacAddress();
		}
	}

    /**
     * The context argument is not consulted; below Ice Cream Sandwich the answer is always false,
     * otherwise it comes from SupperApplication.hasNavBar.
     */
    public static boolean hasNavigationBar(Context act)
	{
		boolean b = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            b= SupperApplication.hasNavBar();
        }
		return b;
    }

    protected void hideStatusBar() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // ORs in FLAG_FULLSCREEN, leaving the other window flags unchanged.
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
    }

    protected void showStatusBar() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Clears only FLAG_FULLSCREEN with AND-NOT.
        params.flags &= (~ WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
    }

    /**
     * Acts only when flag_widget_from is true, changing the intent in place: PARENT_URL_H5 gets
     * the widget page text, which getParentPage returns ahead of anything else, and the source
     * class becomes the widget provider. It also sets the global widget flag, cleared in
     * onDestroy, and stores a view record.
     */
    public static void handIntentByWidget(Intent intent){
        if(intent != null && intent.getBooleanExtra("flag_widget_from",false)){
            intent.putExtra("PARENT_URL_H5",  StatHelper.getPageText(StatPageType.widget));
            intent.putExtra(SupperActivity.KEY_FROM_URL_CLASS, MyAppWidgetProviderNew.class.getName());
            AppPreferences.setWidgetFlagFromV1(true);
            SFHelper.addToDB(getMyWidgetSR(StatActionType.view, StatPageType.page_self.name()));
        }
    }
    
	/**
	 * Builds a record with page widget, the action's name as action and actionExtra as target.
	 */
	private static StatRecord getMyWidgetSR(StatActionType action, String actionExtra) {
		StatRecord record = StatRecord.getNewInstance();
		record.setPage(StatPageType.widget.name());
		record.setAction(action.name());
		record.setTarget(actionExtra);
		return record;
	}

	protected boolean isTempUser() {
		User mUser = AppPreferences.getUser();
        // A missing stored user counts as a temporary user.
        return (mUser == null || mUser.isTempUser());
    }

    /**
     * Sends one event whose id is eKey with a single-entry map {eKey: eValue}.
     */
    protected void umengClickTj(String eKey,String eValue) {
        HashMap<String, String> map = new HashMap<>();
        map.put(eKey, eValue);
        PlatformUtil.onEventWithMap(this, eKey, map);
    }

    /**
     * Identical in effect to umengClickTj: same event id and map.
     */
    protected void umengPvTj(String eKey,String eValue) {
        HashMap<String, String> map = new HashMap<>();
        map.put(eKey, eValue);
        PlatformUtil.onEventWithMap(this, eKey, map);
    }


    /**
     * The remark is spliced into the message; "立即绑定" leads to gotoBindTelActivity and "暂不绑定" does
     * nothing.
     */
    protected void showCommetsBindTelDialog(String remark)
	{
		showChoiceDialog(this, "提示", "应国家实名制政策要求，" + remark + "需要绑定手机号", null, new DialogCallBack()
		{
			@Override
			public void onOK(Bundle params)
			{
				gotoBindTelActivity();
			}

			@Override
			public void onCancel(Bundle params)
			{
			}
		}, "暂不绑定", "立即绑定");
	}


	private void gotoBindTelActivity()
	{
		// Runs BindStatusTask; onSuccess forwards to handleBindStatus, which calls the task's own
		// onSuccess first and opens the bind-phone screen only when a stored user exists and has
		// no phone number.
		new BindStatusTask(this, false)
		{
			@Override
			protected void onSuccess(Object o) throws Exception
			{
				handleBindStatus((String) o);
			}

			protected void handleBindStatus(String id) throws Exception
			{
				super.onSuccess(id);
				User user = AppPreferences.getUser();
				if (user != null && StringUtil.isEmpty(user.getTel()))
				{
					Intent intent = BindMobileActivity.newIntent(getContext());
					startActivity(intent);
				}
			}

		}.execute();
	}

    public static Intent putSfToIntent(SF sf, Intent curIntent) {

        // Returns the intent unchanged when either argument is null; otherwise the SF is stored
        // under KEY_FROM_URL_SF.
        if (sf == null || curIntent == null) {
            return curIntent;
        }

        curIntent.putExtra(KEY_FROM_URL_SF,sf);
        return curIntent;
    }

    /**
     * Returns null when the extra is missing; a value of another type under the key throws
     * ClassCastException at the cast.
     */
    public final SF getSfByIntent(){
        Intent intent=getIntent();
        final String key = KEY_FROM_URL_SF;
        Serializable sf = intent.getSerializableExtra(key);
        if(sf == null){
            return null;
        }else{
            return (SF) sf;
        }
    }

    /**
     * Override point for subclasses to report a different source point; by default it is the one
     * in the launching intent.
     */
    protected SF getCurrentSF(){
        return getSfByIntent();
    }


    public static Intent putLandToIntent(MsgLandModel landModel,Intent curIntent) {
        // Does nothing for a null model, null data or null intent; otherwise each entry becomes a
        // string extra, overwriting any extra with the same key.
        if (landModel == null || landModel.getTempIntentData() == null || curIntent == null) {
            return curIntent;
        }
        Map<String, String> data = landModel.getTempIntentData();
        Set<String> keys = data.keySet();
        for (String key : keys) {
            curIntent.putExtra(key, data.get(key));
        }
        return curIntent;
    }


    public static void putFromAddressToIntent(Intent intent, String address) {
        // An empty address is skipped, so it never overwrites a source already on the intent.
        if (intent == null || StringUtil.isEmpty(address)) {
            return;
        }
        intent.putExtra(KEY_FROM_URL_CLASS, address);
    }
	public static void putPageParamsToIntent(Intent intent, String params) {
		// Empty params are skipped, so the default null from getCurPageParams adds nothing.
		if (intent == null || StringUtil.isEmpty(params)) {
			return;
		}
		intent.putExtra(KEY_FROM_URL_PARAMS, params);
	}


    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Only explicit intents whose target class name starts with the package name get tagged:
        // the source class from getCurAddress, the params from getCurPageParams, and the current
        // SF unless the caller already put one. Intents without a component pass through
        // untouched.
        if (intent != null && intent.getComponent() != null) {
            String className = intent.getComponent().getClassName();
            if(StringUtil.isNotEmpty(className)&& className.startsWith(getPackageName())){
                putFromAddressToIntent(intent, getCurAddress());
				putPageParamsToIntent(intent, getCurPageParams());
				if(!intent.hasExtra(KEY_FROM_URL_SF)) {
                    SF sf = getSfByIntent();
                    if (sf != null) {
                        putSfToIntent(sf, intent);
                    }
                }
			}
        }
            super.startActivityForResult(intent, requestCode);
    }

	// 用来获取"P页"
	public final String getFromAddress() {
		return getFromAddress(getIntent());
	}

    // 从Intent获取"P页"
    public static String getFromAddress(Intent intent){
        // A null intent gives "", while a missing extra gives null, so callers must handle both.
        if(intent == null)
            return "";
        return intent.getStringExtra(KEY_FROM_URL_CLASS);
    }

	protected String getCurAddress() {
		// The fully qualified class name stamped as the source on outgoing intents; override to
		// report a different source.
		return getClass().getName();
	}


	public String getCurPageParams() {
		// Default null, so putPageParamsToIntent adds no params extra.
		return null;
	}

	@Override
	public Object getSystemService(@NonNull String name) {
		// Installs LayoutInflaterFactory the first time the inflater is fetched; the getFactory
		// check matters because LayoutInflater.setFactory throws if a factory is already set. Any
		// exception falls back to the plain super lookup.
		try {
			if (name.equals(Context.LAYOUT_INFLATER_SERVICE)) {
				LayoutInflater inflater = (LayoutInflater) super.getSystemService(name);
				if (inflater != null && inflater.getFactory() == null) {
					inflater.setFactory(new LayoutInflaterFactory());
				}
				return inflater;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.getSystemService(name);
	}

	public String getParentPage()
	{
		// Reads this screen's launching intent.
		return getParentPage(getIntent());
	}


	public static String getParentPage(Intent intent)
	{
		// A non-empty PARENT_URL_H5 extra is returned as is. Otherwise the page name mapped from
		// the source class is used, with SPILT_STR_FLAG and the params appended when params exist.
		// Example: source page P with params "id=5" gives P + "---===---===---===---" + "id=5".
		String tmp="";
		if (intent!=null)
		{
			tmp=intent.getStringExtra("PARENT_URL_H5");
			if (StringUtil.isNotEmpty(tmp))
			{
				return tmp;
			}
		}
		tmp = StatHelper.getPage(getFromAddress(intent));
		String params=getParentPageParams(intent);
		if (!StringUtil.isEmpty(params)){
			tmp+=SPILT_STR_FLAG+params;
		}
		return tmp;
	}

	public static String getParentPageParams(Intent intent)
	{
		// Returns null for a null intent or when no params extra was stored.
		if (intent==null){
			return null;
		}
		String params=intent.getStringExtra(KEY_FROM_URL_PARAMS);
		return params;
	}
}
