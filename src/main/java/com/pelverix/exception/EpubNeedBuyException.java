/*
 * Checked exception that can carry the index of a chapter that must be bought.
 */
package com.pelverix.exception;

public class EpubNeedBuyException extends Exception {

    /**
     * Stays 0 unless the message-and-index constructor or setChapterIndex sets it, so a value of 0
     * may mean chapter 0 or that no index was given.
     */
    private int chapterIndex = 0;

    public EpubNeedBuyException() {
        super();
    }

    public EpubNeedBuyException(String message, int chapterIndex) {
        super(message);
        this.chapterIndex = chapterIndex;
    }

    public EpubNeedBuyException(String message, Throwable cause) {
        super(message, cause);
    }

    public EpubNeedBuyException(Throwable cause) {
        super(cause);
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }
}
