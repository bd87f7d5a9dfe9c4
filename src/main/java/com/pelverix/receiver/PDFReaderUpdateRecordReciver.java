/*
 * Listens for the record-change broadcast and stores a book's reading position by passing the book
 * id, current page and page count to SettingService.
 */
package com.pelverix.receiver;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.BaseReceiver;
import com.pelverix.service.SettingService;

public class PDFReaderUpdateRecordReciver extends BaseReceiver
{
    private String recordChangeAction = "com.pelverix.RECORDCHANGE";
    
    @Override
    protected void doReceive(Context context, Intent intent)
    {
        if(intent.getAction().equals(recordChangeAction))
        {
            String bookId = intent.getStringExtra("bookId");
            // Missing extras default to page 1 of 0 pages, and a missing bookId arrives as null.
            int pageNow = intent.getIntExtra("pageNow", 1);
            int pageNum = intent.getIntExtra("pageNum", 0);
            SettingService.saveReadProgress(bookId, pageNow, pageNum);
        }
    }
    
}
