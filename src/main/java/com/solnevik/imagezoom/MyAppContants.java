/*
 * Holds app-wide constants and a few mutable static fields that any code in the app can read or
 * change: message keys for bitmaps, page turns, title, bookshelf and waiting, plus integer book
 * states.
 */
package com.solnevik.imagezoom;

public class MyAppContants {

    public static String tempKey;
    public static boolean enableClick = true;

    /**
     * Sits below the download states, which rise from 0 for prepare to 4 for done.
     */
    public static final int BOOK_STATE_NOTHING = -1;

    public static int downLoadingItemIndex = 0;

    public final static String APP_NAME = "com.pelverix.magz-itsd";
    /**
     * All these string keys differ, so each names one message.
     */
    public final static String SETBMP = "set_bitmap";
    public final static String SETCURBMP = "set_cur_bitmap";
    public final static String TURN_NEXT = "turning_next";
    public final static String TURN_LAST = "turning_last";
    public final static String SHOW_TITLE = "show_you_sisiter";
    public final static String REORDER_BOOKSHELF = "reorder_bookshelf";
    public final static String SHOW_WAITING = "show_waiting";
    public static boolean isDownLoadingItemVisible = true;

    // 书籍准备下载
    public final static int BOOK_STATE_PREPARE = 0;
    // 书籍正在下载
    public final static int BOOK_STATE_DOWNLOADING = 1;
    // 书籍下载完成，等待解析
    public final static int BOOK_STATE_WAITPARSE = 2;
    // 书籍解析成功
    public final static int BOOK_STATE_PARSE = 3;
    // 下载解析完成
    public final static int BOOK_STATE_DONE = 4;
}
