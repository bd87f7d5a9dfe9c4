/*
 * Checks whether every given book exists in the local database with a primary category set. The
 * loop stops at the first missing book, or at the first book whose category is empty or "0". The
 * outcome is kept in allValid, so getAllValid can read it after run finishes.
 */
package app.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import java.util.ArrayList;
import java.util.List;

public class PrimaryCategoryCheckTask extends BaseTask<Boolean>
{
    @Inject
    BookDao bookDao;

    private List<String> bookIds;
    /**
     * Stays false until a run finishes with every book passing.
     */
    private boolean allValid = false;

    public PrimaryCategoryCheckTask(Context context,String bookId){
        super(context);
        // The single ID is wrapped in a one-element list so both constructors feed the same check.
        bookIds = new ArrayList<>(1);
        bookIds.add(bookId);
    }

    public PrimaryCategoryCheckTask(Context context,List<String> bookIds)
    {
        super(context);
        this.bookIds = bookIds;
    }

    @Override
    protected final boolean isOpened()
    {
        return false;
    }

    @Override
    protected Boolean run() throws Exception
    {
        return checkPrimaryCategories();
    }

    protected Boolean checkPrimaryCategories() throws Exception {
        // A null or empty list counts as not valid rather than as trivially passing.
        if(bookIds==null||bookIds.size()==0){
            allValid = false;
            return allValid;
        }
        int size = bookIds.size();
        for(int i =0;i<size;i++){
            String bookId = bookIds.get(i);
            Book book = bookDao.getBookById(bookId);
            if(book == null){
                allValid = false;
                return allValid;
            }else{
                String primaryCategory = book.getPrimaryCategory();
                // Trims before comparing, so " 0 " also counts as unset. For example, "1" passes,
                // while "" and "0" fail.
                if(StringUtil.isEmpty(primaryCategory) || "0".equals(primaryCategory.trim())){
                    allValid = false;
                    return allValid;
                }
            }
        }
        allValid = true;
        return allValid;
    }

    public boolean getAllValid(){
        return allValid;
    }
}
