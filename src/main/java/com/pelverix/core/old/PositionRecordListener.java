/*
 * Callback contract for reading-position record changes and for books being opened or closed,
 * keyed by record or book id.
 */
package com.pelverix.core.old;

import com.pelverix.model.PageInfoPositionRecord;

public interface PositionRecordListener {
    void onRecordAdded(PageInfoPositionRecord record);

    void onBookRecordAdded(String bookID, PageInfoPositionRecord record);

    void onRecordRemoved(String bookID);

    void onBookRecordUpdated(String bookID, PageInfoPositionRecord record);

    void onBookOpened(String bookId);

    void onBookClosed(String bookId);
}
