/*
 * Static helpers for platform version checks, status-bar layout and colour, fixed text colours,
 * analytics events, and launching payment and invitation screens. The status-bar colour comes from
 * the current skin name in ThemeManager, with the night skin mapped to the day skin first. Every
 * event method sends through MobclickAgent inside a try block that catches and drops any
 * Exception. Each payment decision reads SettingService.getAppType, and some also read the channel
 * and the config stored in AppPreferences. The target activities are loaded by class name, so a
 * class missing from a build makes the launcher return false instead of throwing. Many later
 * methods are aliases that delegate to isAtLeastLollipop or onEventWithParam.
 */
package com.pelverix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.core.sdk.utils.StringUtil;
import com.pelverix.activity.MainActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.Book;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.service.SettingService;
import com.umeng.analytics.MobclickAgent;


import java.util.HashMap;
import java.util.Map;
import app.resource.ThemeManager;

public class PlatformUtil {

    public static boolean isAtLeastJellyBean() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void setTransparentStatusBar(Window window) {
        // 透明状态栏
        if (PlatformUtil.isAtLeastLollipop()) {
            // The translucent flags are cleared because they would override a drawn bar colour.
            // The two layout flags let content extend under the status bar.
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
            // Below Lollipop the window is left untouched.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Like the two getters after it, this returns a fixed colour int that does not follow the
     * current skin.
     */
    public static int getDarkTextColor(){
        return -5066062;
    }

    public static int getMidTextColor(){
        return -6645094;
    }

    public static int getLightTextColor(){
        return -6060454;
    }

    public static int getMaskColor(){
        return 0x4d000000;
    }

    public static int getStatusBarColor() {
        return resolveStatusBarColor(false);
    }

    /**
     * The night skin is resolved to the day skin, so night mode gets the day skin's result. For
     * example, current "night" with day skin "wb" returns the same value as getMaskColor. For
     * other skins, pink selects TRANSPARENT; otherwise the action bar background from SkinColors
     * is used.
     */
    public static int resolveStatusBarColor(boolean pink) {
        String theme = ThemeManager.getInstance().getCurrentSkinName();
        if ("night".equals(theme)) {
            theme = ThemeManager.getInstance().getDaySkinName();
        }
        boolean dark = "orange".equals(theme) || "wb".equals(theme) || "grain".equals(theme);
        if (dark) {
            return 0x4d000000;
        }
        if (pink) {
            return Color.TRANSPARENT;
        }
        return SkinColors.getActionBarBg();
    }

    public static int getStatusBarHeight(Activity activity) {
        // The platform dimension is looked up by name. An id of 0 means the resource was not
        // found, and the height is then reported as 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id != 0) {
            return activity.getResources().getDimensionPixelOffset(id);
        }
        return 0;
    }

    /**
     * 单个事件信息记录，带值
     *
     * @param context
     * @param eventId 事件号
     * @param value   数字值
     */
    public static void onEventWithValue(Context context, String eventId, Map<String, String> valueMap, int value) {
        try {
            // Unlike the other event methods, this one passes the caller's context as given rather
            // than its application context.
            MobclickAgent.onEventValue(context, eventId, valueMap, value);
        } catch (Exception e) {
        }
    }

    /**
     * 单个事件信息记录
     *
     * @param context
     * @param eventId 事件号
     */
    public static void onEvent(Context context, String eventId) {
        try {
            MobclickAgent.onEvent(context.getApplicationContext(), eventId);
        } catch (Exception e) {

        }
    }

    /**
     * 带参数的事件信息记录
     *
     * @param context
     * @param eventId 事件号
     */
    public static void onEventWithMap(Context context, String eventId, HashMap<String, String> map) {
        try {
            MobclickAgent.onEvent(context.getApplicationContext(), eventId, map);
        } catch (Exception e) {

        }
    }




    public static void onEventWithParam(String eventId, String param)  {
        try {
            HashMap<String,String> map = new HashMap<>();
            // The map's only key is the event id itself. For example, eventId "share" with param
            // "wx" sends {"share": "wx"}. The application singleton supplies the context, so
            // callers need none.
            map.put(eventId, param);
            MobclickAgent.onEvent(SupperApplication.getInstance(),eventId,map);
        } catch (Exception e) {

        }
    }

    public static void onEvent(String eventId) {
        try {
            MobclickAgent.onEvent(SupperApplication.getInstance(), eventId);
        } catch (Exception e) {

        }
    }

    public static void setStatusBarColor(Window window, int color) {
        // Below Lollipop this is a no-op. Failures are printed and not rethrown.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// Android 5.0以上
            try {
                window.setStatusBarColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 功能描述：获取拓展名<br>
     *
     * @param book
     * @return
     */
    public static String getBookTypeSuffix(Book book) {
        // A null book gets an empty suffix. Cartoon is tested before mp3, so a book for which both
        // are true gets the cartoon suffix.
        if (book == null) {
            return "";
        }
        if (book.isCartoonBook()) {
            return "_漫画";
        } else if (book.isMp3Book()) {
            return "_音频";
        }
        return "";
    }

    /**
     * 华为充值功能是否启用
     * @return
     */
    public static boolean isHuaweiPayEnabled(){
        // Returns true only when all of these hold: app type 9 or 10, a non-empty channel
        // containing the substring tested below, and a stored config whose useHuawei is 1. A
        // missing config gives false.
        int appType = SettingService.getAppType();
        if(appType==9||appType==10) {
            boolean result=false;
            String channel= SupperApplication.getChannel();
            if(StringUtil.isNotEmpty(channel)){
                if(channel.contains("huawei")){
                    result=true;
                }
            }
            if(result){
                UmengAllConfig umengAllConfig = AppPreferences.getUmengConfig();
                if(null!=umengAllConfig){
                    return umengAllConfig.getUseHuawei()==1;
                }
            }
        }
        return false;
    }

    public static boolean isMainFlowTabEnabled() {
        int appType = SettingService.getAppType();
        // Only app type 9 can enable the tab, and only when the stored config is present and its
        // flag is 1.
        if (appType == 9) {
            UmengAllConfig umengAllConfig = AppPreferences.getUmengConfig();
            if (umengAllConfig != null) {
                return umengAllConfig.getAddMainFlowTab() == 1;
            }
        }
        return false;
    }

    public static boolean startPayActivity(Activity activity){
        // A request code of -1 is negative, so startActivityForResult behaves like startActivity
        // and no result is delivered.
        return startPayActivity(activity, -1);
    }

    public static boolean startPayActivity(Activity activity,int requestCode){
        return startPayActivity(activity,requestCode,null);
    }

    /**
     * The branch from isHuaweiPayEnabled takes precedence. Only that branch uses requestCode and
     * fromUrl; the other path ignores both and starts without a result. The method returns true
     * only when an activity was started, and any exception from class loading or launching yields
     * false.
     */
    public static boolean startPayActivity(Activity activity,int requestCode,String fromUrl){
        boolean isExist=false;
        try{
            if (isHuaweiPayEnabled()) {
                Class huaweiPayActivityClass = Class.forName("com.hw.activity.HwPayActivity");
                Intent intent=new Intent(activity,huaweiPayActivityClass);
                if(StringUtil.isNotEmpty(fromUrl)){
                    intent.putExtra("from_url",fromUrl);
                }
                activity.startActivityForResult(intent,requestCode);
                isExist=true;
            }else{
                if(isGooglePayChannel()){
                    isExist=startGooglePay(activity);
                }
            }
        }catch (Exception e){
            isExist=false;
        }
        return isExist;
    }

    public static boolean isPaymentChannelA(){
        int appType = SettingService.getAppType();
        // App type 17 is also listed in isGooglePayChannel, so both predicates are true for it.
        if (appType == 1 || appType == 2 || appType == 4 || appType == 17) {
            return true;
        }
        return false;
    }

    public static boolean isGooglePayChannel(){
        int appType = SettingService.getAppType();
        if (appType == 13 || appType == 17 || appType==18) {
            return true;
        }
        return false;
    }

    public static boolean startGooglePay(Activity activity){
        boolean isExist=false;
        try {
            // The channel is rechecked here, so a direct call from another app type returns false
            // without starting anything.
            if(isGooglePayChannel()){
                Class gooleActivityClass = Class.forName("com.gg.play.GGPayActivity");
                activity.startActivity(new Intent(activity, gooleActivityClass));
                isExist=true;
            }

        }catch (Exception e){
            // The failure is logged and false is returned.
            Log.e("rechargeGoToGoogle","exception--"+e.getMessage());
        }
        return isExist;
    }

    public static boolean startInvitationExplain(Activity activity){
        return startInvitationExplain(activity,null);
    }

    public static boolean startInvitationExplain(Activity activity,Bundle extras){
        return startInvitationExplain(activity,-1,extras);
    }


    public static boolean startInvitationExplain(Activity activity,int requestCode,Bundle extras){
        boolean isExist=false;
        try{
            // Nothing starts unless MainActivity.isFreeTabEnabled is true. The extras bundle is
            // nested under the "extra" key rather than merged into the intent's own extras.
            if(MainActivity.isFreeTabEnabled()){
                Class freeClass=Class.forName("com.pelverix.xsmfyd.activity.InvitationFriendExplainActivity");

                Intent intent=new Intent(activity,freeClass);
                if(extras!=null){
                    intent.putExtra("extra",extras);
                }

                activity.startActivityForResult(intent,requestCode);
                isExist=true;
            }
        }catch (Exception e){
            isExist=false;
        }
        return isExist;
    }

    /**
     * Returns the same result as isAtLeastLollipop, as do isLollipopOrAbove, isImmersiveStatusBar,
     * supportsTransparentStatusBar and supportsStatusBarColor below.
     */
    public static boolean isAboveLollipop() {
        return isAtLeastLollipop();
    }

    public static boolean isLollipopOrAbove() {
        return isAtLeastLollipop();
    }

    /**
     * Screens lay out under a coloured status bar (setTransparentStatusBar) from Lollipop on.
     */
    public static boolean isImmersiveStatusBar() {
        return isAtLeastLollipop();
    }

    public static boolean supportsTransparentStatusBar() {
        return isAtLeastLollipop();
    }

    public static boolean supportsStatusBarColor() {
        return isAtLeastLollipop();
    }

    /**
     * Lays the window out under the status bar and gives the bar the colour (0 = transparent).
     */
    public static void applyStatusBarMode(Window window, int color) {
        // Layout flags are applied before the colour, because the colour needs
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. Below Lollipop both calls do nothing.
        setTransparentStatusBar(window);
        setStatusBarColor(window, color);
    }

    /**
     * Overload of the no-argument getStatusBarColor, which passes false.
     */
    public static int getStatusBarColor(boolean pink) {
        return resolveStatusBarColor(pink);
    }

    /**
     * The background of the side menu (the user centre).
     */
    public static int getMenuBgColor() {
        return SkinColors.getUserCenterBg();
    }

    /**
     * The "推荐" tab exists only in builds that carry its fragment.
     */
    public static boolean hasRecommendTab() {
        try {
            // Class.forName also initialises the class. Only ClassNotFoundException maps to false;
            // other throwables from loading propagate.
            Class.forName("com.xsmfdq.fragment.BookRecommendFragment");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * A Huawei channel build with Huawei pay on (isHuaweiPayEnabled).
     */
    public static boolean isHwChannel() {
        return isHuaweiPayEnabled();
    }

    /**
     * reportEvent and logEvent behave identically; both forward to onEventWithParam.
     */
    public static void reportEvent(String eventId, String param) {
        onEventWithParam(eventId, param);
    }

    public static void logEvent(String eventId, String param) {
        onEventWithParam(eventId, param);
    }

    /**
     * This one-argument form sends no map, so it behaves exactly like onEvent(String).
     */
    public static void onEventWithParam(String eventId) {
        onEvent(eventId);
    }
}
