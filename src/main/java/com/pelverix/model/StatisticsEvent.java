/*
 * Holds the string keys that tag statistics events across the app, plus one helper that builds the
 * default parameter map for BFD event reports. Every key is a public static final String, so each
 * caller reads the same fixed value and changing a value changes the key every caller reports. The
 * constants sit in loose groups by screen or feature, and each group mostly shares a prefix and a
 * case style. The keys hold no state and need no call order. The helper reads the channel, the
 * version code and the current user on every call and returns a new map.
 */
package com.pelverix.model;

import com.core.sdk.utils.StringUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * <p/>Title:StatisticsEvent </p>
 * <p/>Description: 数据统计事件常量 </p>
 */
public class StatisticsEvent implements Serializable {

    /**
     * Static fields are not part of Java serialization, and the class declares no instance fields,
     * so a serialized instance carries no data; the fixed UID keeps that empty form readable after
     * constants are added or removed.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The login pair uses lower snake_case values, unlike most later groups. Java string equality
     * is case-sensitive, so "login_in" and "Login_In" would be two different keys.
     */
    public static final String LOGIN_IN = "login_in";

    /**
     * Pairs with LOGIN_IN under the same lower snake_case style; keep that style if a sibling such
     * as a login-failure key is added here.
     */
    public static final String LOGIN_OUT = "login_out";
    /**
     * 进入充值活动提醒*
     */
    public static final String RECHARAGE_COMMING = "recharge_comming";
    /**
     * 充值成功(需计算)*
     */
    public static final String RECHARAGE_SUCCESS_CALC = "recharge_success_calc";
    /**
     * 点击vip充值(微信)*
     */
    public static final String RECHARAGE_OPEN_VIP_WEIXIN = "recharge_vip_weixin";
    /**
     * 点击vip充值(支付宝)*
     */
    public static final String RECHARAGE_OPEN_VIP_ALIPAY = "recharge_vip_alipay";
    /**
     * 充值成功—支付宝*
     */
    public static final String RECHARAGE_SUCCESS_ALIPAY = "recharge_success";
    /**
     * 充值成功—微信充值*
     */
    public static final String RECHARAGE_SUCCESS_WEIXIN = "recharge_success_weixin";
    /**
     * 查看下载管理*
     */
    public static final String VIEW_DOWNLOAD_TASK_ACTIVITY = "VIEW_DOWNLOAD_TASK_ACTIVITY";

    /**
     * 特殊的按钮点击*
     */
    public static final String SPECIAL_CLICK_COUNT_CALC = "SPECIAL_CLICK_COUNT_CALC";
    /**
     * 特殊的书籍数据后台处理点击*
     */
    public static final String SPECIAL_BOOK_CREATE_STEP_START = "SPECIAL_BOOK_CREATE_STEP_START";
    /**
     * 特殊的书籍数据后台处理中间步骤*
     */
    public static final String SPECIAL_BOOK_CREATE_STEP_MIDDLE = "SPECIAL_BOOK_CREATE_STEP_MIDDLE";
    /**
     * 特殊的书籍数据后台处理结束步骤*
     */
    public static final String SPECIAL_BOOK_CREATE_STEP_END = "SPECIAL_BOOK_CREATE_STEP_END";
    /**
     * 特殊的书籍数据后台处理结束步骤-成功入库*
     */
    public static final String SPECIAL_BOOK_CREATE_STEP_SUC = "SPECIAL_BOOK_CREATE_STEP_SUC";
    /**
     * 华为充值成功*
     */
    public static final String RECHARAGE_SUCCESS_HUAWEI = "recharge_success_huawei";
    /**
     * 移动短代充值成功*
     */
    public static final String RECHARAGE_SUCCESS_SMS = "recharge_success_sms";
    /**
     * 银联充值成功*
     */
    public static final String RECHARAGE_SUCCESS_UNION = "recharge_success_union";

    /**
     * QQ充值成功*
     */
    public static final String RECHARAGE_SUCCESS_QQ = "recharge_success_qq";

    /**
     * The value ends in "error" while the constant name ends in ERR, so a search of reported data
     * must use the string value, not the name.
     */
    public static final String WEB_VIEW_ACT_ERR="web_view_act_error";

    /**充值成功：paypal**/
    public static final String RECHARAGE_SUCCESS_PAYPAL = "recharge_success_paypal";

    /**充值成功：信用卡**/
    public static final String RECHARAGE_SUCCESS_CREDIT = "recharge_success_credit";

    // 升级
    public static final String BIND_PHONE_NUMBER_BY_TEMP_USER = "BIND_PHONE_NUMBER_BY_TEMP_USER";

    /**
     * One of three keys that share the BFD prefix with getBfdDefaultParamMap below; their values
     * repeat their constant names exactly.
     */
    public static final String BFD_BOOK_BUY_INFO = "BFD_BOOK_BUY_INFO";

    /**
     * Same upper-case style as BFD_BOOK_BUY_INFO; only the middle word differs, so the two are
     * easy to swap by mistake.
     */
    public static final String BFD_CHAPTER_BUY_INFO = "BFD_CHAPTER_BUY_INFO";

	/**
	 * Third BFD key; it is indented with a tab where its neighbours use spaces, which has no
	 * effect on the value.
	 */
	public static final String BFD_BOOK_READ_TIME = "BFD_BOOK_READ_TIME";
	
