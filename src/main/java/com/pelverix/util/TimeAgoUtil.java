/*
 * Turns a timestamp into a short Chinese relative label: days, hours, minutes or seconds followed
 * by 前, or 刚刚 for under two seconds or a future time.
 */
package com.pelverix.util;

public class TimeAgoUtil {

    public static String formatTimeAgo(long timeStamp){
        StringBuffer sb=new StringBuffer();
        long time=0;
        // Values with fewer than 13 digits are treated as seconds and scaled to milliseconds.
        if(String.valueOf(timeStamp).length()<13){
            time=timeStamp*1000;
        }else{
            time=timeStamp;
        }
        long agoTime = System.currentTimeMillis() - time;
        long second = (long) Math.ceil(agoTime/1000);
        long minute = (long) Math.ceil((agoTime/60)/1000.0f);
        // Hours and larger units are rounded up, so 90 minutes gives hour 2 and "2小时前".
        long hour = (long) Math.ceil(((agoTime/60)/60)/1000.0f);
        long day = (long) Math.ceil((((agoTime/24)/60)/60)/1000.0f);
        if (day-1>0) {
            sb.append(day+"天");
        }else if(hour-1 > 0 ){
            if (hour>=24) {
                sb.append("1天");
            }else{
                sb.append(hour+"小时");
            }
        }else if(minute-1 > 0){
            if(minute==60){
                sb.append("1小时");
            }else{
                sb.append(minute+"分钟");
            }
        }else if(second-1 > 0){
            if(second==60){
                sb.append("1分钟");
            }else{
                sb.append(second+"秒");
            }
        }else{
            sb.append("刚刚");
        }
        if(!sb.toString().equals("刚刚")){
            sb.append("前");
        }
        return sb.toString();
    }
}
