/*
 * Stores app-wide settings, flags, counters and JSON-serialized models in one private
 * SharedPreferences file, and exposes them as static get/set pairs. initPreferences must run
 * before any other method, because every accessor uses the static prefs field and would otherwise
 * throw NullPointerException. Models such as User, VipInfo, ServerConfigModel and UmengAllConfig
 * are stored as Gson JSON strings. Readers treat a missing, blank or unparseable string as absent
 * and return null, an empty collection or a default instance, depending on the method. User and
 * UmengAllConfig also live in static in-memory caches that their setters refresh, and LOCK orders
 * the user and server-config reads and writes.
 */
package com.pelverix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.StringUtil;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.SupperApplication;
import com.pelverix.enums.UserHobbyType;
import com.pelverix.http.resp.RespIrcGeneralInfo;
import com.pelverix.model.ConfigInfo;
import com.pelverix.model.JXImageItem;
import com.pelverix.model.PatchModel;
import com.pelverix.model.ServerConfigModel;
import com.pelverix.model.ShareInfo;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.recharge.RecDiscount;
import com.pelverix.pay.PAY_TYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 全局配置存储类
 * Preferences的操作超加强版
 */
public class AppPreferences
{
    private static final String TAG = AppPreferences.class.getSimpleName();

    /**
     * Opened once by initPreferences and null until then, so any call made before it throws
     * NullPointerException.
     */
    private static SharedPreferences prefs = null;

    /**
     * Monitor shared by getUser/setUser and getServerConfigModel/setServerConfigModel, so a JSON
     * read cannot interleave with the matching write or cache update.
     */
    private static final Object LOCK = new Object();

    /**
     * In-memory copy of the stored user. It is volatile so the unlocked fast path in getUser sees
     * an instance published by another thread. It holds the very object passed to setUser or
     * parsed in getUser, not a copy.
     */
    private static volatile User cachedUser = null;

    /**
     * Filled only by setUmengConfig. getUmengConfig returns it when set and otherwise parses
     * storage on every call.
     */
    private static volatile UmengAllConfig cachedUmengConfig = null;

    /**
     * Loaded lazily by getLastReadBookId and overwritten by setLastReadBookId; null means the next
     * read goes to prefs.
     */
    private static String cachedLastReadBookId = null;

    private static final String DEVICE_ID_KEY = "KEY_DEVICE_ID_ANDROID_V1";

    private static final String DEVICE_MAC_ADDRESS_KEY = "KEY_DEVICE_MAC_ADDRESS";

    private static final String LAST_PHONE_NUMBER_BY_INPUT_KEY = "KEY_LAST_PHONE_NUMBER_BY_INPUT";

    private static final String LAST_PHONE_NUMBER_BY_RECHARGE_KEY = "KEY_LAST_PHONE_NUMBER_BY_RECHARGE";

    private static final String UTD_ID_KEY = "KEY_UTD_ID_V2";

    private static final String CONFIG_INFO_OPDS_KEY = "KEY_CONFIG_INFO_OPDS";

    private static final String ALL_UMENG_CONFIG_KEY = "KEY_ALL_UMENG_CONFIG";

    private static final String LAST_READ_BOOK_ID_KEY = "KEY_LAST_READ_BOOK_ID";

    /**
     * Joined with a book id in updateRedPoint/getRedPoint, so each book gets its own stored day
     * string.
     */
    private static final String RED_POINT_PREFIX = "KEY_RED_POINT_";

    private static final String NEW_USER_DOU_DONG_KEY = "NEW_USER_IS_DOU_DONG_BOOL";

    private static final String AUTO_TIAO_ZHUAN_FU_LI_KEY = "AUTO_TIAO_ZHUAN_FU_LI";

    private static final String INSTALL_TIME_LAST_KEY = "KEY_INSTALL_TIME_LAST_V2";

    private static final String LAST_SELECT_PAY_TYPE_KEY = "KEY_LAST_SELECT_PAY_TYPE_V1";

    private static final String LAST_INSTALL_VERSION_CODE_KEY = "KEY_LAST_INSTALL_VERSION_CODE";

    private static final String SERVER_CONFIG_MODEL_KEY = "KEY_SERVER_CONFIG_MODEL_INFO";

    private static final String RED_POINT_KEY = "RED_POINT";

    private static final String IS_MIUI_SYSTEM_KEY = "is_miui_system";
    private static final String IS_TIPS_FOR_EYE_KEY = "is_tips_for_eye";
    private static final String LAST_CLEAR_CACHE_DATE_KEY = "KEY_LAST_CLEAR_CACHE_DATE";
    private static final String LAST_SORT_TYPE_KEY = "KEY_LAST_SORT_TYPE_BY_USER";

    private static final String SIGN_LAST_SIGN_DATE_KEY = "KEY_SIGN_LAST_SIGN_DATE_v2";

    private static final String CAMERA_PERMISSION_TIP_KEY = "KEY_CAMERA_Permission_HAS_TIP_2";

    private static final String DEFAULT_BOOK_GROUP_ID_KEY = "KEY_DEFAULT_BOOK_GROUP_ID";

    /**
     * Public so other classes can use the same key strings that the probability getters and
     * setters below read and write.
     */
    public static final String AD_SHOW_PROBABILITY_KEY = "sxyj_gdt_ad_show_probability";

    public static final String DETAILS_AD_SHOW_PROBABILITY_KEY = "sxyj_gdt_details_ad_show_probability";

    public static final String LIST_AD_SHOW_PROBABILITY_KEY = "sxyj_gdt_list_ad_show_probability";

    /**
     * Joined with the int passed to markBfrGuideTipsShown/isBfrGuideTipsShown, so each int value
     * gets its own boolean entry.
     */
    private static final String BFR_GUIDE_TIPS_STATUS_PREFIX = "KEY_BFR_GUIDE_TIPS_STATUS_";

    private static final String WELFARE_GUIDE_STATUS_KEY = "KEY_WELFARE_GUIDE_STATUS";
    private static final String WELFARE_GOLD_BEAN_RECEIVE_STATUS_KEY = "KEY_WELFARE_GOLD_BEAN_RECEIVE_STATUS";
    private static final String WELFARE_GOLD_BEAN_WINDOW_STATUS_KEY = "KEY_WELFARE_GOLD_BEAN_WINDOW_STATUS";
    private static final String NEW_USER_RECHARGE_DISCOUNT_LAST_DATE_KEY = "KEY_NEW_USER_RECHARGE_DISCOUNT_LAST_DATE_20180507";

    /**
     * Despite the name, the stored value is a JSON list of user ids, written by markUserRecharged
     * and parsed by getRechargedUserIds.
     */
    private static final String USER_HAS_RECHARGE_MAP_KEY = "KEY_USER_HAS_RECHARGE_MAP_1109";

    private static final String PATCH_MODEL_INFO_KEY = "KEY_PATCH_MODEL_INFO";
    private static final String GUIDE_ALREADY_SHOW_KEY = "KEY_GUIDE_ALREADELY_SHOW";

    private static final String SHOW_DUI_HUAN_DIALOG_KEY = "KEY_SHOW_DUI_HUAN_DIALOG";

    private static final String LAST_SPEAKER_CHOICE_KEY = "KEY_LAST_SPEAKER_CHOICE_v3";

    private static final String SHAKE_USER_ICON_KEY = "KEY_SHAKE_USER_ICON";

    private static final String HAS_MESSAGE_FOR_USER_CENTER_KEY = "KEY_HAS_MESSAGE_FOR_USER_CENTER";

    private static final String RSA_KEY = "RSA_KEY_V1";

    private static final String LAST_EXEC_UPDATE_TOKEN_VALUE_KEY = "KEY_LAST_EXEC_UPDATE_TOKEN_VALUE";

    private static final String APP_UPDATE_CLICKED_CLOSE_KEY = "KEY_APP_UPDATE_CLICKED_CLOSE";

    private static final String APP_LAST_VERSION_KEY = "KEY_APP_LAST_VERSION";

    private static final String USER_CENTER_GUIDE_STATUS_KEY = "KEY_USER_CENTER_GUIDE_STATUS";

    private static final String READER_PAGE_LIGHTENESS_KEY = "KEY_READER_PAGE_LIGHTENESS";

    private static final String WIDGET_THEME_ID_KEY = "KEY_WIDGET_THEME_ID";

    private static final String WIDGET_DATA_LAST_TIME_KEY = "KEY_WIDGET_DATA_LAST_TIME";

    private static final String WIDGET_FLAG_FROM_V1_KEY = "KEY_WIDGET_FLAG_FROM_V1";
    
    private static final String MAIN_ACTIVE_SHOW_GUIDE_KEY = "KEY_MAIN_ACTIVE_SHOW_GUIDE";

    private static final String CARTOON_READER_SCREEN_ORIENTATION_KEY = "KEY_CARTOON_READER_SCREEN_ORIENTATION";

    private static final String CARTOON_READER_BROWSE_MODE_KEY = "KEY_CARTOON_READER_BROWSE_MODE";

    private static final String CARTOON_HOT_GUIDE_SHOWED_KEY = "KEY_CARTOON_HOT_GUIDE_IS_SHOWED";

    private static final String CARTOON_READING_GUIDE_SHOWED_V2_KEY = "KEY_CARTOON_READING_GUIDE_IS_SHOWED_V2";

    private static final String CARTOON_READING_GUIDE_SHOWED_STRIP_KEY = "KEY_CARTOON_READING_GUIDE_IS_SHOWED_strip";

    private static final String USE_AND_SERVER_AGREEMENT_STATUS_KEY = "KEY_USE_AND_SERVER_AGREEMENT_STATUS";

