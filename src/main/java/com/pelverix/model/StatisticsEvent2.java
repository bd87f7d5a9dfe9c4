/*
 * Defines the event-name strings used for statistics, grouped by area: welcome flow, login,
 * recharge, member center, batch and single-chapter purchase in the reader, day/night switching,
 * shelf, reader navigation, settings and rewards, and the audio player. Each constant is a fixed
 * string, so changing a value changes the name that gets reported. Some pairs share the same
 * description yet carry different values, such as Recharge_Done and Recharge_Method_Done, so
 * choose a constant by its value. The class has no instance state.
 */
package com.pelverix.model;

import java.io.Serializable;

/** 统计事件名 */
public class StatisticsEvent2 implements Serializable{

    /**
     * The class declares only static constants, so this value matters only if an instance is
     * serialized.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 领取福利点击
     */
    public static final String WELCOME_CASUAL="Welcome_Casual";
    /**
     * 领取福利提示
     */
    public static final String WELCOME_CASUAL_HINT="Welcome_Casual_Hint";

    /**
     * The welcome-flow login event, kept apart from the Person_Login and Recharge_Login events
     * below.
     */
    public static final String WELCOME_LOGIN="Welcome_Login";

    /**
     * Differs from WELCOME_LOGIN only by the _Done suffix.
     */
    public static final String WELCOME_LOGIN_DONE="Welcome_Login_Done";



    /**
     * Follows the same Area_Action pattern as the other names, here Welcome plus PV.
     */
    public static final String WELCOME_PV="Welcome_PV";

    /**
     * 微信登录点击
     * */
    public static final String Person_Login="Person_Login";

    /**
     * 微信登录完成
     */
    public static final String Person_Login_Done="Person_Login_Done";

    /**
     * 充值跳转次数
     */
    public static final String Recharge_Login="Recharge_Login";

    /**
     * 充值成功
     */
    public static final String Recharge_Done="Recharge_Done";

    /**
     * 充值入口
     */
    public static final String Recharge_Event="Recharge_Event";

    /**
     * 充值页 PV
     */
    public static final String Recharge_PV="Recharge_PV";

    /**
     * 充值页方式点击
     */
    public static final String Recharge_Method_Click="Recharge_Method_Click";
    /**
     * 充值成功
     */
    public static final String Recharge_Method_Done="Recharge_Method_Done";

    /**
     * 充值帮助点击
     */
    public static final String Recharge_Help="Recharge_Help";
    /**
     * 充值档点击
     */
    public static final String Recharge_Grade="Recharge_Grade";


    /**
     * 充值页面来源
     */
    public static final String Recharge_Source="Recharge_Source";



    /**
     * 充值登录完成
     * */
    public static final String Recharge_Login_Done="Recharge_Login_Done";

    /**
     * 会员中心的onPV
     * */
    public static final String Person_Balance="Person_Balance";
    /**
     * 会员中心帮助
     * */
    public static final String Person_Help="Person_Help";

    /**
     * 会员中心评论
     * */
    public static final String Person_Comment="Person_Comment";



    /**
     * 打开书籍阅读的PV
     */
    public static final String Read_Batch_PV="Read_Batch_PV";

    /**
     * 批量购买PV
     */
    public static final String Read_Batch_Pur_PV="Read_Batch_Pur_PV";


    /**
     * 批量购买档点击
     */
    public static final String Read_Batch_Pur_Click="Read_Batch_Pur_Click";

    /**
     * 点击批量购买
     */
    public static final String Read_Batch_Purchase="Read_Batch_Purchase";

    /**
     * 点击批量购买的充值
     */
    public static final String Read_Batch_Recharge="Read_Batch_Recharge";


    /**
     * 打开付费单章PV
     */
    public static final String Read_Single_PV="Read_Single_PV";

    /**
     * 单章购买PV
     */
    public static final String Read_Single_Pur_PV="Read_Single_Pur_PV";


    /**
     * 单章购买档点击
     */
    public static final String Read_Single_Pur_Click="Read_Single_Pur_Click";

    /**
     * 点击单章购买
     */
    public static final String Read_Single_Purchase="Read_Single_Purchase";

    /**
     * 点击单章购买的充值
     */
    public static final String Read_Single_Recharge="Read_Single_Recharge";



    /**
     *切换日夜间的PV
     */

    public static final String PRE_TINT_PV="Pre_Tint_PV";

    /**
     *点击切换日夜间
     */

    public static final String PRE_TINT_CLICK="Pre_Tint_Click";


    /**
     *日夜间生效的标志
     */

    public static final String PRE_TINT_DONE="Pre_Tint_Done";

    /**
     *单章自动购买的标志
     */

