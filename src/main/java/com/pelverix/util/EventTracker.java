package com.pelverix.util;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书籍行为统计(打开详情、购买、阅读时长、评分、收藏)。
 * 界面可见时事件直接上报，界面都不可见时先排队，下一个界面显示(flushTracker)时再报。
 */
public class EventTracker {

    private static final String TAG = "EventTracker";

    /**
     * Each entry is {eventId, map, value}; the list and sessionActive are only touched under its
     * lock.
     */
    private static final List<Object[]> pending = new ArrayList<Object[]>();

    /**
     * False at start, so events before the first screen shows are queued.
     */
    private static boolean sessionActive;

    public static void trackEvent(Context context, String eventId, Map<String, Object> params) {
        record(context, eventId, toStringMap(params), 0);
    }

    public static void trackEventWithLabel(Context context, String label, String eventId, Map params) {
        Map<String, String> map = toStringMap(params);
        // label replaces any "label" key in params.
        map.put("label", label);
        record(context, eventId, map, 0);
    }

    public static void trackBookDetailInfo(Context context, String bookId, Map<String, Object> params) {
        Map<String, String> map = toStringMap(params);
        map.put("book_id", bookId);
        record(context, "BFD_BOOK_INFO", map, 0);
    }

    public static void trackBookDetailOpen(Context context, String bookId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("book_id", bookId);
        record(context, "BFD_BOOK_OPEN", map, 0);
    }

    public static void trackValue(Context context, String bookId, float score, int count) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("book_id", bookId);
        map.put("score", String.valueOf(score));
        // count is the event value; 0 or less reports a plain event.
        record(context, "BFD_BOOK_SCORE", map, count);
    }

    public static void onPageStart(Context context, String page) {
        try {
            MobclickAgent.onPageStart(page);
        } catch (Throwable e) {
            Log.w(TAG, "onPageStart", e);
        }
    }

    public static void onPageEnd(Context context, String page) {
        try {
            MobclickAgent.onPageEnd(page);
        } catch (Throwable e) {
            Log.w(TAG, "onPageEnd", e);
        }
    }

    /**
     * 不继承SupperActivity的界面用它开始会话
     */
    public static void trackResume(Context context) {
        try {
            MobclickAgent.onResume(context);
        } catch (Throwable e) {
            Log.w(TAG, "onResume", e);
        }
        // Flushed after onResume, so queued events fall into the new session.
        flushTracker(context);
    }

    public static void trackPause(Context context) {
        // Stopped first, so events from here on are queued and not sent into a closing session.
        pauseSession(context);
        try {
            MobclickAgent.onPause(context);
        } catch (Throwable e) {
            Log.w(TAG, "onPause", e);
        }
    }

    /**
     * 界面显示：会话开始，排队的事件上报
     */
    @SuppressWarnings("unchecked")
    public static void flushTracker(Context context) {
        List<Object[]> toSend;
        // Copy and clear under the lock, then send outside it, so slow reporting does not block
        // record().
        synchronized (pending) {
            sessionActive = true;
            toSend = new ArrayList<Object[]>(pending);
            pending.clear();
        }
        // Queued events go out oldest first.
        for (Object[] e : toSend) {
            send(context, (String) e[0], (Map<String, String>) e[1], (Integer) e[2]);
        }
    }

    /**
     * 界面隐藏：之后的事件排队
     */
    public static void pauseSession(Context context) {
        synchronized (pending) {
            sessionActive = false;
        }
    }

    private static void record(Context context, String eventId, Map<String, String> map, int value) {
        synchronized (pending) {
            if (!sessionActive) {
                // At most 200 queued; the oldest is dropped to make room.
                if (pending.size() >= 200) {
                    pending.remove(0);
                }
                pending.add(new Object[]{eventId, map, value});
                return;
            }
        }
        // Sent outside the lock for the same reason as in flushTracker.
        send(context, eventId, map, value);
    }

    private static void send(Context context, String eventId, Map<String, String> map, int value) {
        try {
            if (value > 0) {
                MobclickAgent.onEventValue(context, eventId, map, value);
            } else {
                MobclickAgent.onEvent(context, eventId, map);
            }
        } catch (Throwable e) {
            Log.w(TAG, "report " + eventId, e);
        }
    }

    private static Map<String, String> toStringMap(Map<?, ?> params) {
        Map<String, String> map = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<?, ?> e : params.entrySet()) {
                // Entries with a null key or value are dropped; the rest become strings, 3 becomes
                // "3".
                if (e.getKey() != null && e.getValue() != null) {
                    map.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
            }
        }
        return map;
    }
}
