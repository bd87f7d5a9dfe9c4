package com.pelverix.util;

import com.pelverix.model.MsgItem;

import java.util.Comparator;

/**
 * 消息按时间倒序(时间为 yyyy-MM-dd HH:mm:ss 文本，按文本比较即按时间比较)
 */
public class MsgItemDateComparator implements Comparator<MsgItem> {

    @Override
    public int compare(MsgItem a, MsgItem b) {
        // A missing time counts as the empty string, so those messages sort last.
        String da = a.getDateTime() == null ? "" : a.getDateTime();
        String db = b.getDateTime() == null ? "" : b.getDateTime();
        return db.compareTo(da);
    }
}
