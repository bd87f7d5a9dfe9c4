/*
 * Fetches one page of books of a listing type from BookApi. It can first delete cached files whose
 * names start with "book_list_" plus the type key. The constructors build that key: the default
 * recommended type, or a type without a category, uses the enum name with underscores removed. A
 * positive category ID instead prefixes "C" and the ID to the unchanged enum name. run, invoked
 * through the task base, delegates to fetchBooks.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import api.BookApi;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

/**
 * 图书列表获取task
 */
public class BookSearchTask extends BaseTask {

    @Inject
    BookApi bookService;

    int page = 1;

    BOOK_SEARCH_TYPE searchType = null;

    private boolean clearCache=false;

    public void setClearCache(boolean clearCache) {
        this.clearCache = clearCache;
            }

    public BookSearchTask(Context context, int page) {
        super(context);
        // "_recommended" becomes "recommended".
        this.typeKey = BOOK_SEARCH_TYPE._recommended.name().replace("_","");
        searchType = BOOK_SEARCH_TYPE._recommended;
        this.page = page;
    }

    String typeKey="";

    public BookSearchTask(Context context, int catID, BOOK_SEARCH_TYPE searchType, int page) {
        super(context);
        // For example, catID 0 with _free gives "free", while catID 12 with _free gives
        // "C12_free", which keeps the underscore.
        if(catID<=0){
            this.typeKey=searchType.name().replace("_","");
        }else {
            this.typeKey = new StringBuffer().append("C").append(catID).append(searchType.name()).toString();
        }
        this.searchType = searchType;
        this.page = page;
    }

    public List<Book> fetchBooks() throws Exception{

        if(clearCache) {
            File cacheDir = new File(PathUtil.getCacheDir());
            File[] files = cacheDir.listFiles(new FilenameFilter(){

                @Override
                public boolean accept(File file, String name) {
                    // The match ignores case, and the prefix holds the type key but no page
                    // number, so cached files for every page of this key are removed.
                    String prefix = StringUtil.toLowerCase("book_list_" + typeKey);
                    String lowerName = StringUtil.toLowerCase(name);
                    return lowerName.startsWith(prefix);
                }

            });
            if(files!=null&&files.length>0){
                for(File f : files){
                    try{
                        // Each file is renamed with an "x" suffix and the renamed file is deleted,
                        // falling back to deleting in place if the rename fails. Errors on one
                        // file are printed and the loop moves on.
                        File transferF = new File(f.getAbsolutePath() + "x");
                        boolean b = f.renameTo(transferF);
                        if(b){
                            transferF.delete();
                        }else{
                            f.delete();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

        // The page is passed through unchanged.
        return bookService.getBooksByType(typeKey,page);
    }



    @Override
    public Object run() throws Exception {
        return fetchBooks();
    }

    public int getPage() {
        return page;
    }

    public enum BOOK_SEARCH_TYPE {

        _recommended,
        _free,
        _new,
        _comments,
        _realfree,
        _serial,
        _paid

    }
}