    /**
     * BFD事件上报的默认参数
     */
    public static Map<String, Object> getBfdDefaultParamMap() {
        // A new HashMap is built on every call, so the caller owns the result and may add its own
        // entries without touching other callers' maps.
        Map<String, Object> param = new HashMap<>();
        // The channel is stored exactly as SupperApplication.getChannel() returns it, with no
        // conversion, so its type in the map follows that getter.
        param.put("channel_id", SupperApplication.getChannel());
        // Concatenating with "" turns whatever getVersionCode() returns into a String. A version
        // code of 120 is stored as "120", so readers of the map always find a String under
        // version_code.
        param.put("version_code", "" + SettingService.getVersionCode());
        // The user is read fresh on each call, so a login or logout between two calls shows up in
        // the second map.
        User user = AppPreferences.getUser();
        // The uid entry is added only when a user is present. With no user the map has just
        // channel_id and version_code; with a user whose ID is "AB12" the ID is first passed
        // through StringUtil.toLowerCase before it is stored.
        if (user != null) param.put("uid", StringUtil.toLowerCase(user.getUserID()));
        // The result holds two entries, or three when a user exists: channel_id, version_code and,
        // if set, uid.
        return param;
    }

    /**
     * The STAT_ keys use values identical to their constant names in upper snake case.
     */
    public static final String STAT_BOOK_DOWNLOAD_COUNT = "STAT_BOOK_DOWNLOAD_COUNT";

    public static final String STAT_MAIN_TAB_CHANGE_COUNT = "STAT_MAIN_TAB_CHANGE_COUNT";

    public static final String STAT_HOT_TAB_CHANGE_COUNT = "STAT_HOT_TAB_CHANGE_COUNT";

    /**
     * Its name ends in READ_TIME like the later READ_TIME constant, but the two values are
     * different strings and count as separate keys.
     */
    public static final String STAT_TOTAL_READ_TIME = "STAT_TOTAL_READ_TIME";


    /**
     * The UMENG_ group does not follow one style. This value is camelCase, the next is lower
     * snake_case, and the third is upper case, so each must be copied exactly.
     */
    public static final String UMENG_HOT_CARD_BOOK_CLICK = "hotBookCardClick";

    /**
     * The constant name says MORE_CLICK but the value is "hot_book_category"; search reported data
     * by the value.
     */
    public static final String UMENG_HOT_CARD_MORE_CLICK = "hot_book_category";

    /**
     * Its value matches the name without the UMENG_ prefix, so it differs from the
     * STAT_HOT_TAB_CHANGE_COUNT value even though both concern the hot tab.
     */
    public static final String UMENG_HOT_TAB_CLICK_COUNT = "HOT_TAB_CLICK_COUNT";

    /**
     * A camelCase value like UMENG_HOT_CARD_BOOK_CLICK; the word Location in the name does not
     * appear in the string.
     */
    public static final String UMENG_FOCUS_LOCATION_CLICK = "focusClick";



    /**
     * Opens the Reward_ keys, written as capitalised words joined by underscores; new reward keys
     * should keep that case to line up with these.
     */
    public static final String REWARD_HEAD_CLICK = "Reward_Head_Click";
    /**
     * 点击打赏记录*
     */
    public static final String REWARD_RECORD_MORE = "Reward_Record_More";

    public static final String REWARD_RECORD_PV = "Reward_Record_PV";

    /**
     * Reward_Click and Reward_Done form a start and finish pair; the gift keys below repeat the
     * same pair with Gift inserted.
     */
    public static final String REWARD_CLICK = "Reward_Click";

    public static final String REWARD_DONE = "Reward_Done";

    public static final String REWARD_GIFT_CLICK = "Reward_Gift_Click";

    /**
     * Completes the gift pair started by REWARD_GIFT_CLICK.
     */
    public static final String REWARD_GIFT_DONE = "Reward_Gift_Done";

    /**
     * 进入首选项*
     */
    public static final String PRE_FIRST_PV = "Pre_First_PV";
    /**
     * 点击首选项提交*
     */
    public static final String PRE_FIRST_CLICK = "Pre_First_Click";

    /**
     * Completes the Pre_First sequence of PV, Click and Done; the Pre_Set keys below repeat the
     * same three steps.
     */
    public static final String PRE_FIRST_DONE = "Pre_First_Done";
    /**
     * 进入首选项设置*
     */
    public static final String PRE_SET_PV = "Pre_Set_PV";
    /**
     * 点击首选项设置*
     */
    public static final String PRE_SET_CLICK = "Pre_Set_Click";

    /**
     * Completes the Pre_Set sequence in the same PV, Click and Done order as the Pre_First keys.
     */
    public static final String PRE_SET_DONE = "Pre_Set_Done";

    public static final String READ_END_CLICK = "Read_End_Click";

