/*
 * Describes one HTTP API call. Subclasses supply the URL, method, headers, signing headers, common
 * parameters and body map, and callers may attach business parameters through cbdParamMap along
 * with a result Type. A static map shared by all instances records when each full URL was last
 * run, and getTimeInterval gives a per-call interval to go with it.
 */
package com.pelverix.model;

import com.core.sdk.utils.HttpUtil;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class RequestParam {

    public final static String KEY_INVOKE_TIME_INTERVAL = "__KEY_INVOKE_TIME_INTERVAL__";

    /**
     * Keyed by full URL, with epoch milliseconds stored as a string; being a ConcurrentHashMap, it
     * accepts updates from several threads.
     */
    private static final Map<String,String> invokeMap = new ConcurrentHashMap<>();

    public RequestParam(){

    }

    Map<String ,Object> cbdParamMap;

    private Type resultType;

    public void setResultType(Type resultType) {
        this.resultType = resultType;
    }

    public Type getResultType(){
        return resultType;
    }

    public Map<String, Object> getCbdParamMap() {
        return cbdParamMap;
    }

    public void setCbdParamMap(Map<String, Object> cbdParamMap) {
        this.cbdParamMap = cbdParamMap;
    }

    public abstract String getPrefixUrl();

    public abstract Map<String, String> getHeaderMap();
    public abstract Map<String, String> getVerifyMap();
    public abstract Map<String, Object> getCSIParamMap();
    public abstract Map<String,Object> getSendMap();

    public abstract HttpUtil.Method getMethod();
    public abstract String getUrl();

    /**
     * 获取当前接口调用时间间隔
     */
    public abstract long getTimeInterval();
    public abstract boolean needEncryption();
    public abstract boolean isUseJWT();

    /**
     * 设置当前接口上次执行时间为，当前时间
     */
    public final void setLastExecTime(){
        // Keys on getUrl, so requests that share a full URL share one timestamp.
        setLastExecTime(getUrl());
    }

    public final long getLastExecTime(){
        return getLastExecTime(getUrl());
    }

    public static void setLastExecTime(String url){
        invokeMap.put(url , ""+System.currentTimeMillis());
    }

    public static long getLastExecTime(String url){
        // A URL that was never recorded returns 0, so the current time minus it is the whole epoch
        // span.
        if(invokeMap.containsKey(url)){
            return Long.parseLong(invokeMap.get(url));
        }
        return 0;
    }
}