    public static final String Read_Single_Auto="Read_Single_Auto";


    /**
     *免费章节点击拦截
     */

    public static final String Feature_Free_Pre="Feature_Free_Pre";

    /**
     * 书架带有优惠图标的书籍PV
     */
    public static final String Shelf_Discounts_PV="Shelf_Discounts_PV";;

    /**
     * 书架带有优惠图标的书籍Click
     */
    public static final String Shelf_Discounts_Click="Shelf_Discounts_Click";;

    /**
     *阅读页面章节评论
     */
    public static final String Read_Chapter_Comment="Read_Chapter_Comment";

    /**
     *单章BatchitemPV
     */
    public static final String Read_Single_Item_PV="Read_Single_Item_PV";

    /**
     *单章BatchItemClick
     */
    public static final String Read_Single_Item_Click="Read_Single_Item_Click";

    /**
     *批量BatchitemPV
     */
    public static final String Read_Batch_Item_PV="Read_Batch_Item_PV";

    /**
     *批量BatchItemClick
     */
    public static final String Read_Batch_Item_Click="Read_Batch_Item_Click";

    /**
     * 书架里面的书籍点击
     */
    public static final String Shelf_Inside_Book_Done="Shelf_Inside_Book_Done";

    /**
     * 书架里面的书籍阅读
     */
    public static final String Shelf_Inside_Book_Read="Shelf_Inside_Book_Read";

    /**
     * 删除书籍
     */
    public static final String Shelf_Inside_Book_Delete="Shelf_Inside_Book_Delete";

    /**
     * 交易成功上报
     */
    public static final String Purchase_Succeed="Purchase_Succeed";

    /**
     * 书架点击签到
     */
    public static final String Shelf_Sign_Click="Shelf_Sign_Click";

    /**
     * 书架封面推荐PV
     */
    public static final String Shelf_Cover_Rec_PV="Shelf_Cover_Rec_PV";

    /**
     * 书架封面推荐Click
     */
    public static final String Shelf_Cover_Rec_Click="Shelf_Cover_Rec_Click";

    /**
     * 书架今日PV
     */
    public static final String SHELF_TODAY_PV="Shelf_Today_PV";

    /**
     * 书架今日Click
     */
    public static final String SHELF_TODAY_CLICK="Shelf_Today_Click";

    /**
     * 书架最近阅读点击
     */
    public static final String Shelf_Recently_Read_Click="Shelf_Recently_Read_Click";

    /**
     * 阅读页面导航点击
     */
    public static final String Read_Nav_Click="Read_Nav_Click";

    /**
     * 阅读页面Tabbar点击
     */
    public static final String Read_Tabbar_Click="Read_Tabbar_Click";

    /**
     * 福袋兑换点击
     */
    public static final String FEATURE_BAG_EXCHANGE="Feature_Bag_Exchange";

    /**
     * 阅读页面设置使用
     */
    public static final String Read_Setting_Used="Read_Setting_Used";

    /**
     * 阅读页面打赏点击
     */
    public static final String Read_Reward_Click="Read_Reward_Click";

    /**
     * 阅读页面打赏PV
     */
    public static final String Read_Reward_PV="Read_Reward_PV";


    /**
     * 阅读页面摘抄分享
     */
    public static final String READ_EXCERPT_SHARE="Read_Excerpt_Share";

    /**
     * 阅读进度点击
     */
    public static final String Read_Schedule_Click="Read_Schedule_Click";

    /**
     * 播放页PV
     */
    public static final String Player_PV="Player_PV";

    /**
     * 播放开启关闭定时入口Click
     */
    public static final String Player_Timing_Click="Player_Timing_Click";

    /**
     * 定时PV
     */
    public static final String Player_Timing="Player_Timing";

    /**
     * 播放页Top分享按钮Click
     */
    public static final String Player_Share_Click="Player_Share_Click";

    /**
     * 播放页Top下载按钮Click
     */
    public static final String Player_Download_Click="Player_Download_Click";

    /**
     * 评论
     */
    public static final String Player_Comment_Click="Player_Comment_Click";

    /**
     * 播放列表入口
     */
    public static final String Player_Playlist_Click="Player_Playlist_Click";

    /**
     * Listen Top 按钮上报
     */

    public static final String Listen_TopBtn_PV="Listen_TopBtn_PV";


    /**
     * Pairs with Listen_TopBtn_PV above; the two values differ only in the last part, Click versus
     * PV.
     */
    public static final String Listen_TopBtn_Click="Listen_TopBtn_Click";


    /**
     * 听书页面操作
     */

    public static final String SPEAKING_OPERATION="Speaking_Operation";

}