    /**
     * Recommend_ keys share one prefix; the PV and Card_PV pair follow the same page-versus-item
     * split seen in the Today_ and Book_Tail_ groups.
     */
    public static final String RECOMMEND_REQUEST = "Recommend_Request";
    /**
     * 感兴趣图书点击更多*
     */
    public static final String RECOMMEND_MORE = "Recommend_More";
    /**
     * 感兴趣图书曝光*
     */
    public static final String RECOMMEND_PV = "Recommend_PV";
    /**
     * 感兴趣图书cell曝光*
     */
    public static final String RECOMMEND_CARD_PV = "Recommend_Card_PV";
    /**
     * 感兴趣图书cell点击*
     */
	public static final String RECOMMEND_CARD_CLICK = "Recommend_Card_Click";
	/**
	 * Last key of the Recommend_ group; like its neighbour it is indented with a tab, which does
	 * not change the value.
	 */
	public static final String RECOMMEND_BOTTOM = "Recommend_Bottom";

    /**
     * 点击评论*
     */
    public static final String COMMENT_MORE_CLICK = "Comment_More_Click";
    /**
     * 点击评论刷新*
     */
    public static final String COMMENT_REQUEST = "Comment_Request";
    /**
     * 评论曝光*
     */
    public static final String COMMENT_DETAIL_PV = "Comment_Detail_PV";
    /**
     * 点击评论文字*
     */
    public static final String COMMENT_DETAIL_CLICK = "Comment_Detail_Click";

    /**
     * The Today_ keys come in like and dislike pairs, one set for slides and one for plain
     * actions.
     */
    public static final String TODAY_BOOK_LIKE_SLIDE = "Today_Book_Like_Slide";
    /**
     * 点击热读左滑*
     */
    public static final String TODAY_BOOK_DISLIKE_SLIDE = "Today_Book_Dislike_Slide";

    public static final String TODAY_BOOK_LIKE = "Today_Book_Like";

    public static final String TODAY_BOOK_DISLIKE = "Today_Book_Dislike";

    public static final String TODAY_JOINED_PV = "Today_Joined_PV";

    public static final String TODAY_JOINED_BOOK_READ = "Today_Joined_Book_Read";

    public static final String TODAY_BOOKDETAIL_ADD = "Today_BookDetail_Add";
    /**
     * 热读曝光
     */
    public static final String TODAY_PV = "Today_PV";

    /**
     * Today_Card_PV_Count and Today_Card_PV are two distinct strings, so a count and a single view
     * are reported under separate keys.
     */
    public static final String TODAY_CARD_PV_COUNT = "Today_Card_PV_Count";

    public static final String TODAY_CARD_PV = "Today_Card_PV";

	public static final String TODAY_CARD_CLICK = "Today_Card_Click";

	/**
	 * Closes the Today_ group; Today_Card_Click and Today_Card_Read are separate keys.
	 */
	public static final String TODAY_CARD_READ = "Today_Card_Read";

    /**热点点击**/
    public static final String PV_HOT_FG_ALL = "RM_content_click";

    /** 漫画点击  **/
    public static final String CARTOON_READ = "Cartoon_Read";

    /** 公告PV **/
    public static final String POPUP_PV = "Popup_PV";

    public static final String POPUP_CLICK = "Popup_Click";

    /**
     * Lower snake_case like the recharge keys; it is not in the Title_Case style of the
     * surrounding Popup_ and Shelf_ keys.
     */
    public static final String BUY_SUCCESS = "buy_success";

    /**
     * The shelf banner keys cover view, click and close as three separate strings.
     */
    public static final String SHELF_BANNER_PV = "Shelf_Banner_PV";

	public static final String SHELF_BANNER_CLICK = "Shelf_Banner_Click";

	public static final String SHELF_BANNER_CLOSE = "Shelf_Banner_Close";

	/**
	 * The value joins Tab and bar into "Tabbar", while the constant name splits them as TAB_BAR.
	 */
	public static final String TAB_BAR_CLICK = "Tabbar_Click";

	/**
	 * A single Sign_Click key, separate from the longer Sign_ group further down; the two share a
	 * prefix but never the same value.
	 */
	public static final String SIGN_CLICK = "Sign_Click";

	public static final String MESSAGE_CLICK = "Message_Click";

	public static final String MESSAGE_PV = "Message_PV";

    /**
     * Cloud_Click differs from the later Person_Cloud and Cloud_Uploading keys, so each cloud
     * entry point is reported on its own.
     */
    public static final String CLOUD_CLICK = "Cloud_Click";

    public static final String PERSON_CARD_MORE = "Person_Card_More";

    /**
     * The Shelf_Menu keys share one prefix; the bare Shelf_Menu value is distinct from each
     * suffixed item below it.
     */
    public static final String SHELF_MENU = "Shelf_Menu";

    public static final String SHELF_MENU_EDIT = "Shelf_Menu_Edit";

    public static final String SHELF_MENU_BOOKNAME = "Shelf_Menu_Bookname";

    public static final String SHELF_MENU_READ = "Shelf_Menu_Read";

    public static final String SHELF_MENU_WIFI = "Shelf_Menu_Wifi";

    public static final String SHELF_MENU_DOWNLOAD = "Shelf_Menu_Download";

    /**
     * Person_PV and Person_Home_PV are different strings, so the two views are counted apart.
     */
    public static final String PERSON_PV = "Person_PV";

    public static final String PERSON_HOME_PV = "Person_Home_PV";

    public static final String PERSON_MSG = "Person_Msg";

    public static final String PERSON_EXP = "Person_Exp";