    private static final String SHELF_BANNER_KEY = "KEY_SHELF_BANNER";

    /**
     * Fallback that getRsaKey returns when nothing is stored under RSA_KEY. setRsaKey changes only
     * the stored entry; this field stays as it is.
     */
    private static String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCplb1u2RDZat1I3XeryrEXPVto\n"
            + "L6iZgBz036uQ/QiwBHEvdkeE1CXTOUGQPq4MV7//D1rvPRPL+JX9pHW7m43gfFnP\n"
            + "nQ7Y80DnvtX1NUCgyJSRgSN72NgYONpj3Ywc5W/MN4mnydiQkyJTVl7tOyDKlzB8\n"
            + "9vDT9uNuS5tpeyvzNQIDAQAB";

    public static void initPreferences(Context ctx)
    {
        // Only the first call opens the file; later calls keep the existing instance even when
        // given another Context. MODE_PRIVATE limits the file to this app.
        if (prefs == null)
        {
            prefs = ctx.getSharedPreferences("com_ireader_city_you_qi", Context.MODE_PRIVATE);
        }
    }

    public static String getAddOn518Above()
    {
        // Stored as a string, which gives three states: "" when never set, and "true" or "false"
        // after setAddOn518Above.
        return prefs.getString("is_add_on_518_above", "");
    }

    public static void setAddOn518Above(boolean b)
    {
        // ""+b turns the boolean into "true" or "false". commit() writes synchronously and returns
        // only after the disk write.
        prefs.edit().putString("is_add_on_518_above",""+b).commit();
    }
    public static boolean isForceChangeSkinOn5421()
    {
        // One-way flag: the setter below can only store true, so once set this stays true until
        // the prefs file is cleared.
        return prefs.getBoolean("is_force_change_skin_on_5421",false);
    }

    public static void setForceChangeSkinOn5421()
    {
        prefs.edit().putBoolean("is_force_change_skin_on_5421",true).commit();
    }
    public static boolean isCodeRegistered()
    {
        return  prefs.getBoolean("is_code_registed_v1",false);
    }

    public static void setCodeRegistered()
    {
        // As with the other one-way markers here, no method in this class resets this flag to
        // false.
        prefs.edit().putBoolean("is_code_registed_v1",true).commit();
    }

