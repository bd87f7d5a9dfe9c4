/*
 * Resolves one book by id, preferring the local BookDao copy and otherwise fetching its detail
 * from BookApi with the given source. fromServer records which path was taken, so isFromServer is
 * only meaningful after run finishes.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import api.BookApi;

public class BookByIdTask extends BaseTask<Book>
{
    @Inject
    BookApi bookService;
    
    @Inject
    BookDao bookDao;
    
    private String bookId = null;

    private String source;

    private boolean fromServer;


    public BookByIdTask(Context context, String bookId, String source)
    {
        super(context);
        this.bookId = bookId;
        this.source=source;
    }

    @Override
    public Book run() throws Exception
    {
        return loadBook();
    }
    
    public boolean isFromServer(){
        return this.fromServer;
    }
    
    public Book loadBook() throws Exception
    {
        Book book = null;
        // The local lookup is skipped for empty ids and for ids containing ":::", which go
        // straight to the server.
        if(StringUtil.isNotEmpty(this.bookId)&&(!this.bookId.contains(":::"))){
            try {
                book=this.bookDao.getBookById(this.bookId.split(":::")[0]);
            }catch (Exception e){
                e.printStackTrace();
            }
            if(book!=null){
                return book;
            }
        }
        // Set before the request, so it reads true even when the server call fails and null is
        // returned.
        this.fromServer=true;
        try {
            book=this.bookService.getBookDetail(this.bookId,this.source).getBook();
        }catch (Exception e){
            e.printStackTrace();
        }

        return book;
    }

    public String getBookId() {
        return bookId;
    }
}