    public static final String PERSON_VIP = "Person_VIP";

    public static final String PERSON_ACCOUNT = "Person_Account";

    public static final String PERSON_LOTTERY = "Person_Lottery";

    public static final String PERSON_EDIT = "Person_Edit";

    public static final String PERSON_RECHARGE = "Person_Recharge";

    public static final String PERSON_BOOKLIST = "Person_Booklist";

    public static final String PERSON_CLOUD = "Person_Cloud";

    public static final String PERSON_COLLECT = "Person_Collect";

    public static final String PERSON_NOTE = "Person_Note";

    /**
     * The My_Note pair breaks the Person_ prefix of its neighbours, so a filter on Person_ will
     * not match these two.
     */
    public static final String MY_NOTE_CLICK = "My_Note_Click";

    public static final String MY_NOTE_SHARE = "My_Note_Share";

    public static final String PERSON_SETTING = "Person_Setting";

    /**
     * The longer Person_VIP_Recharge value does not collide with Person_VIP or Person_Recharge,
     * since equality needs the whole string to match.
     */
    public static final String PERSON_VIP_RECHARGE = "Person_VIP_Recharge";
    /**
     * Declared with no blank line after the previous key but part of the same Person_ group.
     */
    public static final String PERSON_TASK = "Person_Task";


    /* 分类标签 */
    public static final String CATEGORY_REQUEST = "Category_Request";

    /**
     * Category_ keys split into request, click, image, filter, channel and pre groups; the four
     * Category_Filter_ keys each name one filter field.
     */
    public static final String CATEGORY_CLICK = "Category_Click";

    public static final String CATEGORY_IMAGE_PV = "Category_Image_PV";

    public static final String CATEGORY_IMAGE_CLICK = "Category_Image_Click";

    public static final String CATEGORY_FILTER_STATE = "Category_Filter_State";

    public static final String CATEGORY_FILTER_TYPE = "Category_Filter_Type";

    public static final String CATEGORY_FILTER_LABEL = "Category_Filter_Label";

    public static final String CATEGORY_FILTER_ORDER = "Category_Filter_Order";

    /**
     * Category_Default_Channel and Category_Channel_PV are separate keys, though both mention a
     * channel.
     */
    public static final String CATEGORY_DEFAULT_CHANNEL = "Category_Default_Channel";

    public static final String CATEGORY_MENU_CLICK = "Category_Menu_Click";

    public static final String CATEGORY_CHANNEL_SLIP = "Category_Channel_Slip";

    public static final String CATEGORY_CHANNEL_PV = "Category_Channel_PV";

    public static final String CATEGORY_PRE_CLICK = "Category_Pre_Click";

    /**
     * The Book_Tail_ keys are not declared in flow, page, card order, so check each value rather
     * than relying on position.
     */
    public static final String BOOK_TAIL_FLOW_CLICK = "Book_Tail_Flow_Click";

    public static final String BOOK_TAIL_PV = "Book_Tail_PV";

    public static final String BOOK_TAIL_CARD_END_CLICK = "Book_Tail_Card_End_Click";

    public static final String BOOK_TAIL_FLOW_PV = "Book_Tail_Flow_PV";

    public static final String BOOK_TAIL_CARD_PV = "Book_Tail_Card_PV";

    public static final String BOOK_TAIL_CARD_CLICK = "Book_Tail_Card_Click";

    public static final String BOOK_TAIL_MORE_CLICK = "Book_Tail_More_Click";

    /* 前导页 */

    /**
     * 前导页广告*
     */
    public static final String Splash_PV = "Splash_PV";

    /**
     * Splash_PV and Splash_Click use mixed-case constant names that match their values, unlike the
     * upper-case names used nearly everywhere else.
     */
    public static final String Splash_Click = "Splash_Click";

    /**
     * Lower snake_case value, matching the recharge and login keys rather than the Title_Case of
     * its neighbours.
     */
    public static final String ADD_DESKTOP_WIDGET = "add_desktop_widget";

    /**
     * 精准营销曝光*
     */
    public static final String PV_PR_LIST = "pv_pr_list";
    /**
     * 定制营销点击*
     */
    public static final String PV_PR_CUSTOM = "pv_pr_custom";

    /**
     * VIP_Search and VIP_Category are distinct from PV_VIP_BY_SEARCH and PV_VIP_BY_CATEGORY
     * further down; the two sets do not share a value.
     */
    public static final String VIP_SEARCH = "VIP_Search";

    public static final String VIP_CATEGORY = "VIP_Category";

    public static final String VIP_PRIVILEGE = "VIP_Privilege";

    public static final String VIP_CARD_PV = "VIP_Card_PV";

    public static final String VIP_CARD_CLICKED = "VIP_Card_Clicked";

    /**
     * The VIP_ card keys end in Clicked rather than Click, so a filter on "_Click" finds these
     * only as a prefix match.
     */
    public static final String VIP_MORE_CLICKED = "VIP_More_Clicked";


    /** 书单 **/
    public static final String BOOKLIST_TAB = "BookList_Tab";

    /**
     * The BookList_ values use a capital L while the constant names use BOOKLIST;
     * Discover_Booklist below uses a lowercase l, so the two spellings are different strings.
     */
    public static final String BOOKLIST_DONE = "BookList_Done";

