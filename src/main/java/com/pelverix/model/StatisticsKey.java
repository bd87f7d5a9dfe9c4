/*
 * Defines the parameter-key strings attached to statistics events. They cover app, user and book
 * ids; purchase details such as type, count, price and gold; and user type, version code, channel,
 * hobby tag and starting chapter. The keys marked bookstatistic in their comments form one group,
 * and every value is lower-case with underscores.
 */
package com.pelverix.model;

import java.io.Serializable;

/** 统计参数名 */
public class StatisticsKey implements Serializable{
    private static final long serialVersionUID = 1L;

    /** 默认的 key */
    public static final String APP_NAME_ID="app_name_id";

    /** 用户id */
    public static final String USER_ID="user_id";

    /** 书籍id */
    public static final String BOOK_ID="book_id";

    /** 购买类型===bookstatistic */
    public static final String PAY_TYPE="pay_type";

    /** 购买数量===bookstatistic */
    public static final String BUY_COUNT="buy_count";

    /** 书籍价格===bookstatistic */
    public static final String PRICE="price";

    /**  金币数量===bookstatistic*/
    public static final String GOLD_NUM="gold_num";

    /** 用户类型===bookstatistic*/
    public static final String USER_TYPE="user_type";

    /**  版本===bookstatistic */
    public static final String VERSION_CODE="version_code";

    /**    渠道id===bookstatistic*/
    public static final String CHANNEL_ID="channel_id";

    /** 兴趣标签Id===bookstatistic*/
    public static final String HOBBY_TAG_ID="hobby_tag_id";

    /** 开始阅读的章节id===bookstatistic*/
    public static final String START_CHAPTER_ID="start_chapter_id";
}
