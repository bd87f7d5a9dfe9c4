/*
 * Holds app-wide string constants and static checks for debug mode, test URLs and first-publish
 * channels. Debug mode is worked out lazily from the ApplicationInfo flags and cached in a
 * volatile static, and isShowErrMsg simply returns that result. isFirstPublish looks up the
 * lowercased current channel in a static map.
 */
package com.pelverix.model;

import android.content.pm.ApplicationInfo;

import com.core.sdk.utils.StringUtil;
import com.pelverix.base.SupperApplication;

import java.util.HashMap;

public class AppContast
{
    /**分割符*/
    public static final String	DELIMITER_STR	= ":::"; //三个冒号
    public static final String	SYNC_NOTES_STR = "_";
    public static final String	KEY_WORD_SEARCH="key_word";
    public static final String KEY_CHAPTER_INDEX="chapter_index";

    /**
     * -1:未知 0:可调试 1:已发布，不可调试
     */
    private static volatile int APP_STATUS=-1;

    /**
     * true:用测试网址 false:正常网址
     */
    private final static boolean IS_TEST_URL=false;

    private static final HashMap<String, String> FIRST_PUBLISH = new HashMap<String, String>();

    /**
     * 根据应用是否可调试判断是否为调试模式
     */
    public static boolean isDebugModel()
    {
        // Only a call that succeeds sets the cache. If reading throws, APP_STATUS stays -1, the
        // method returns false, and the next call tries again.
        if (APP_STATUS==-1){
            try
            {
                ApplicationInfo appInfo = SupperApplication.getInstance().getApplicationInfo();
                // Masks FLAG_DEBUGGABLE out of the flag bits. Any nonzero result means the app is
                // built as debuggable.
                boolean isDebugable = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
                if (isDebugable){
                    APP_STATUS=0;
                }else{
                    APP_STATUS=1;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return APP_STATUS==0;
    }

	public static boolean isIsTestUrl() {
		return IS_TEST_URL;
	}
	
	public static boolean isShowErrMsg(){
		return isDebugModel();
	}

    public static boolean isFirstPublish(){
        String channel = SupperApplication.getChannel();
        if(StringUtil.isEmpty(channel)){
            return false;
        }
        // An empty channel has already returned false. The channel is lowercased before the
        // lookup, so keys in FIRST_PUBLISH must be stored in lowercase to match.
        channel = StringUtil.toLowerCase(channel);
        return FIRST_PUBLISH.containsKey(channel);
    }
}