    public static int getPrefsCount()
    {
        Map<String, ?> m=null;

        // A failure in getAll() is printed and treated as an empty file, so the method returns 0
        // instead of throwing.
        try {
            m=prefs.getAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(m==null||m.size()==0){
            return 0;
        }

        return m.size();
    }

    private static final String HOBBY_LAST_SEND_TAG_ID_KEY = "KEY_HOBBY_LAST_SEND_TAG_ID";

    public static int getHobbyLastSendTagId()
    {
        // Returns UserHobbyType.woman's value when unset. getHobbyId and getUMengHobbyId below
        // read the same entry.
        return prefs.getInt(HOBBY_LAST_SEND_TAG_ID_KEY, UserHobbyType.woman.getValue());
    }

    public static void setHobbyLastSendTagId(int tagId)
    {
        prefs.edit().putInt(HOBBY_LAST_SEND_TAG_ID_KEY, tagId).commit();
    }


    private static final String UID_PREFIX="_UID_";

    public static long getUidLong(String key)
    {
        // The key is "_UID_" + key, and 0 is returned when nothing was stored under it.
        return prefs.getLong(UID_PREFIX+key,0);
    }

    public static void setUidLong(String key,long uid)
    {
        prefs.edit().putLong(UID_PREFIX+key,uid).commit();
    }

    private static final String USER_ALIAS_FOR_UMENG_KEY = "KEY_USER_ALIAS_FOR_UMENG";

    public static String getUmengAlias(String userId)
    {
        // The key embeds the user id and setUmengAlias stores that same id as the value. After
        // marking, this returns userId itself; "" means not yet marked.
        return prefs.getString(USER_ALIAS_FOR_UMENG_KEY+userId, "");
    }

    public static void setUmengAlias(String userId)
    {
        prefs.edit().putString(USER_ALIAS_FOR_UMENG_KEY+userId, userId).commit();
    }

    public static String getHobbyName(int tag)
    {
        // Maps a hobby tag to a fixed name. Tags of 0 or below are treated as 1, so tag 0 gives
        // "hobby_boy". Tag 2 gives "hobby_girl", 22 gives "hobby_publishing", and 3 or any other
        // value gives "hobby_none".
        if (tag <= 0)
        { // 未设置时默认为Boy
            tag = 1;
        }
        if (tag == 1)
        {
            return "hobby_boy";
        }
        else if (tag == 2)
        {
            return "hobby_girl";
        }
        else if (tag == 3)
        {
            return "hobby_none";
        }
        else if (tag == 22)
        {
            return "hobby_publishing";
        }
        else
        {
            return "hobby_none";
        }
    }

    private static final String ADV_SHOWED_MAP_KEY = "KEY_ADV_SHOWED_MAP";

    public static Map<String, String> getAdvShowedMap()
    {
        // Returns a mutable map of the image hashes already shown. The map is rebuilt from JSON on
        // each call, so edits to it reach storage only when markAdvShowed writes it back.
        String json = prefs.getString(ADV_SHOWED_MAP_KEY, "");
        Map<String, String> map = null;
        if (StringUtil.isEmpty(json))
        {
            map = new HashMap<String, String>();
        }
        else
        {
            try
            {
                // The anonymous TypeToken subclass keeps the Map<String,String> generic type, so
                // Gson builds a map of the right type.
                map = GsonUtil.getGson().fromJson(json, new TypeToken<Map<String, String>>()
                {
                }.getType());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // finally guarantees a non-null empty map both when parsing throws and when Gson
                // returns null.
                if (map == null)
                {
                    map = new HashMap<String, String>();
                }
            }

        }
        return map;
    }

    public static boolean isAdvShowed(JXImageItem item)
    {
        boolean result = false;
        // item must be non-null. The key is MD5Util.toMd5 of the image string, the same key
        // markAdvShowed writes, so two items with the same image count as one ad.
        String key = MD5Util.toMd5(item.getImg());
        Map<String, String> map = getAdvShowedMap();
        result = map.containsKey(key);
        return result;
    }

    public static void markAdvShowed(JXImageItem item)
    {
        if (item != null)
        {
            Map<String, String> map = getAdvShowedMap();
            // Size cap: when 50 or more hashes are stored, the whole map is dropped before adding.
            // With 49 stored, a new image makes 50; the next new image clears everything and
            // leaves just 1.
            if (map.size() >= 50) map.clear();
            String key = MD5Util.toMd5(item.getImg());
            // Only the presence of the key matters to isAdvShowed; the value is always the empty
            // string.
            map.put(key, "");
            try
            {
                // A serialization failure is printed, and the previously stored map stays
                // unchanged.
                String json = GsonUtil.getGson().toJson(map);
                prefs.edit().putString(ADV_SHOWED_MAP_KEY, json).commit();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private static final String HOBBY_LIST_DOWNLOADED_KEY = "KEY_HOBBY_LIST_DOWNLOADED";

    public static boolean isHobbyListDownloaded()
    {
        return prefs.getBoolean(HOBBY_LIST_DOWNLOADED_KEY, false);
    }

    public static void setHobbyListDownloaded()
    {
        prefs.edit().putBoolean(HOBBY_LIST_DOWNLOADED_KEY, true).commit();
    }

    public static boolean isAppFlagged(PathUtil.AppType appType)
    {
        boolean result = false;
        // For market_other the flag is keyed by the runtime channel from
        // SupperApplication.getChannel(), so each channel keeps its own flag. Every other type
        // uses its enum constant name after "key_".
        if (appType == PathUtil.AppType.market_other)
        {
            String channel = SupperApplication.getChannel();
            result = prefs.getBoolean("key_" + channel, false);
        }
        else
        {

            result = prefs.getBoolean("key_" + appType.name(), false);
        }
        return result;
    }

    public static void setAppFlagged(PathUtil.AppType appType, boolean ok)
    {
        // Must choose the key exactly as isAppFlagged does, or a flag written here would not be
        // found there.
        if (appType == PathUtil.AppType.market_other)
        {
            String channel = SupperApplication.getChannel();
            prefs.edit().putBoolean("key_" + channel, ok).commit();
        }
        else
        {

            prefs.edit().putBoolean("key_" + appType.name(), ok).commit();
        }
    }

    public static boolean isAppDeleted(PathUtil.AppType appType)
    {
        boolean result = false;
        // Same key scheme as isAppFlagged but with the "key_deleted_" prefix, which gives a
        // separate boolean per app type or channel.
        if (appType == PathUtil.AppType.market_other)
        {
            String channel = SupperApplication.getChannel();
            result = prefs.getBoolean("key_deleted_" + channel, false);
        }
        else
        {

            result = prefs.getBoolean("key_deleted_" + appType.name(), false);
        }
        return result;
    }

    public static void setAppDeleted(PathUtil.AppType appType, boolean ok)
    {
        // Mirrors the key choice in isAppDeleted.
        if (appType == PathUtil.AppType.market_other)
        {
            String channel = SupperApplication.getChannel();
            prefs.edit().putBoolean("key_deleted_" + channel, ok).commit();
        }
        else
        {

            prefs.edit().putBoolean("key_deleted_" + appType.name(), ok).commit();
        }
    }

    private static final String BG_LOCAL_PATH_KEY = "bg_local_path";

    public static String getBgLocalPath()
    {
        // Returns null when no background path was ever stored.
        return prefs.getString(BG_LOCAL_PATH_KEY, null);
    }

    public static void setBgLocalPath(String localBgFullPath)
    {
        prefs.edit().putString(BG_LOCAL_PATH_KEY, localBgFullPath).commit();
    }

    private static final String BG_TEXT_COLOR_KEY = "bg_text_color";

    public static int getBgTextColor()
    {
        // #737554
        return prefs.getInt(BG_TEXT_COLOR_KEY, Color.parseColor("#737554"));
    }

    public static void setBgTextColor(int color)
    {
        prefs.edit().putInt(BG_TEXT_COLOR_KEY, color).commit();
    }

    private static final String HOBBY_SELECTED_KEY = "hobby_selected";

    public static boolean isHobbySelected()
    {
        return prefs.getBoolean(HOBBY_SELECTED_KEY, false);
    }

    public static void setHobbySelected(boolean selected,String action)
    {
        // Logs the caller's action tag at error level on every call, which shows which caller
        // changed the hobby flag.
        LogUtil.e(TAG,"setHobbySelected("+action+")");
        prefs.edit().putBoolean(HOBBY_SELECTED_KEY, selected).commit();
    }

    public static long getSignTime(String day)
    {
        // The key is day + "sign". Callers choose the day string, and 0 is returned for a day with
        // no stored time.
        return prefs.getLong(day + "sign", 0);
    }

    public static void setSignTime(String day, long target)
    {
        prefs.edit().putLong(day + "sign", target).commit();
    }

    public static boolean isFirstUseAllIntentSearch()
    {
        // Defaults to true, so a fresh install counts as first use until the setter stores false.
        return prefs.getBoolean("isFirstUseAllIntentSearch", true);
    }

    public static void setFirstUseAllIntentSearch(boolean first)
    {
        prefs.edit().putBoolean("isFirstUseAllIntentSearch", first).commit();
    }

    public static boolean isFirstUseAllIntentSearchMsg()
    {
        return prefs.getBoolean("isFirstUseAllIntentSearchMsg", true);
    }

    public static void setFirstUseAllIntentSearchMsg(boolean first)
    {
        prefs.edit().putBoolean("isFirstUseAllIntentSearchMsg", first).commit();
    }

    public static long getLastPullBuiltInTime()
    {
        // Wall-clock milliseconds of the last update; 0 means never updated.
        return prefs.getLong("KEY_LastPullBuiltInTime", 0L);
    }

    public static void updateLastPullBuiltInTime()
    {
        // Stores System.currentTimeMillis(), so callers can compare it with the current time to
        // decide whether to pull again.
        prefs.edit().putLong("KEY_LastPullBuiltInTime", System.currentTimeMillis()).commit();
    }

    public static boolean isFreeBooksLoaded()
    {
        return prefs.getBoolean("KEY_FREE_BOOKS_LOADED", false);
    }

    public static void setFreeBooksLoaded(boolean loaded)
    {
        prefs.edit().putBoolean("KEY_FREE_BOOKS_LOADED", loaded).commit();
    }

    public static boolean isDiscountDialogShown()
    {
        return prefs.getBoolean("KEY_DISCOUNT_DIALOG_SHOWN", false);
    }

    public static void setDiscountDialogShown(boolean shown)
    {
        prefs.edit().putBoolean("KEY_DISCOUNT_DIALOG_SHOWN", shown).commit();
    }

    public static long getUserUploadNotesLastTime()
    {
        // Same timestamp pattern: 0 before the first call to updateUserUploadNotesLastTime.
        return prefs.getLong("userUploadNotesLastTime", 0L);
    }

    public static void updateUserUploadNotesLastTime()
    {
        prefs.edit().putLong("userUploadNotesLastTime", System.currentTimeMillis()).commit();
    }

    public static long getUserSyncTime()
    {
        return prefs.getLong("key-user-sync-time", 0L);
    }

    public static void updateUserSyncTime()
    {
        prefs.edit().putLong("key-user-sync-time", System.currentTimeMillis()).commit();
    }

    private static final String SHARE_COUNT_RECORD_KEY = "KEY_SHARE_COUNT_RECORD";

    public static ShareInfo getShareCountRecord()
    {
        // Returns null when nothing is stored or the JSON does not parse; updateShareCount then
        // starts a fresh record.
        String shareInfoJson = prefs.getString(SHARE_COUNT_RECORD_KEY, null);
        ShareInfo si = null;
        if (StringUtil.isEmpty(shareInfoJson) == false)
        {
            try
            {
                si = GsonUtil.getGson().fromJson(shareInfoJson, ShareInfo.class);
            }
            catch (Exception e)
            {
                si = null;
                e.printStackTrace();
            }
        }
        return si;
    }

    public static void updateShareCount(String source)
    {
        ShareInfo si = getShareCountRecord();
        // Today as yyyyMMdd. A stored record from another day is replaced by a zero count, so the
        // counter resets daily.
        String d = DateUtil.formatDate(System.currentTimeMillis(), "yyyyMMdd");
        if (si == null)
        {
            si = new ShareInfo(d, 0);
        }
        else if (d.equals(si.getShareDate()) == false)
        {
            si = new ShareInfo(d, 0);
        }
        // getUmengConfig never returns null, so the daily cap is always available here.
        int maxCount = getUmengConfig().getMaxShareCount();

        // 这里如果数据污染，强行修复
        int tmpCount = si.getShareCount() + 1;
        // Clamp after incrementing. A stored count that is negative, or at Integer.MAX_VALUE whose
        // +1 overflows, restarts at 1. A count above the cap is held at the cap. With cap 5,
        // stored 3 becomes 4 and stored 5 stays 5; with cap 0 the stored count becomes 0.
        if (tmpCount <= 0)
        {
            tmpCount = 1;
        }
        else if (tmpCount > maxCount)
        {
            tmpCount = maxCount;
        }

        si.setShareCount(tmpCount);
        String shareInfoJson = GsonUtil.getGson().toJson(si);
        // commit() writes synchronously before the method returns.
        prefs.edit().putString(SHARE_COUNT_RECORD_KEY, shareInfoJson).commit();
    }

    private static final String SHARE_INCOME_COUNT_RECORD_KEY = "KEY_SHARE_INCOME_COUNT_RECORD";

    public static ShareInfo getShareIncomeRecord(String shareDayRef)
    {
        // The key is shareDayRef + "_" + the fixed key, so each reference string has its own
        // record. updateShareIncome builds the key from its source argument the same way.
        String shareInfoJson = prefs.getString(shareDayRef + "_" + SHARE_INCOME_COUNT_RECORD_KEY, null);
        ShareInfo si = null;
        if (StringUtil.isEmpty(shareInfoJson) == false)
        {
            try
            {
                si = GsonUtil.getGson().fromJson(shareInfoJson, ShareInfo.class);
            }
            catch (Exception e)
            {
                si = null;
                e.printStackTrace();
            }
        }
        return si;
    }

    public static void updateShareIncome(String source)
    {
        ShareInfo si = getShareIncomeRecord(source);
        // Same daily reset as updateShareCount: a record from another day restarts at 0 before the
        // increment.
        String d = DateUtil.formatDate(System.currentTimeMillis(), "yyyyMMdd");
        if (si == null)
        {
            si = new ShareInfo(d, 0);
        }
        else if (d.equals(si.getShareDate()) == false)
        {
            si = new ShareInfo(d, 0);
        }
        int maxCount = getUmengConfig().getMaxShareCount();

        // 这里如果数据污染，强行修复
        int tmpCount = si.getShareCount() + 1;
        // Same clamp as updateShareCount: an out-of-range result restarts at 1 or stops at the cap
        // from getUmengConfig.
        if (tmpCount <= 0)
        {
            tmpCount = 1;
        }
        else if (tmpCount > maxCount)
        {
            tmpCount = maxCount;
        }

        si.setShareCount(tmpCount);
        String shareInfoJson = GsonUtil.getGson().toJson(si);
        prefs.edit().putString(source + "_" + SHARE_INCOME_COUNT_RECORD_KEY, shareInfoJson).commit();
    }

    public static boolean isBound(String dayRef)
    {
        // The key is dayRef + "bind"; returns false when never stored.
        return prefs.getBoolean(dayRef + "bind", false);
    }

    public static void setBound(String dayRef, boolean bound)
    {
        prefs.edit().putBoolean(dayRef + "bind", bound).commit();
    }

    public static boolean isRecharged(String dayRef)
    {
        return prefs.getBoolean(dayRef + "recharge", false);
    }

    public static void setRecharged(String dayRef, boolean bound)
    {
        // Unlike most setters here, this uses apply(). apply() updates memory at once and writes
        // to disk in the background, so a crash right after may lose the value.
        prefs.edit().putBoolean(dayRef + "recharge", bound).apply();
    }

    private static final String USER_INFO_KEY = "KEY_USER_INFO";

    public static User getUser()
    {
        User u = null;

        // Fast path without the lock. Once a user is cached, storage is not read again until
        // setUser replaces or clears the cache.
        if (cachedUser != null) return cachedUser;

        synchronized (LOCK)
        {

            // Storage is read inside LOCK with no second cache check. A thread that waited on the
            // lock therefore parses again and replaces the cached instance.
            String userJson = prefs.getString(USER_INFO_KEY, null);
            // Missing or blank JSON means no user, which is what setUser(null) writes as "". null
            // is returned and the cache stays empty.
            if (userJson == null || userJson.trim().length() == 0)
            {
                return null;
            }

            try
            {
                u = GsonUtil.getGson().fromJson(userJson, User.class);
            }
            catch (Exception e)
            {
                // A parse failure also gives null without caching, so the next call tries the
                // stored JSON again.
                u = null;
            }

            if (u != null)
            {
                // The object is cached before setIsSuccess runs and is the same instance, so the
                // cached user also carries isSuccess "false".
                cachedUser = u;
                u.setIsSuccess("false");
            }
        }
        return u;
    }

    public static void setUser(User u)
    {
        synchronized (LOCK)
        {
            // "" is written for a null user, so getUser's blank check reports no user.
            String userJson = "";
            if (u != null)
            {
                userJson = GsonUtil.getGson().toJson(u);
                // The caller's object becomes the cache itself, so later changes the caller makes
                // to it are seen by getUser without another setUser call.
                cachedUser = u;
            }
            else
            {
                // Clearing the user also clears the stored VIP info, still while holding LOCK.
                setVipInfo(null);
                cachedUser = null;
            }
            prefs.edit().putString(USER_INFO_KEY, userJson).commit();
        }
    }

    private static final String APP_ROOT_DIR_KEY = "KEY_APP_ROOT_DIR_2";

    public static void setAppRootDir(String appRootDir)
    {
        // Null or blank paths are ignored, so this setter cannot erase a root dir that is already
        // stored.
        if (appRootDir != null && appRootDir.trim().length() != 0)
        {

            prefs.edit().putString(APP_ROOT_DIR_KEY, appRootDir).commit();
        }
    }

    public static String getAppRootDir()
    {
        // Returns null until a non-blank dir has been stored.
        return prefs.getString(APP_ROOT_DIR_KEY, null);
    }

    private static final String FIRST_CHANNEL_NAME_KEY = "KEY_FIRST_CHANNEL_NAME";

    public static String getFirstChannelName()
    {
        return prefs.getString(FIRST_CHANNEL_NAME_KEY, null);
    }

    public static void setFirstChannelName(String firstChannelName)
    {
        // Same rule as setAppRootDir: blank names are skipped.
        if (firstChannelName != null && firstChannelName.trim().length() != 0)
        {
            prefs.edit().putString(FIRST_CHANNEL_NAME_KEY, firstChannelName).commit();
        }
    }

    private static final String OPEN_UMENG_PUSH_STATUS_KEY = "KEY_OPEN_UMENG_PUSH_STATUS";

    public static boolean isOpenUmengPush()
    {
        // Defaults to true, so push counts as on until it is explicitly turned off.
        return prefs.getBoolean(OPEN_UMENG_PUSH_STATUS_KEY, true);
    }

    public static void setOpenUmengPush(boolean openPush)
    {
        prefs.edit().putBoolean(OPEN_UMENG_PUSH_STATUS_KEY, openPush).commit();
    }

    private static final String TTS_SPEAKER_NAME_KEY = "KEY_TTS_SPEAKER_NAME";

    public static String getTtsSpeakerName()
    {
        // Returns "xiaoyan" when no speaker was stored; the setter ignores blank names.
        return prefs.getString(TTS_SPEAKER_NAME_KEY, "xiaoyan");
    }

    public static void setTtsSpeakerName(String speaker)
    {
        if (speaker != null && speaker.trim().length() != 0)
        {
            prefs.edit().putString(TTS_SPEAKER_NAME_KEY, speaker).commit();
        }
    }

    private static final String TTS_SPEED_NUM_KEY = "KEY_TTS_SPEED_NUM";

    public static int getTtsSpeedNum()
    {
        // Defaults to 50 when never set.
        return prefs.getInt(TTS_SPEED_NUM_KEY, 50);
    }

    public static void setTtsSpeedNum(int speed)
    {
        // Floor only: 5 or 10 is stored as 10, 60 stays 60, and there is no upper bound.
        if (speed <= 10)
        {
            speed = 10;
        }
        prefs.edit().putInt(TTS_SPEED_NUM_KEY, speed).commit();
    }

    private static final String COIN_LAST_ALERT_FLAG_KEY = "KEY_COIN_LAST_ALERT_FLAG";

    public static String getCoinLastAlertFlag()
    {
        String f = prefs.getString(COIN_LAST_ALERT_FLAG_KEY, null);
        // When prefs hold no usable flag, the value is read from a file in PathUtil.getKeyDir(),
        // which setCoinLastAlertFlag writes alongside prefs. A value found in the file is not
        // copied back into prefs.
        if (f == null || f.trim().length() == 0)
        {
            try
            {
                f = FileUtil.getTextByFilePath(PathUtil.getKeyDir() + "coin_act_flag.dat");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return f;
    }

    public static void setCoinLastAlertFlag(String f)
    {
        if (f != null && f.trim().length() != 0)
        {
            // prefs are written first. A failed file write is only printed, leaving prefs updated
            // and the file stale.
            prefs.edit().putString(COIN_LAST_ALERT_FLAG_KEY, f).commit();
            try
            {
                FileUtil.saveTextToFilePath(PathUtil.getKeyDir() + "coin_act_flag.dat", f);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private static final String SHARE_SMS_CFG_FLAG_KEY = "KEY_SHARE_SMS_CFG_FLAG";

    private static String getShareSmsCfgFlag()
    {
        // "1" is the mode used when no flag was stored.
        return prefs.getString(SHARE_SMS_CFG_FLAG_KEY, "1");
    }

    public static boolean isSmsEnabledFor(String area)
    {
        boolean result = false;
        String f = getShareSmsCfgFlag();
        // Mode "1" enables SMS for any area code except "86", including a null area. "0" disables
        // it everywhere, "2" enables it everywhere, and any other flag value disables it. Example:
        // flag "1" with area "1" gives true; with area "86" it gives false.
        if ("1".equals(f))
        {
            if ("86".equals(area) == false)
            {
                result = true;
            }
        }
        else if ("0".equals(f))
        {
            result = false;
        }
        else if ("2".equals(f))
        {
            result = true;
        }
        return result;
    }

    public static void setShareSmsCfgFlag(String flag)
    {
        prefs.edit().putString(SHARE_SMS_CFG_FLAG_KEY, flag).commit();
    }

    private static final String VIP_INFO_KEY = "KEY_VIP_INFO";

    public static VipInfo getVipInfo()
    {
        // Returns null when nothing is stored, the string is "", or parsing fails.
        String json = prefs.getString(VIP_INFO_KEY, null);
        VipInfo v = null;
        if (!StringUtil.isEmpty(json))
        {

            try
            {
                v = GsonUtil.getGson().fromJson(json, new TypeToken<VipInfo>()
                {
                }.getType());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (v != null)
            {
                // A stored record without a user id takes the current user's id. The filled-in id
                // exists only on the returned object; storage keeps the record without it.
                if (StringUtil.isEmpty(v.getUserID()))
                {
                    User u = getUser();
                    if (u != null)
                    {
                        v.setUserID(u.getUserID());
                    }
                }
            }
        }
        return v;
    }

    public static void setVipInfo(VipInfo vipInfo)
    {
        // "" stands for no VIP info, which getVipInfo maps to null.
        String json = "";
        if (vipInfo != null)
        {
            // Stamps the caller's object with the current time before serializing, so the argument
            // itself is modified.
            vipInfo.setLastUpdateTime(System.currentTimeMillis());
            json = GsonUtil.getGson().toJson(vipInfo);
        }
        prefs.edit().putString(VIP_INFO_KEY, json).commit();
    }

    public static void saveDeviceId(String deviceId)
    {
        String d = deviceId;
        // Empty ids are ignored, so a blank value never overwrites a stored id.
        if (StringUtil.isEmpty(d)) return;

        prefs.edit().putString(DEVICE_ID_KEY, deviceId).commit();

        // The id is also written to each path from PathUtil.getDidFilePaths(). Each failure is
        // logged and the loop continues, so some copies may be written while others are not.
        for (String path : PathUtil.getDidFilePaths())
        {
            try
            {
                FileUtil.saveTextToFilePath(path, deviceId);
            }
            catch (Exception e)
            {
                LogUtil.e(TAG, "setDeviceID(),save '" + deviceId + "' to path:" + path + " failed!");
            }
        }
    }

    public static String getDeviceId()
    {
        // prefs take priority; the file copies are read only when prefs hold nothing.
        String deviceId = prefs.getString(DEVICE_ID_KEY, "");
        if (StringUtil.isEmpty(deviceId))
        {
            // Paths are tried in the order getDidFilePaths returns them, and the first existing
            // file with non-empty text ends the search. That id is returned but not written back
            // to prefs.
            for (String path : PathUtil.getDidFilePaths())
            {
                boolean existDidPath = IOUtil.fileExist(path);
                if (existDidPath)
                {
                    try
                    {
                        deviceId = FileUtil.getTextByFilePath(path);
                    }
                    catch (Exception e)
                    {
                    }
                    // A read failure keeps the earlier value of deviceId, and an empty file lets
                    // the loop move on to the next path.
                    if (StringUtil.isNotEmpty(deviceId))
                    { // 不为空时，不再找了
                        return deviceId;
                    }
                }
            }

        }
        return deviceId;
    }

    public static String getDeviceMacAddress()
    {
        return prefs.getString(DEVICE_MAC_ADDRESS_KEY, "");
    }

    public static void setDeviceMacAddress(String macAddress)
    {
        prefs.edit().putString(DEVICE_MAC_ADDRESS_KEY, macAddress).commit();
    }

    public static String getLastPhoneNumberByInput()
    {
        return prefs.getString(LAST_PHONE_NUMBER_BY_INPUT_KEY, "");
    }

    public static void setLastPhoneNumberByInput(String input)
    {
        prefs.edit().putString(LAST_PHONE_NUMBER_BY_INPUT_KEY, input).commit();
    }

    public static String getLastPhoneNumberByRecharge()
    {
        return prefs.getString(LAST_PHONE_NUMBER_BY_RECHARGE_KEY, "");
    }

    public static void setLastPhoneNumberByRecharge(String rech)
    {
        prefs.edit().putString(LAST_PHONE_NUMBER_BY_RECHARGE_KEY, rech).commit();
    }

    public static void setUtdId(String utdId)
    {
        // Empty ids are skipped, as in saveDeviceId.
        if (StringUtil.isEmpty(utdId)) return;

        prefs.edit().putString(UTD_ID_KEY, utdId).commit();
    }

    public static String getUtdId()
    {
        return prefs.getString(UTD_ID_KEY, "");
    }

    public static ConfigInfo getConfigInfo()
    {
        ConfigInfo result = null;

        String json = prefs.getString(CONFIG_INFO_OPDS_KEY, "");
        // Returns null when nothing is stored or the JSON does not parse.
        if (StringUtil.isNotEmpty(json))
        {
            result = null;
            try
            {
                result = GsonUtil.getGson().fromJson(json, ConfigInfo.class);
            }
            catch (Exception e)
            {
                result = null;
            }
        }
        return result;
    }

    public static void setConfigInfo(ConfigInfo config)
    {
        if (config != null)
        {
            // Blanks OPDSInfo on the caller's object before serializing, so the stored copy never
            // carries it and the argument is changed too. A null config is ignored.
            config.setOPDSInfo("");
            String json = GsonUtil.getGson().toJson(config);
            prefs.edit().putString(CONFIG_INFO_OPDS_KEY, json).commit();
        }
    }

    public static UmengAllConfig getUmengConfig()
    {
        UmengAllConfig result = null;
        // Only setUmengConfig fills this cache. Until then each call parses storage and returns a
        // new instance, and changes made to such an instance are not shared with other callers.
        if (cachedUmengConfig != null)
        {
            result = cachedUmengConfig;
            return result;
        }
        String json = null;
        try
        {
            // Read errors, such as a non-string value under the key, are printed and treated as no
            // stored config.
            json = prefs.getString(ALL_UMENG_CONFIG_KEY, "");
        }
        catch (Exception e)
        {
            json = null;
            e.printStackTrace();
        }

        if (StringUtil.isNotEmpty(json))
        {
            result = null;
            try
            {
                result = GsonUtil.getGson().fromJson(json, UmengAllConfig.class);
            }
            catch (Exception e)
            {
                result = null;
            }
        }
        if (result == null)
        {
            // A missing or broken config becomes a default-constructed UmengAllConfig, so callers
            // such as updateShareCount can use it without a null check.
            result = new UmengAllConfig();
        }
        return result;
    }

    public static void setUmengConfig(UmengAllConfig config)
    {
        if (config != null)
        {
            String json = GsonUtil.getGson().toJson(config);
            // The cache is updated before the write, so readers see the new config even if
            // commit() reports failure.
            cachedUmengConfig = config;
            prefs.edit().putString(ALL_UMENG_CONFIG_KEY, json).commit();
        }
    }

    public static String getLastReadBookId()
    {
        // Loaded once; later calls return the cached string without reading prefs.
        if (cachedLastReadBookId == null)
        {
            cachedLastReadBookId = prefs.getString(LAST_READ_BOOK_ID_KEY, "");
        }
        return cachedLastReadBookId;
    }

    public static void setLastReadBookId(String bookId)
    {
        // Passing null resets the cache, and putString with a null value removes the key, so the
        // next get reads "" from prefs.
        cachedLastReadBookId = bookId;
        prefs.edit().putString(LAST_READ_BOOK_ID_KEY, bookId).commit();
    }

    public static void updateRedPoint(String bookId)
    {
        // Empty ids are ignored rather than writing a key with no book id.
        if (StringUtil.isEmpty(bookId))
        {
            return;
        }
        // Records today as yyyyMMdd; a caller can compare getRedPoint with the current day string
        // to see if the book was already marked today.
        String today = DateUtil.formatDate(System.currentTimeMillis(), "yyyyMMdd");
        prefs.edit().putString(RED_POINT_PREFIX + bookId, today).commit();
    }

    public static String getRedPoint(String bookId)
    {
        // Returns "" when the book was never marked.
        return prefs.getString(RED_POINT_PREFIX + bookId, "");
    }

    public static void setNewUserDouDong()
    {
        // One-way flag: only true can be stored here.
        prefs.edit().putBoolean(NEW_USER_DOU_DONG_KEY, true).commit();
    }

    public static boolean isNewUserDouDong()
    {
        return prefs.getBoolean(NEW_USER_DOU_DONG_KEY, false);
    }

    public static void setAutoTiaoZhuanFuLi()
    {
        prefs.edit().putBoolean(AUTO_TIAO_ZHUAN_FU_LI_KEY, true).commit();
    }

    public static boolean isAutoTiaoZhuanFuLi()
    {
        return prefs.getBoolean(AUTO_TIAO_ZHUAN_FU_LI_KEY, false);
    }

    public static void updateInstallTime()
    {
        // Uses apply() rather than commit(): the in-memory value updates at once and the disk
        // write happens in the background.
        prefs.edit().putLong(INSTALL_TIME_LAST_KEY, System.currentTimeMillis()).apply();
    }

    public static long getInstallTime()
    {
        return prefs.getLong(INSTALL_TIME_LAST_KEY, 0L);
    }

    public static void setLastPayType(PAY_TYPE payType)
    {
        // payType must be non-null; its enum constant name is what gets stored.
        prefs.edit().putString(LAST_SELECT_PAY_TYPE_KEY, payType.name()).commit();
    }

    public static PAY_TYPE getLastPayType()
    {
        // Defaults to wxpay when nothing is stored. The stored name must match a current PAY_TYPE
        // constant, or valueOf throws IllegalArgumentException to the caller.
        String r = prefs.getString(LAST_SELECT_PAY_TYPE_KEY, PAY_TYPE.wxpay.name());
        PAY_TYPE payType = PAY_TYPE.valueOf(r);
        return payType;
    }

    public static int getLastInstallVersionCode()
    {
        // Returns 0 when no version code has been recorded yet.
        return prefs.getInt(LAST_INSTALL_VERSION_CODE_KEY, 0);
    }

    public static void setLastInstallVersionCode(int ver)
    {
        prefs.edit().putInt(LAST_INSTALL_VERSION_CODE_KEY, ver).commit();
    }

    public static ServerConfigModel getServerConfigModel()
    {
        ServerConfigModel result = null;

        synchronized (LOCK)
        {
            // The read and the parse run under LOCK, so they never overlap a setServerConfigModel
            // write. Parse errors are swallowed silently.
            String json = prefs.getString(SERVER_CONFIG_MODEL_KEY, null);
            try
            {
                if (StringUtil.isNotEmpty(json))
                {
                    result = GsonUtil.getGson().fromJson(json, ServerConfigModel.class);
                }
            }
            catch (Exception e)
            {
            }
            if (result == null)
            {
                // Never returns null: a missing or broken value becomes a fresh default
                // ServerConfigModel, a new instance on each call.
                result = new ServerConfigModel();
            }
        }
        return result;
    }

    public static void setServerConfigModel(ServerConfigModel result)
    {
        synchronized (LOCK)
        {
            // null stores "", which the getter turns back into a default model.
            String json = "";
            if (result != null)
            {
                json = GsonUtil.getGson().toJson(result);
            }
            prefs.edit().putString(SERVER_CONFIG_MODEL_KEY, json).commit();
        }
    }

    public static void saveRedPointDate()
    {
        long d = System.currentTimeMillis();
        // Stores today as yyyy-MM-dd under a single key; isRedPointDateChanged compares against
        // the same format.
        String t = DateUtil.formatDate(d, "yyyy-MM-dd");
        prefs.edit().putString(RED_POINT_KEY, t).commit();
    }

    public static boolean isRedPointDateChanged()
    {
        long d = System.currentTimeMillis();
        String today = DateUtil.formatDate(d, "yyyy-MM-dd");
        // True when nothing was saved ("" never equals a date) or the saved day is not today, so
        // the red point returns once per new day.
        String lastDate = prefs.getString(RED_POINT_KEY, "");
        return today.equals(lastDate) == false;
    }

    /**
     * 是否为miui系统
     * 
     * @return
     */
    public static boolean isMiuiSystem()
    {
        // Returns false until setMiuiSystem stores a value.
        return prefs.getBoolean(IS_MIUI_SYSTEM_KEY, false);
    }

    public static void setMiuiSystem(boolean isMiuiSystem)
    {
        try
        {
            // The write is wrapped so a failure is printed instead of thrown to the caller; most
            // setters below follow the same pattern.
            prefs.edit().putBoolean(IS_MIUI_SYSTEM_KEY, isMiuiSystem).commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 是否是保护眼睛
     * 
     * @return
     */
    public static boolean isTipsForEye()
    {
        return prefs.getBoolean(IS_TIPS_FOR_EYE_KEY, false);
    }

    public static void setTipsForEye(boolean isTipsForEye)
    {
        try
        {
            prefs.edit().putBoolean(IS_TIPS_FOR_EYE_KEY, isTipsForEye).commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 上次清理缓存的日期
     * 
     * @return
     */
    public static long getLastClearCacheDate()
    {
        return prefs.getLong(LAST_CLEAR_CACHE_DATE_KEY, 0);
    }

    public static void setLastClearCacheDate(long lastClearDate)
    {
        try
        {
            prefs.edit().putLong(LAST_CLEAR_CACHE_DATE_KEY, lastClearDate).commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 书籍排序方式
     * 
     * @return
     */
    public static int getLastSortType()
    {
        // Defaults to 4 when no sort type was stored.
        return prefs.getInt(LAST_SORT_TYPE_KEY, 4);
    }

    public static void setLastSortType(int lastSortType)
    {
        try
        {
            prefs.edit().putInt(LAST_SORT_TYPE_KEY, lastSortType).commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 上次的签到数据
     * 
     * @return
     */
    public static String getSignLastSignDate(String dayRef)
    {
        // The key is SIGN_LAST_SIGN_DATE_KEY followed by dayRef, so each reference string keeps
        // its own last sign date; "" when none.
        return prefs.getString(SIGN_LAST_SIGN_DATE_KEY + dayRef, "");
    }

    public static void setSignLastSignDate(String dayRef, String date)
    {
        try
        {
            prefs.edit().putString(SIGN_LAST_SIGN_DATE_KEY + dayRef, date).commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 相机权限是否有请过
     * 
     * @return
     */
    public static boolean hasCameraPermissionTip()
    {
        return prefs.getBoolean(CAMERA_PERMISSION_TIP_KEY, false);
    }

    public static void setCameraPermissionTipShown()
    {
        try
        {
            prefs.edit().putBoolean(CAMERA_PERMISSION_TIP_KEY, true).commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 设置广点通广告显示的概率
     *
     * @param probability
     */
    public static void setGdtAdShowProbability(int probability) {
        try {
            // The value is stored as given, with no range check.
            prefs.edit().putInt(AD_SHOW_PROBABILITY_KEY, probability).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取广点通广告显示的概率
     * @return
     */
    public static int getGdtAdShowProbability(){
        return prefs.getInt(AD_SHOW_PROBABILITY_KEY,0); //默认为0概率
    }

    public static void setGdtDetailsAdShowProbability(int probability) {
        try {
            prefs.edit().putInt(DETAILS_AD_SHOW_PROBABILITY_KEY, probability).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getGdtDetailsAdShowProbability(){
        return prefs.getInt(DETAILS_AD_SHOW_PROBABILITY_KEY,0); //默认为0概率
    }

    public static void setGdtListAdShowProbability(int probability) {
        try {
            prefs.edit().putInt(LIST_AD_SHOW_PROBABILITY_KEY, probability).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getGdtListAdShowProbability(){
        return prefs.getInt(LIST_AD_SHOW_PROBABILITY_KEY,0); //默认为0概率
    }

    public static int getDefaultBookGroupId()
    {
        // Returns 0 when no default group was set; getDefaultGroupId below returns the same value.
        return prefs.getInt(DEFAULT_BOOK_GROUP_ID_KEY,0);
    }

    public static void setDefaultBookGroupId(int id)
    {
        try {
            prefs.edit().putInt(DEFAULT_BOOK_GROUP_ID_KEY,id).commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 获取已经充值的用户列表
     * @return
     */
    private static List<String> getRechargedUserIds(){
        // Yields a mutable list, empty when nothing is stored or the JSON does not parse. Only
        // JsonSyntaxException is caught here; other exceptions go to the caller.
        String userMapJson=prefs.getString(USER_HAS_RECHARGE_MAP_KEY,"");
        List<String> userIds=null;

        if(StringUtil.isEmpty(userMapJson)){
            userIds=new ArrayList<>();
        }else{
            try {
                userIds= GsonUtil.getGson().fromJson(userMapJson,new TypeToken<List<String>>(){}.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            finally {
                // finally replaces a null result, whether it comes from a parse error or from JSON
                // text that parses to null.
                if(userIds==null){
                    userIds=new ArrayList<>();
                }
            }
        }

        return userIds;
    }

    public static boolean isUserRecharged(String userId){
        List<String> userIds=getRechargedUserIds();
        // userIds is never null here; the size check just makes an empty list return false early.
        return userIds!=null&&userIds.size()>0&&userIds.contains(userId);
    }

    public static void markUserRecharged(String userId){
        try{
            List<String> userIds=getRechargedUserIds();
            // Duplicates are not added, and nothing is written when the id is already present. The
            // list has no size limit.
            if(!userIds.contains(userId)){
                userIds.add(userId);
                String json=GsonUtil.getGson().toJson(userIds);
                prefs.edit().putString(USER_HAS_RECHARGE_MAP_KEY,json).commit();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String getRcFlag(String userId){
        // Stores "true" or "false" as strings under userId + "_rc"; "" means never set.
        String k=userId+"_rc";
        return prefs.getString(k,"");
    }

    public static void setRcFlag(String userId,boolean flag){
        String k=userId+"_rc";
        // apply() writes asynchronously.
        prefs.edit().putString(k,""+flag).apply();
    }

    /**
     * 获取补丁数据
     * @return
     */
    public static PatchModel getPatchModel(){
        PatchModel model=null;
        try{
            // Returns null when nothing is stored, the string is "", or parsing fails; all errors
            // are swallowed.
            String json=prefs.getString(PATCH_MODEL_INFO_KEY,null);
            if(!StringUtil.isEmpty(json)){
                model= GsonUtil.getGson().fromJson(json,PatchModel.class);
            }
        }catch (Exception e){}
        return model;
    }

    public static void setPatchModel(PatchModel patchModel){
        try{
            // null stores "", which the getter reads back as null.
            String json=patchModel!=null? GsonUtil.getGson().toJson(patchModel):"";
            prefs.edit().putString(PATCH_MODEL_INFO_KEY,json).commit();
        }catch (Exception e){
            e.printStackTrace();;
        }
    }

    /**
     * 获取引导显示的次数
     * @param guideType
     * @return
     */
    public static int getGuideShowCount(int guideType){
        // markGuideShown only ever writes 1, so through this class the count is 0 or 1 per guide
        // type.
        return prefs.getInt(GUIDE_ALREADY_SHOW_KEY+guideType,0);
    }

    /**
     * 标记显示了引导页
     * @param guideType
     */
    public static void markGuideShown(int guideType){
        try{
            // The key is GUIDE_ALREADY_SHOW_KEY + guideType, written with apply().
            prefs.edit().putInt(GUIDE_ALREADY_SHOW_KEY+guideType,1).apply();
        }catch (Exception e){
            e.printStackTrace();;
        }
    }

    public static boolean isShowDuiHuanDialog()
    {
        return prefs.getBoolean(SHOW_DUI_HUAN_DIALOG_KEY,false);
    }

    public static void setShowDuiHuanDialog(boolean showDuiHuanDialog)
    {
        try{
            prefs.edit().putBoolean(SHOW_DUI_HUAN_DIALOG_KEY,showDuiHuanDialog).commit();
        }catch (Exception e){
            e.printStackTrace();;
        }
    }

    /**
     * 获取最近选择发音人
     * @return
     */
    public static List<String> getLastSpeakerChoices()
    {
        // Most recent choice first; never returns null.
        String json = prefs.getString(LAST_SPEAKER_CHOICE_KEY, "");
        List<String> datas = null;
        if(StringUtil.isNotEmpty(json)) {
            try {
                datas = GsonUtil.getGson().fromJson(json, new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                datas = null;
                e.printStackTrace();
            }
        }
        if(datas==null){
            datas=new ArrayList<>();
        }
        return datas;
    }

    public static List<String> addSpeakerChoice(String s){

        // Empty names return null and leave storage untouched.
        if(StringUtil.isEmpty(s)) return null;

        List<String> datas = getLastSpeakerChoices();
        // The map serves only as a membership check over the current list.
        Map<String,String>tmpMap=toStringMap(datas);

        if(tmpMap.containsKey(s)){
            // Moves an existing entry to the front instead of duplicating it. With [a, b, c],
            // adding b gives [b, a, c] and adding d gives [d, a, b, c]. The list grows without a
            // cap.
            datas.remove(s);
        }
        datas.add(0,s);

        try {
            String json = GsonUtil.getGson().toJson(datas);
            prefs.edit().putString(LAST_SPEAKER_CHOICE_KEY,json).commit();
        }catch (Exception e){
            e.printStackTrace();
        }

        // The updated list is returned even if saving failed.
        return datas;
    }

    public static Map<String,String>toStringMap(List<String> datas){
        Map<String,String>tmpMap=new HashMap<>();
        // Each string maps to itself, so repeated strings collapse into one key. A null or empty
        // list gives an empty map.
        if(datas!=null&&datas.size()!=0){
            for(String t:datas){
                tmpMap.put(t,t);
            }
        }
        return tmpMap;
    }

    /**
     * 是否摇一摇
     * @return
     */
    public static boolean isShakeUserIcon(){
        return prefs.getBoolean(SHAKE_USER_ICON_KEY,false);
    }

    public static void setShakeUserIcon(boolean shakeUserIcon){
        try{
            // apply() updates memory at once and writes to disk later.
            prefs.edit().putBoolean(SHAKE_USER_ICON_KEY,shakeUserIcon).apply();
        }catch (Exception e){
            e.printStackTrace();;
        }
    }

    /**
     * 个人中心是否有消息
     * @return
     */
    public static boolean hasMessageForUserCenter(){
        return prefs.getBoolean(HAS_MESSAGE_FOR_USER_CENTER_KEY,false);
    }

    public static void setHasMessageForUserCenter(boolean hasMessage){
        try{
            prefs.edit().putBoolean(HAS_MESSAGE_FOR_USER_CENTER_KEY,hasMessage).apply();
        }catch (Exception e){
            e.printStackTrace();;
        }
    }

    /**
     * 获取rsa公钥
     * @return
     */
    public static String getRsaKey(){
        String key=null;
        try{
            // Returns the stored key, or the built-in RSA_PUBLIC_KEY when none was stored. If the
            // read throws, null is returned.
            key=prefs.getString(RSA_KEY,RSA_PUBLIC_KEY);
        }catch (Exception e){
            e.printStackTrace();
        }

        return key;
    }

    /**
     * 设置rsa公钥
     */
    public static void setRsaKey(String k){
        try{
            // Storing null removes the entry, so getRsaKey falls back to the built-in key again.
            prefs.edit().putString(RSA_KEY,k).commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String getIrcKey(String what){
        String key=null;
        try{
            // Keys are "irc_key_" + what. Returns "" when unset and null if the read throws.
            key=prefs.getString("irc_key_"+what,"");
        }catch (Exception e){
            e.printStackTrace();
        }

        return key;
    }

    public static void setIrcKey(String what, String key){
        try{
            prefs.edit().putString("irc_key_"+what,key).commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String getLastExecUpdateTokenValue(){
        String value="";
        try {
             // Returns "" both when unset and when the read fails.
             value=prefs.getString(LAST_EXEC_UPDATE_TOKEN_VALUE_KEY,"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void setLastExecUpdateTokenValue(String value){
        try {
            prefs.edit().putString(LAST_EXEC_UPDATE_TOKEN_VALUE_KEY,value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAppUpdateClickedClose(boolean b){
        try {
            prefs.edit().putBoolean(APP_UPDATE_CLICKED_CLOSE_KEY,b).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isAppUpdateClickedClose(){
        boolean b=false;
        try {
            b=prefs.getBoolean(APP_UPDATE_CLICKED_CLOSE_KEY,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    public static void setAppLastVersion(float v){
        try {
            // Stored as a float; 0 is returned when unset or on a read error.
            prefs.edit().putFloat(APP_LAST_VERSION_KEY,v).commit();
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

    public static float getAppLastVersion(){
        float v=0F;
        try {
            v=prefs.getFloat(APP_LAST_VERSION_KEY,0F);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    public static void setUserCenterGuideStatus(boolean status){
        try {
            prefs.edit().putBoolean(USER_CENTER_GUIDE_STATUS_KEY,status).commit();
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

    public static boolean isUserCenterGuideShown(){
        boolean v=false;
        try {
            v=prefs.getBoolean(USER_CENTER_GUIDE_STATUS_KEY,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    public static void setReaderPageLightness(float lightness){
        try {
            // Stored as given, with no range check; 0 when unset.
            prefs.edit().putFloat(READER_PAGE_LIGHTENESS_KEY,lightness).commit();
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

    public static float getReaderPageLightness(){
        float v=0F;
        try {
            v=prefs.getFloat(READER_PAGE_LIGHTENESS_KEY,0F);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Held only in memory: it starts as true in each process and is never written to prefs, so it
     * resets on restart.
     */
    private static final AtomicBoolean enabledFlag=new AtomicBoolean(true);

    public static void setEnabledFlag(boolean v){
        enabledFlag.set(v);
    }

    public static boolean isEnabledFlag(){
        return enabledFlag.get();
    }

    /**
     * 获取一些基础信息配置
     * @return
     */
    public static RespIrcGeneralInfo getIrcGeneralInfo(){
        String json=null;
        try {
            // "RespIrcGeneralInfo_v1" is written literally here and in the setter, so both strings
            // must stay identical.
            json=prefs.getString("RespIrcGeneralInfo_v1","");
        } catch (Exception e) {
            e.printStackTrace();
        }
        RespIrcGeneralInfo info=null;
        // Missing, blank or unparseable JSON falls back to RespIrcGeneralInfo.getDefault().
        if(StringUtil.isEmpty(json)){
            info=RespIrcGeneralInfo.getDefault();
        }else{
            try {
                info=GsonUtil.getGson().fromJson(json,RespIrcGeneralInfo.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

            if(info==null){
                info=RespIrcGeneralInfo.getDefault();
            }
        }
        return info;
    }

    public static void setIrcGeneralInfo(RespIrcGeneralInfo info){
        try{
            // Gson serializes a null argument as "null". The getter parses that back to null and
            // then replaces it with the default.
            String json=GsonUtil.getGson().toJson(info);
            prefs.edit().putString("RespIrcGeneralInfo_v1",json).commit();
        }catch (Exception e){
            e.printStackTrace();;
        }
    }

    public static void setWidgetThemeId(int id){
        try {
            prefs.edit().putInt(WIDGET_THEME_ID_KEY,id).commit();
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

    public static int getWidgetThemeId(){
        int id=0;
        try {
            id=prefs.getInt(WIDGET_THEME_ID_KEY,0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public static void updateWidgetDataTime(){
        // Stores today as yyyy-MM-dd; getWidgetDataLastTime returns that string, or "" if never
        // updated.
        String d= DateUtil.formatDate(System.currentTimeMillis(),"yyyy-MM-dd");
        try {
            prefs.edit().putString(WIDGET_DATA_LAST_TIME_KEY,d).commit();
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

    public static String getWidgetDataLastTime(){
        String d="";
        try {
            d=prefs.getString(WIDGET_DATA_LAST_TIME_KEY,"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    public static boolean isWidgetFlagFromV1(){
        boolean b=false;
        try {
            b=prefs.getBoolean(WIDGET_FLAG_FROM_V1_KEY,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    public static void setWidgetFlagFromV1(boolean b){
        try {
            prefs.edit().putBoolean(WIDGET_FLAG_FROM_V1_KEY,b).commit();
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

    public static void setMainActiveShowGuide(boolean b){
        try {
            prefs.edit().putBoolean(MAIN_ACTIVE_SHOW_GUIDE_KEY,b).commit();
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

    public static boolean isMainActiveShowGuide(){
        boolean b=false;
        try {
            b=prefs.getBoolean(MAIN_ACTIVE_SHOW_GUIDE_KEY,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    public static void setFollowWechat(String userId,boolean b){
        try {
            // The key is userId + "_follow_wechat", one flag per user; false when unset.
            prefs.edit().putBoolean(userId+"_follow_wechat",b).commit();
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

    public static boolean isFollowWechat(String userId){
        boolean b=false;
        try {
            b=prefs.getBoolean(userId+"_follow_wechat",false);
        } catch (Exception e) {
            e.printStackTrace();;
        }
        return b;
    }

    public static void setCartoonReaderScreenOrientation(boolean b){
        try {
            prefs.edit().putBoolean(CARTOON_READER_SCREEN_ORIENTATION_KEY,b).commit();
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

    public static boolean isCartoonReaderScreenOrientation(){
        // Defaults to true, unlike most flags here.
        boolean b=true;
        try {
            b=prefs.getBoolean(CARTOON_READER_SCREEN_ORIENTATION_KEY,true);
        } catch (Exception e) {
            e.printStackTrace();;
        }
        return b;
    }

    public static void setCartoonReaderBrowseMode(boolean b){
        try {
            prefs.edit().putBoolean(CARTOON_READER_BROWSE_MODE_KEY,b).commit();
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

    public static boolean isCartoonReaderBrowseMode(){
        boolean b=false;
        try {
            b=prefs.getBoolean(CARTOON_READER_BROWSE_MODE_KEY,false);
        } catch (Exception e) {
            e.printStackTrace();
            // Returns true on a read error, while a missing value gives false.
            b=true;
        }
        return b;
    }


    public static boolean isCartoonHotGuideShowed(){
        boolean b=false;
        try {
            b=prefs.getBoolean(CARTOON_HOT_GUIDE_SHOWED_KEY,false);
        } catch (Exception e) {
            e.printStackTrace();;
        }
        return b;
    }

    public static void setCartoonHotGuideShowed(boolean b){
        try {
            prefs.edit().putBoolean(CARTOON_HOT_GUIDE_SHOWED_KEY,b).commit();
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }


    public static boolean isCartoonReadingGuideShowedV2(){
        boolean b=false;
        try {
            b=prefs.getBoolean(CARTOON_READING_GUIDE_SHOWED_V2_KEY,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    public static void markCartoonReadingGuideShowedV2(){
        try {
            prefs.edit().putBoolean(CARTOON_READING_GUIDE_SHOWED_V2_KEY,true).commit();
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

    public static boolean isCartoonReadingGuideShowedStrip(){
        boolean b=false;
        try {
            b=prefs.getBoolean(CARTOON_READING_GUIDE_SHOWED_STRIP_KEY,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    public static void markCartoonReadingGuideShowedStrip(){
        try {
            prefs.edit().putBoolean(CARTOON_READING_GUIDE_SHOWED_STRIP_KEY,true).commit();
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

    public static boolean isUseAndServerAgreementAccepted(){
        boolean b=false;
        try {
            b=prefs.getBoolean(USE_AND_SERVER_AGREEMENT_STATUS_KEY,false);
        } catch (Exception e) {
            e.printStackTrace();;
        }
        return b;
    }

    public static void setUseAndServerAgreementStatus(boolean b){
        try {
            prefs.edit().putBoolean(USE_AND_SERVER_AGREEMENT_STATUS_KEY,b).commit();
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

    public static void updateShelfBannerDate() {
        long d = System.currentTimeMillis();
        // Same day-string scheme as saveRedPointDate but under its own key, so the banner and the
        // red point reset independently.
        String t = DateUtil.formatDate(d, "yyyy-MM-dd");
        prefs.edit().putString(SHELF_BANNER_KEY, t).commit();
    }

    public static boolean isShelfBannerDateChanged() {
        long d = System.currentTimeMillis();
        String today = DateUtil.formatDate(d, "yyyy-MM-dd");
        String lastDate = prefs.getString(SHELF_BANNER_KEY, "");
        // True when the banner date was never saved or differs from today.
        return today.equals(lastDate) == false;
    }

    public static void markBfrGuideTipsShown(int bookFictionRight){
        try {
            // The key is the prefix plus the int value; for example, argument 3 writes
            // KEY_BFR_GUIDE_TIPS_STATUS_3.
            prefs.edit().putBoolean(BFR_GUIDE_TIPS_STATUS_PREFIX+bookFictionRight,true).commit();
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

    public static boolean isBfrGuideTipsShown(int bookFictionRight){
        boolean b=false;
        try {
            b=prefs.getBoolean(BFR_GUIDE_TIPS_STATUS_PREFIX+bookFictionRight,false);
        } catch (Exception e) {
            e.printStackTrace();;
        }
        return b;
    }

    public static boolean isWelfareGuideShown(){
        boolean b=false;
        try {
            b=prefs.getBoolean(WELFARE_GUIDE_STATUS_KEY,false);
        } catch (Exception e) {
            e.printStackTrace();;
        }
        return b;
    }

    public static boolean setWelfareGuideStatus(boolean b){
        boolean b2=false;
        try {
            // Returns the result of commit(): true when written, false if the write failed or
            // threw.
            b2=prefs.edit().putBoolean(WELFARE_GUIDE_STATUS_KEY,b).commit();
        } catch (Exception e) {
            e.printStackTrace();;
        }
        return b2;
    }

    public static String getWelfareGoldBeanReceiveStatus(String userId){
        String b2="";
        try {
            // The key is userId + "_" + the fixed key, so each user has its own status; "" when
            // unset.
            b2=prefs.getString(userId+"_"+WELFARE_GOLD_BEAN_RECEIVE_STATUS_KEY,"");
        } catch (Exception e) {
            e.printStackTrace();;
        }
        return b2;
    }

    public static void setWelfareGoldBeanReceiveStatus(String userId,String status){
        try {
            prefs.edit().putString(userId+"_"+WELFARE_GOLD_BEAN_RECEIVE_STATUS_KEY,status).commit();
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

    public static boolean isWelfareGoldBeanWindowShown(String userId){
        boolean b=false;
        try {
            // Per-user key, with the same shape as the receive status.
            b=prefs.getBoolean(userId+"_"+ WELFARE_GOLD_BEAN_WINDOW_STATUS_KEY,false);
        } catch (Exception e) {
            e.printStackTrace();;
        }
        return b;
    }

    public static void setWelfareGoldBeanWindowStatus(String userId,boolean status){
        try {
            prefs.edit().putBoolean(userId+"_"+WELFARE_GOLD_BEAN_WINDOW_STATUS_KEY,status).commit();;
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

    public static RecDiscount getRecDiscount(){

        RecDiscount rd=null;

        // Discounts are stored per logged-in user. With no user, or a user without an id, there is
        // nothing to read and null is returned.
        User user=getUser();

        if(user==null||StringUtil.isEmpty(user.getUserID())) return rd;

        {
            // The key is "__RD__" plus the user id, lowercased by StringUtil.toLowerCase;
            // setRecDiscount and clearRecDiscount build it the same way.
            String k=StringUtil.toLowerCase("__RD__"+user.getUserID());

            String json = prefs.getString(k, null);

            if(!StringUtil.isEmpty(json)){
                try {
                    // A parse failure is swallowed and leaves null.
                    rd=GsonUtil.getGson().fromJson(json,RecDiscount.class);
                } catch (Exception e) {}
            }

        }

        return rd;
    }

    public static void setRecDiscount(RecDiscount rd){

        // A null discount is ignored rather than clearing the entry; clearRecDiscount does the
        // clearing.
        if(rd==null) return;

        User user=getUser();

        if(user==null||StringUtil.isEmpty(user.getUserID())) return;

        {
            String k=StringUtil.toLowerCase("__RD__"+user.getUserID());
            try {
                prefs.edit().putString(k,GsonUtil.getGson().toJson(rd)).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void clearRecDiscount(){
        try {
            User user = getUser();

            if (user == null || StringUtil.isEmpty(user.getUserID())) return;

            {
                String k = StringUtil.toLowerCase("__RD__" + user.getUserID());
                // Removes only the current user's entry; discounts stored for other user ids
                // remain.
                prefs.edit().remove(k).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isUserRechargeFlagged(){
        boolean b=false;
        try {
            User user = getUser();

            if (user == null || StringUtil.isEmpty(user.getUserID())) return false;

            {
                // Per-user lowercased key "recharge_" + user id; false when no user is logged in
                // or nothing is stored.
                String k = StringUtil.toLowerCase("recharge_" + user.getUserID());
                b=prefs.getBoolean(k, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    public static void setUserRechargeFlag(boolean v){
        try {
            User user = getUser();

            if (user == null || StringUtil.isEmpty(user.getUserID())) return;

            {
                String k = StringUtil.toLowerCase("recharge_" + user.getUserID());
                // Without a logged-in user the flag is silently not written.
                prefs.edit().putBoolean(k, v).commit();
            }

        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

    public static boolean isNewUserRechargeDiscountToday() {
        boolean bool = false;
        try {
            String k = NEW_USER_RECHARGE_DISCOUNT_LAST_DATE_KEY;
            // A single global key, not a per-user one.
            String dv = prefs.getString(k, "");
            String t = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
            // True only when the stored yyyy-MM-dd string equals today's; "" or any other day
            // gives false.
            bool = t.equals(dv);
        } catch (Exception e) {
            e.printStackTrace();;
        }
        return bool;
    }

    public static void updateNewUserRechargeDiscountDate() {
        try{
            String k = NEW_USER_RECHARGE_DISCOUNT_LAST_DATE_KEY;
            String t= DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
            // Marks today; the check above stays true until the local date changes.
            prefs.edit().putString(k, t).commit();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // ---- names some screens use for the preferences above

    public static User getLoginUser() {
        // Same cached instance that getUser returns; null when nobody is logged in.
        return getUser();
    }

    /**
     * The app's remote switches (UmengAllConfig); never null.
     */
    public static UmengAllConfig getAppConfig() {
        return getUmengConfig();
    }

    public static UmengAllConfig getConfig() {
        // Same result as getAppConfig; both delegate to getUmengConfig.
        return getUmengConfig();
    }

    public static int getDefaultGroupId() {
        // Reads the DEFAULT_BOOK_GROUP_ID_KEY entry; 0 when unset.
        return getDefaultBookGroupId();
    }

    public static int getLastVersionCode() {
        // Alias of getLastInstallVersionCode; 0 when unset.
        return getLastInstallVersionCode();
    }

    public static void setLastVersionCode(int versionCode) {
        setLastInstallVersionCode(versionCode);
    }

    /**
     * The reading preference (hobby tag) last chosen and sent.
     */
    public static int getHobbyId() {
        return getHobbyLastSendTagId();
    }

    public static int getUMengHobbyId() {
        // Reads the same stored tag as getHobbyId.
        return getHobbyLastSendTagId();
    }

    /**
     * Whether the books of the chosen preference were put on the shelf (HobbyBooksAddAsyncTask).
     */
    public static boolean isHobbyBooksAdded() {
        // Reads the HOBBY_SELECTED_KEY flag that setHobbySelected writes; there is no separate
        // entry for added books.
        return isHobbySelected();
    }

    public static boolean hasUnreadMessage() {
        // Same flag as hasMessageForUserCenter.
        return hasMessageForUserCenter();
    }

    public static boolean needShakeMessageCenter() {
        // Same flag as isShakeUserIcon; setNeedShakeMessageCenter writes it with apply().
        return isShakeUserIcon();
    }

    public static void setNeedShakeMessageCenter(boolean shake) {
        setShakeUserIcon(shake);
    }

    /**
     * The red point shows again on a new day (saveRedPointDate marks today).
     */
    public static boolean shouldShowRedPoint() {
        return isRedPointDateChanged();
    }

    /**
     * The shelf banner closed for today; it shows again on a new day (isShelfBannerDateChanged).
     */
    public static void markBannerClosed() {
        updateShelfBannerDate();
    }

    public static void setWelfareGuideShown(boolean shown) {
        // The commit() result returned by setWelfareGuideStatus is discarded here.
        setWelfareGuideStatus(shown);
    }

    public static void saveReadBgPath(String localBgFullPath) {
        // Written through setBgLocalPath, so getBgLocalPath reads it back.
        setBgLocalPath(localBgFullPath);
    }

    public static void saveTextColor(int color) {
        // Same entry as setBgTextColor.
        setBgTextColor(color);
    }

    /**
     * The eye-care overlay (GlobalBgWindow) as a value: 1 shown, 0 not.
     */
    public static int getEyeCareValue() {
        // Not stored in prefs: reflects GlobalBgWindow.isShown() at the moment of the call.
        return GlobalBgWindow.isShown() ? 1 : 0;
    }

    private static final String FLOAT_WINDOW_ALLOWED_KEY = "float_window_allowed";

    /**
     * Whether the user was sent to allow the floating window the eye-care overlay needs.
     */
    public static boolean isFloatWindowAllowed() {
        // Returns false until setFloatWindowAllowed stores true.
        return prefs.getBoolean(FLOAT_WINDOW_ALLOWED_KEY, false);
    }

    public static void setFloatWindowAllowed(boolean allowed) {
        prefs.edit().putBoolean(FLOAT_WINDOW_ALLOWED_KEY, allowed).commit();
    }
}