    public static final String BOOKLIST_PV = "BookList_PV";

    public static final String BOOKLIST_REQUEST = "BookList_Request";

    public static final String BOOKLIST_FILTER_LABEL = "BookList_Filter_Label";

    public static final String BOOKLIST_FILTER_ORDER = "BookList_Filter_Order";

    public static final String BOOKLIST_DETAIL_PV = "BookList_Detail_PV";

    public static final String BOOKLIST_DETAIL_CLICK = "BookList_Detail_Click";

    public static final String BOOKLIST_FOUND_CLICK = "BookList_Found_Click";

    /**
     * 广场 *
     */
    public static final String DISCOVER_SCAN = "Discover_Scan";

    /**
     * The Discover_ keys name each entry and add separate Entrance and Content PV/Click pairs.
     */
    public static final String DISCOVER_BOOKLIST = "Discover_Booklist";

    public static final String DISCOVER_COMMENT = "Discover_Comment";

    public static final String DISCOVER_VIP = "Discover_VIP";

    public static final String DISCOVER_HELP = "Discover_Help";

    public static final String DISCOVER_OTHER = "Discover_Other";

    public static final String DISCOVER_ENTRANCE_PV = "Discover_Entrance_PV";

    public static final String DISCOVER_ENTRANCE_CLICK = "Discover_Entrance_Click";

    public static final String DISCOVER_CONTENT_PV = "Discover_Content_PV";

    public static final String DISCOVER_CONTENT_CLICK = "Discover_Content_Click";

    /**
     * 签到*
     */
    public static final String SIGN_FLOW_CARD_PV = "Sign_Flow_Card_PV";

    /**
     * The Sign_Flow_Card pair and the Sign_Book keys all share the Sign_ prefix with SIGN_CLICK
     * declared earlier.
     */
    public static final String SIGN_FLOW_CARD_CLICK = "Sign_Flow_Card_Click";

    public static final String SIGN_PV = "Sign_PV";

    public static final String SIGN_ENTRANCE_CLICK = "Sign_Entrance_Click";

    public static final String SIGN_TASK_ITEM_PV = "Sign_Task_Item_PV";

    public static final String SIGN_BOOK_PV = "Sign_Book_PV";

    public static final String SIGN_BOOK_CLICK = "Sign_Book_Click";

    public static final String SIGN_BOOK_ADD_ALL = "Sign_Book_Add_All";

    /**
     * Sign_Book_Add_All and Sign_Book_Add_Done are two separate keys.
     */
    public static final String SIGN_BOOK_ADD_DONE = "Sign_Book_Add_Done";

    /** 关键字搜索 **/
    public static final String SEARCH_HOT_WORD = "Search_Hot_Word";

    /**
     * The Search_ keys mostly come in PV and Click pairs per section; Search_Result_Clicked and
     * the Search_Result_Book_Read key break that pattern.
     */
    public static final String SEARCH_TAB_CLICK = "Search_Tab_Click";

    public static final String SEARCH_PV = "Search_PV";

    public static final String SEARCH_DEFAULT_PV = "Search_Default_PV";

    public static final String SEARCH_DEFAULT_DONE = "Search_Default_Done";

    public static final String SEARCH_CHANGE = "Search_Change";

    public static final String SEARCH_HOT_WORD_PV = "Search_Hot_Word_PV";

    public static final String SEARCH_KEYWORD = "Search_Keyword";

    public static final String SEARCH_AUTHOR_PV = "Search_Author_PV";

    public static final String SEARCH_AUTHOR_BOOK_CLICK = "Search_Author_Book_Click";

    public static final String SEARCH_AUTHOR_BOOK_PV = "Search_Author_Book_PV";

    /**
     * The Search_Think_ keys come in matching PV and Click pairs for local, book, type, author and
     * label items, with Search_Think_PV as the overall view.
     */
    public static final String SEARCH_THINK_LOCAL_PV = "Search_Think_Local_PV";

    public static final String SEARCH_THINK_LOCAL_CLICK = "Search_Think_Local_Click";

    public static final String SEARCH_THINK_BOOK_PV = "Search_Think_Book_PV";

    public static final String SEARCH_THINK_BOOK_CLICK = "Search_Think_Book_Click";

    public static final String SEARCH_THINK_TYPE_PV = "Search_Think_Type_PV";

    public static final String SEARCH_THINK_TYPE_CLICK = "Search_Think_Type_Click";

    public static final String SEARCH_THINK_AUTHOR_PV = "Search_Think_Author_PV";

    public static final String SEARCH_THINK_AUTHOR_CLICK = "Search_Think_Author_Click";

    public static final String SEARCH_THINK_PV = "Search_Think_PV";

    public static final String SEARCH_THINK_LABEL_PV = "Search_Think_Label_PV";

    public static final String SEARCH_THINK_LABEL_CLICK = "Search_Think_Label_Click";

    /**
     * The value ends in Clicked, unlike the Click suffix of the other Search_Result_ keys.
     */
    public static final String SEARCH_RESULT_CLICKED = "Search_Result_Clicked";

    public static final String SEARCH_RESULT_ADD = "Search_Result_Add";

    public static final String SEARCH_RESULT_PV = "Search_Result_PV";

    public static final String SEARCH_RESULT_PER_PV = "Search_Result_Per_PV";

