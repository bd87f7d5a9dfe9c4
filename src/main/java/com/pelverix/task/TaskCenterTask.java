package com.pelverix.task;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务中心
 */
public class TaskCenterTask {

    /**
     * 在线参数 taskcenter_goldnum 取不到时各任务的金豆数：没有配置的任务不显示金豆数
     */
    public static Map<String, Integer> getDefaultGoldCounts() {
        // A new map on each call, so callers may fill it.
        return new HashMap<String, Integer>();
    }
}
