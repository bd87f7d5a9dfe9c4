/*
 * Holds one book series for display, with a numeric count and a createDate string, and turns them
 * into a ranking label. order selects which label getOrderDesc builds: popularity, favourites,
 * tips or publish date. The popularity label abbreviates to units of ten thousand, and the date
 * case parses createDate and passes the millisecond time to getStandardDate for a relative-day
 * phrase. Every branch that has nothing to show returns null, so callers must handle a null label.
 */
package com.pelverix.model.bookdetail;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.StringUtil;

import java.io.Serializable;
import java.util.List;

public class BookRelatedSeries implements Serializable{

    /**
     * 	系列实体类
     * (系列相关的数据，包括系列的排名，封面、收藏数、打赏数、创建日期)
     */

    private static final long serialVersionUID = 1L;
    /**
     * 系列ID
     */
    private String id;
    /**
     * 系列名称
     */
    private String name;
    /**
     * 系列简介
     */
    private String desc;
    /**
     * 作者名字
     */
    private String userName;
    /**
     * 人气、收藏、打赏数
     */
    private String num;
    /**
     * 标签
     */
    private String tag;
    /**
     * 排名，0：人气，1：收藏，2：打赏，3：创建日期
     */
    private int order=1;
    /**
     * 是否收藏
     */
    private boolean isCollected=false;
    /**
     * 是否是我的创建
     */
    private boolean isMyPublish=false;
    /**
     * 系列封面
     */
    private List<String> urls;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getNum() {
        return num;
    }
    public void setNum(String num) {
        this.num = num;
    }
    public String getTag() {
        return tag;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    public int getOrder() {
        return order;
    }
    public void setOrder(int order) {
        this.order = order;
    }
    public boolean isCollected() {
        return isCollected;
    }
    public void setCollected(boolean isCollected) {
        this.isCollected = isCollected;
    }
    public boolean isMyPublish() {
        return isMyPublish;
    }
    public void setMyPublish(boolean isMyPublish) {
        this.isMyPublish = isMyPublish;
    }
    public List<String> getUrls() {
        return urls;
    }
    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    /**
     * Text in "yyyy-MM-dd HH:mm:ss" form; it is read only by getOrderDesc when order is 3.
     */
    private String createDate;

    /**
     * Returns null for any order outside 0 to 3, for a count that is not positive in cases 0 to 2,
     * and for an empty or unparsable createDate in case 3.
     */
    public String getOrderDesc(){
        int  number=0;
        try {
            // A null, non-numeric or overflowing num throws here and is swallowed, so number stays
            // 0 and the label ends up null.
            number=Integer.valueOf(num);
        }catch (Exception e){}
        switch (order){
            case 0:
                if(number>=10000){
                    // Splits the count into whole ten-thousands plus one truncated decimal digit:
                    // 12345 gives 1 and 2345/1000=2, so "1.2万人气". For 10500 the digit is 0 and is
                    // dropped, giving "1万人气".
                    int megan=(number/10000);
                    int qian=(number%10000);
                    qian=qian/1000;
                    return megan+(qian<=0 ? "":("."+qian))+"万人气";
                }
                // Values from 1 to 9999 are shown as a plain count.
                if(number<10000 && number>0){
                    return number+"人气";
                }
                break;
            case 1:
                if(number>0){
                    return number+"人收藏";
                }
                break;
            case 2:
                if(number>0){
                    return number+"人打赏";
                }
                break;
            case 3:
                // An empty date yields no label instead of reaching the parser.
                if(StringUtil.isEmpty(createDate)){
                    return null;
                }
                try {
                    // The parse result is in milliseconds, so getStandardDate gets at least 13
                    // digits and does not rescale it.
                    long time= DateUtil.getMillonsByDateStr(createDate,"yyyy-MM-dd HH:mm:ss");
                    return getStandardDate(time);
                }catch (Exception e){
                    return null;
                }
            default:return null;
        }
        return null;
    }

    /**
     * Turns a time into a day label followed by "发布". The label is today, yesterday or the day
     * before for 0, 1 and 2 whole days elapsed; beyond that it is a month.day form, or a full
     * year.month.day form once more than 365 days have passed.
     */
    protected String getStandardDate(long time) {
        StringBuffer sb = new StringBuffer();
        long t = time;
        // A value with fewer than 13 digits is taken as seconds and scaled to milliseconds, so a
        // 10-digit seconds value becomes a normal millisecond time.
        if(String.valueOf(t).length()<13){
            t=t*1000;
        }
        long now= System.currentTimeMillis();
        // hour and day are counted in seconds, which is why the difference is divided by day and
        // then by 1000.
        long hour=60*60;
        long day=hour*24;
        // Long division truncates to whole days: 50 hours gives 180000000/86400=2083, then
        // /1000=2, so the result is "前天发布". A time in the future gives a negative value and falls
        // into "今天".
        long dif=(long)Math.ceil((now-t)/day/1000);
        if (dif < 1) {
            sb.append("今天");
        } else if (dif >= 1 && dif < 2) {
            sb.append("昨天");
        } else if (dif >= 2 && dif < 3) {
            sb.append("前天");
        } else if (dif > 365) {
            sb.append(DateUtil.formatDate(t,"yyyy.MM.dd"));

        } else {
            sb.append( DateUtil.formatDate(t,"MM.dd"));

        }
        sb.append("发布");
        return sb.toString();
    }

}