    public static final String SEARCH_RESULT_PER_CLICK = "Search_Result_Per_Click";

    public static final String SEARCH_RESULT_AUTHOR_PV = "Search_Result_Author_PV";

    public static final String SEARCH_RESULT_AUTHOR_CLICK = "Search_Result_Author_Click";

    public static final String SEARCH_RESULT_REC_PV = "Search_Result_Rec_PV";

    public static final String SEARCH_RESULT_REC_CLICK = "Search_Result_Rec_Click";

    public static final String SEARCH_RESULT_BOOK_PV = "Search_Result_Book_PV";

    public static final String SEARCH_RESULT_BOOK_READ = "Search_Result_Book_Read";

    public static final String SEARCH_RESULT_LABEL_PV = "Search_Result_Label_PV";

    public static final String SEARCH_RESULT_LABEL_CLICK = "Search_Result_Label_Click";

    public static final String SEARCH_RESULT_BANNER_PV = "Search_Result_Banner_PV";

    public static final String SEARCH_RESULT_BANNER_CLICK = "Search_Result_Banner_Click";

    public static final String SEARCH_RESULT_TYPE_PV = "Search_Result_Type_PV";

    public static final String SEARCH_RESULT_TYPE_CLICK = "Search_Result_Type_Click";

    /** 云端 **/

    public static final String CLOUD_UPLOADING = "Cloud_Uploading";
    /**
     * The Newbie_ keys are declared without blank lines, as one contiguous block.
     */
    public static final String NEWBIE_PV = "Newbie_PV";
    public static final String NEWBIE_GET_CLICK = "Newbie_Get_Click";
    public static final String NEWBIE_GO_DONE = "Newbie_Go_Done";
    public static final String NEWBIE_MORE = "Newbie_More";
    public static final String NEWBIE_RULE_CLICK = "Newbie_Rule_Click";
    public static final String NEWBIE_ENTRY_PV = "Newbie_Entry_PV";
    public static final String NEWBIE_ENTRY_CLICK = "Newbie_Entry_Click";
    public static final String NEWBIE_LOGIN_CLICK = "Newbie_Login_Click";
    /**
     * The value is "Newbie_CardPV" with no underscore before PV, so it differs from the _PV suffix
     * style of Newbie_PV and Newbie_Entry_PV.
     */
    public static final String NEWBIE_CARDPV = "Newbie_CardPV";
    public static final String NEWBIE_CARD = "Newbie_Card";
    public static final String NEWBIE_LOGIN_DONE = "Newbie_Login_Done";

    /**
     * 更新*
     */
    public static final String UPDATE_PV = "Update_PV";
    /**
     * Update_Done and Update_Cancel are the two outcomes that follow Update_PV.
     */
    public static final String UPDATE_DONE = "Update_Done";
    public static final String UPDATE_CANCEL = "Update_Cancel";
    /**
     * 阅读时长弹窗*
     */
    public static final String READ_TIME_POPUPS = "Reading_Time_Popups";

    /**
     * The PAY_TYPE_ values repeat their constant names and differ from the recharge success
     * strings, so a payment type and a successful recharge never share a key.
     */
    public static final String PAY_TYPE_ALIPAY = "PAY_TYPE_ALIPAY";// 支付宝

    public static final String PAY_TYPE_QQ = "PAY_TYPE_QQ";// qq

    public static final String PAY_TYPE_WEIXIN = "PAY_TYPE_WEIXIN";// 微信

    public static final String PAY_TYPE_UNION = "PAY_TYPE_UNION";// 银联

    public static final String PAY_TYPE_SMS = "PAY_TYPE_SMS";// 短代

    public static final String PAY_TYPE_HUAWEI = "PAY_TYPE_HUAWEI";// 华为

    public static final String PAY_TYPE_CREDIT = "PAY_TYPE_CREDIT";//信用卡

    /**
     * The last PAY_TYPE_ key; it uses the same upper-case style as the other seven.
     */
    public static final String PAY_TYPE_PAYPAL = "PAY_TYPE_PAYPAL";//paypal
	
    // 统计广告点击
    public static final String ADVERT_CLICK_COUNT_CALC = "ADVERT_CLICK_COUNT_CALC";
    /**
     * 书籍评论增加的评论文字*
     */
    public static final String PV_COMMENTS_BY_ADD = "PV_COMMENTS_BY_ADD";
    /**
     * 从阅读界面点击书籍评论文字时候*
     */
    public static final String PV_COMMENTS_BY_START_OF_BOOKREADING = "PV_COMMENTS_BY_START_OF_BOOKREADING";
    /**
     * VIP界面点击分区*
     */
    public static final String PV_VIP_BY_CATEGORY = "PV_VIP_BY_CATEGORY";
    /**
     * VIP界面点击搜索*
     */
    public static final String PV_VIP_BY_SEARCH = "PV_VIP_BY_SEARCH";
    /**
     * 限免界面全部下载*
     */
    public static final String PV_PFBOOKS_BY_DOWNLOAD_ALL = "PV_PFBOOKS_BY_DOWNLOAD_ALL";
    /**
     * 关闭服务器消息*
     */
    public static final String PV_SERVER_MESSAGE_BY_CLOSE = "PV_SERVER_MESSAGE_BY_CLOSE";
    /**
     * 展示服务器消息*
     */
    public static final String PV_SERVER_MESSAGE_BY_SHOW = "PV_SERVER_MESSAGE_BY_SHOW";

