package com.pelverix.task;

import com.pelverix.core.ReadRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 书架上各书的阅读记录缓存(书籍ID -> 阅读记录)
 */
public class ReadRecordUtil {

    /**
     * Shared static map. ConcurrentHashMap refuses null keys and values.
     */
    private static final Map<String, ReadRecord> readRecordMap = new ConcurrentHashMap<String, ReadRecord>();

    public static Map<String, ReadRecord> getReadRecordMap() {
        return readRecordMap;
    }
}
