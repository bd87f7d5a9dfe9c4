/*
 * Loads recommended books for one category unless the cached remote config value
 * "everybody_is_watching" reads "0", in which case it returns null without calling the service.
 */
package com.pelverix.task;

import android.content.Context;

import api.BookApi;
import api.UmengConfigService;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.bookdetail.BookItem;

import java.util.List;

public class BookItemListTask2 extends BaseTask {

    private Context appContext;

    @Inject
    BookApi bookService;

    private String categoryId;

    public BookItemListTask2(Context context,String categoryId)
    {
        super(context);
        this.appContext=context;
        this.categoryId=categoryId;
    }

    public List<BookItem> loadBookItems()throws  Exception
    {
        // Defaults to "1" so that a failed config read still loads the list; a null read also
        // proceeds, since only "0" disables it.
        String ac = "1";

        try
        {
            ac= UmengConfigService.readCachedText(appContext,"everybody_is_watching");
        }catch (Exception e)
        {

        }

        if ("0".equals(ac)) return null;

        List<BookItem> books = bookService.getRecommendBooks(categoryId);

        return books;

    }

    @Override
    public Object run() throws Exception {
        return loadBookItems();
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
}