    /**
     * 点击应用顶部下载按钮*
     */
    public static final String APK_DOWNLOAD_COUNT = "APK_DOWNLOAD_COUNT";

    /**
     * 书籍已阅读时长*
     */
    public static final String READ_TIME = "Reading_Time";

    /**
     * 护眼打开次数统计 *
     */
    public static final String EYE_COUNT_BY_OPEN = "EYE_COUNT_BY_OPEN";
    /**
     * 护眼关闭次数统计 *
     */
    public static final String EYE_COUNT_BY_CLOSE = "EYE_COUNT_BY_CLOSE";
    /**
     * 护眼使用时长统计
     */
    public static final String EYE_COUNT_BY_USED_TIME = "EYE_COUNT_BY_USED_TIME";

    /**
     * 点击设置*
     */
    public static final String SETTING_PV = "Setting_PV";
    /**
     * 点击换皮肤*
     */
    public static final String SETTING_THEME = "Setting_Theme";
    /**
     * 点击推送开关*
     */
    public static final String SETTING_PUSH = "Setting_Push";

    /**
     * Read_Setting_Used sits among the Setting_ keys but has a different prefix, so a filter on
     * Setting_ will not match it.
     */
    public static final String READ_SETTING_USED = "Read_Setting_Used";

    /**
     * 点击偏好设置*
     */
    public static final String SETTING_PRE = "Setting_Pre";
    /**
     * 点击清理缓存*
     */
    public static final String SETTING_DEL_CACHE = "Setting_Del_Cache";
    /**
     * 点击切换账号*
     */
    public static final String SETTING_SWITCH_ACCT = "Setting_Switch_Acct";
    /**
     * 点击备份与恢复*
     */
    public static final String SETTING_BACKUP = "Setting_Backup";
    /**
     * 点击选择空间*
     */
    public static final String SETTING_SAVE_LIST = "Setting_Save_List";
    /**
     * 点击关于*
     */
    public static final String SETTING_ABOUT = "Setting_About";

    /**
     * The Push_ constants here use mixed-case names that match their values; the next four use
     * upper-case names for the same value style.
     */
    public static final String Push_OpenReply = "Push_OpenReply"; // 打开回复页
    public static final String Push_OpenReward = "Push_OpenReward"; // 打开打赏界面

    public static final String PUSH_OPENSERIES = "Push_OpenSeries";
    public static final String PUSH_OPENBOOK = "Push_OpenBook";

    /**
     * The update-page and URL push keys, like PUSH_OPENSERIES and PUSH_OPENBOOK, are distinct
     * strings under the shared Push_Open prefix.
     */
    public static final String PUSH_OPENUPDATEBOOK = "Push_OpenUpdateBook"; // 推送统计-更新打开页
    public static final String PUSH_OPENURL = "Push_OpenURL"; // 推送统计-打开网址

    /**
     * The hobby values are lower snake_case; user_hobby is a separate key alongside the four
     * hobby_ values.
     */
    public static final String HOBBY_BOY = "hobby_boy";
    public static final String HOBBY_GIRL = "hobby_girl";
    public static final String HOBBY_PUBLISHING = "hobby_publishing";
    public static final String HOBBY_NONE = "hobby_none";
    public static final String USER_HOBBY = "user_hobby";

    /**
     * Feature_Channel and Feature_Home are separate from the per-zone Feature_ keys below.
     */
    public static final String FEATURE_CHANNEL = "Feature_Channel";
    public static final String FEATURE_HOME = "Feature_Home";

    // 特色专区-男生 begin
    public static final String FEATURE_CARD_MAN = "Feature_Card_Man";
    public static final String FEATURE_CARDPV_MAN = "Feature_CardPV_Man";
    public static final String FEATURE_TRUMPET_MAN = "Feature_Trumpet_Man";
    public static final String FEATURE_BAG_MAN = "Feature_Bag_Man";
    public static final String FEATURE_MORE_MAN = "Feature_More_Man";
    public static final String FEATURE_FOCUS_MAN = "Feature_Focus_Man";
    // 特色专区-男生 end

    // 特色专区-女生 begin
    public static final String FEATURE_CARD_WOMAN = "Feature_Card_WoMan";
    public static final String FEATURE_CARDPV_WOMAN = "Feature_CardPV_WoMan";
    public static final String FEATURE_TRUMPET_WOMAN = "Feature_Trumpet_WoMan";
    public static final String FEATURE_BAG_WOMAN = "Feature_Bag_WoMan";
    public static final String FEATURE_MORE_WOMAN = "Feature_More_WoMan";
    public static final String FEATURE_FOCUS_WOMAN = "Feature_Focus_WoMan";
    // 特色专区-女生 end

