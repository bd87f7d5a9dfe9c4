/*
 * Looks up books matching a key on the server and, when that yields nothing, falls back to a
 * single locally stored book found by the key. The result is null if both sources come up empty.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import java.util.ArrayList;
import java.util.List;

import api.BookApi;

public class BookLookupTask extends BaseTask<List<Book>>
{

    @Inject
    BookApi bookService;

    @Inject
    BookDao bookDao;

    String key = null;

    public BookLookupTask(Context context, String key)
    {
        super(context);
        this.key = key;
    }

    @Override
    public List<Book> run() throws Exception
    {
        return loadBooks();
    }

    public List<Book> loadBooks() throws Exception
    {
        List<Book> bookList=null;
        try {
            bookList=this.bookService.getBookInfos(key);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(bookList==null|| bookList.size()<=0){
            // Empty keys and keys containing ":::" are never looked up locally.
            if(StringUtil.isNotEmpty(key)&&(!key.contains(":::"))){
                Book book=null;
                try {
                    book=this.bookDao.getBookById(key.split(":::")[0]);
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(book!=null){
                    // Wraps the local hit in a one-element list so callers get the same shape as a
                    // server result.
                    bookList=new ArrayList<>();
                    bookList.add(book);
                }
            }
        }
        return bookList;
    }

    public String getKey()
    {
        return key;
    }

}
