package com.core.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 全局共用的Gson实例(Gson本身线程安全)
 */
public class GsonUtil {

    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public static Gson getGson() {
        return gson;
    }
}