    // 特色专区-出版 begin
    public static final String FEATURE_CARD_PUBLISH = "Feature_Card_Publish";
    /**
     * The publish group declares Focus before More, the reverse of the man and woman groups; only
     * the values matter, not the order.
     */
    public static final String FEATURE_CARDPV_PUBLISH = "Feature_CardPV_Publish";
    public static final String FEATURE_TRUMPET_PUBLISH = "Feature_Trumpet_Publish";
    public static final String FEATURE_BAG_PUBLISH = "Feature_Bag_Publish";
    public static final String FEATURE_FOCUS_PUBLISH = "Feature_Focus_Publish";
    public static final String FEATURE_MORE_PUBLISH = "Feature_More_Publish";
    // 特色专区-出版 end

    // 特色专区-免费
    public static final String FEATURE_CARD_FREE = "Feature_Card_Free";
    /**
     * The free group has CardPV, Trumpet, Focus and More keys and shares the Feature_<Item>_<Zone>
     * pattern of the other zones.
     */
    public static final String FEATURE_CARDPV_FREE = "Feature_CardPV_Free";
    public static final String FEATURE_TRUMPET_FREE = "Feature_Trumpet_Free";
    public static final String FEATURE_FOCUS_FREE = "Feature_Focus_Free";
    public static final String FEATURE_MORE_FREE = "Feature_More_Free";

    // 任务中心
    public static final String TASK_CENTER_CLICK = "Task_Center_Click";

    /**
     * The Speaking_ keys cover voice name, engine, time interval and page view; the engine value
     * is spelled "Speaking_Engin".
     */
    public static final String SPEAKING_VOICENAME = "Speaking_VoiceName";

    public static final String SPEAKING_ENGIN = "Speaking_Engin";

    public static final String SPEAKING_TIMEINTERVAL = "Speaking_TimeInterval";

    public static final String SPEAKING_PV = "Speaking_PV";
    /**
     * 桌面小部件设置 *
     */
    public static final String WIDGET_SET = "Widget_Set";
    /**
     * 签到*
     */
    public static final String WIDGET_SIGN = "Widget_Sign";
    /**
     * 限免浏览*
     */
    public static final String WIDGET_LIMIT = "Widget_Limit";
    /**
     * 最近浏览*
     */
    public static final String WIDGET_RECENTLY = "Widget_Recently";
    /**
     * 排行榜*
     */
    public static final String WIDGET_RANKING = "Widget_Ranking";
    /**
     * 用户登录方式*
     */
    public static final String LOGIN_MODE = "Login_Mode";

	/**
	 * The Book_Detail_ keys pair a _PV with a click-style key for list, everyone and friends;
	 * Book_Detail_Card_PV has no click partner here.
	 */
	public static final String BOOK_DETAIL_LIST_PV = "Book_Detail_List_PV";

	public static final String BOOK_DETAIL_LIST = "Book_Detail_List";

	public static final String BOOK_DETAIL_EVERYONE_PV = "Book_Detail_Everyone_PV";

    public static final String BOOK_DETAIL_EVERYONE = "Book_Detail_Everyone";

    public static final String BOOK_DETAIL_FRIENDS_PV = "Book_Detail_Friends_PV";

    public static final String BOOK_DETAIL_FRIENDS = "Book_Detail_Friends";

    public static final String BOOK_DETAIL_CARD_PV = "Book_Detail_Card_PV";
    /**
     * 点击奖券说明 *
     */
    public static final String COUPON_DETAIL = "Coupon_Detail";

	/**
	 * Coupon_Get and Coupon_PV follow Coupon_Detail and keep its Title_Case style.
	 */
	public static final String COUPON_GET = "Coupon_Get";

	public static final String COUPON_PV = "Coupon_PV";

    public static final String BOOK_DETAIL_CLICK = "Book_Detail_Click";

    public static final String BOOK_DETAIL_PV = "Book_Detail_PV";

    /**
     * The Convert_Code_ and Account_ keys are declared as one contiguous block, one key per line.
     */
    public static final String CONVERT_CODE_ENTITY = "Convert_Code_Entity";
    public static final String CONVERT_CODE_DONE = "Convert_Code_Done";
    public static final String CONVERT_CODE_RECORD = "Convert_Code_Record";
    public static final String ACCOUNT_RECHARGE = "Account_Recharge";
    public static final String ACCOUNT_CONVERT_CODE = "Account_Convert_Code";
    public static final String ACCOUNT_BILL = "Account_Bill";
    public static final String ACCOUNT_RECHARGE_VIP = "Account_Recharge_VIP";
    /**
     * The VIP_Buy_ keys end in Clicked or Done, matching VIP_CARD_CLICKED rather than the _Click
     * suffix used elsewhere.
     */
    public static final String VIP_BUY_PV = "VIP_Buy_PV";
    public static final String VIP_BUY_PRIVILEGE_CLICKED = "VIP_Buy_Privilege_Clicked";
    public static final String VIP_BUY_RULE_CLICKED = "VIP_Buy_Rule_Clicked";
    public static final String VIP_BUY_CLICKED = "VIP_Buy_Clicked";
    public static final String VIP_BUY_POSITION_DONE = "VIP_Buy_Position_Done";
    public static final String VIP_BUY_POSITION_CLICKED = "VIP_Buy_Position_Clicked";
    public static final String VIP_BUY_ENTER_VIP_CLICKED = "VIP_Buy_Enter_Vip_Clicked";
    /**
     * VIP_Buy_Other is the last key in the class.
     */
    public static final String VIP_BUY_OTHER = "VIP_Buy_Other";
}
