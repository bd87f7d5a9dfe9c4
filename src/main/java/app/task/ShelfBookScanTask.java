/*
 * Pulls a batch of built-in books from the server at most once per interval and saves them to the
 * local shelf. scanBooks checks the last pull time and a remote switch, then runs
 * ShelfScanCallable on a one-thread pool and blocks on a latch until it finishes. The callable
 * drops books whose IDs are in the stored removed-ID list. scanBooks then skips IDs already in
 * category one, tags and saves the rest, and sets hasNewBooks when any saved ID is missing from
 * the built-in handled map. The static helpers read and write those two JSON files.
 */
package app.task;

import android.content.Context;

import api.BookApi;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.resp.LstBook;
import com.pelverix.model.temp.SF;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;
import com.pelverix.util.PlatformUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ShelfBookScanTask extends BaseTask
{
    @Inject
    BookDao bookDao;
    /**
     * Set at the end of each scanBooks run and read afterwards through getHasNewBooks.
     */
    private boolean hasNewBooks=false;
    public ShelfBookScanTask(Context context){
        super(context);
    }

    @Override
    protected final boolean isOpened()
    {
        return false;
    }

    @Override
    protected Object run() throws Exception
    {
        return scanBooks();
    }

    protected List<Book> scanBooks() throws Exception {
        long last_pull_time= AppPreferences.getLastPullBuiltInTime();
        List<Book> lstBooks=null;
        ExecutorService service=null;
        CountDownLatch doneLatch=null;
        Future future=null;
        // abs turns a gap from a clock set earlier than the last pull into a positive value. For
        // example, a last pull 25 hours ago gives 90,000,000 ms, which is above 86,400,000, so a
        // pull starts when getA13() returns 1.
        long itv= Math.abs(System.currentTimeMillis() - last_pull_time);
        // pull built-in books at most once a day (every 2 seconds in debug mode)
        if(itv > (AppContast.isDebugModel()?2*1000:24*60*60*1000)&&AppPreferences.getUmengConfig().getA13()==1){
            service=Executors.newFixedThreadPool(1);
            doneLatch=new CountDownLatch(1);
            future=service.submit(new ShelfScanCallable(AppPreferences.getHobbyLastSendTagId(),doneLatch));
        }
        // When no pull started, the latch stays null and lstBooks stays null, so an empty list is
        // returned and hasNewBooks becomes false.
        if(doneLatch!=null){
            try{
                // The callable counts down in its finally block, so await also returns after a
                // failed fetch.
                doneLatch.await();
                service.shutdown();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                // Reading the result in finally means it is fetched even if await was interrupted.
                // get then blocks until the callable returns either null or the filtered list.
                lstBooks=(List<Book>) future.get();
            }
        }
        Map<String,String> mapBuildIn=loadBuildInHandedMap();
        long downloadTime=System.currentTimeMillis();
        List<Book> lstResult=new ArrayList<Book>();
        int new_book_count=0;
        if (lstBooks!=null&&lstBooks.size()>0){
            SF sourceCode= SF.create("7");
            // The pull time is updated only when books arrived, so an empty or failed pull is
            // tried again on the next run.
            AppPreferences.updateLastPullBuiltInTime();
            Map<String,String> mapCategoryOneIds= bookDao.getCategoryOneBookIds();
            for(Book book:lstBooks){
                if (book==null) continue;
                // Books already in category one are neither counted nor saved again.
                if (mapCategoryOneIds!=null&&mapCategoryOneIds.containsKey(book.getBookID())) continue;
                // The handled map is only read here. A book counts as new when its ID is absent,
                // and it is saved either way.
                if(!mapBuildIn.containsKey(book.getBookID())){
                    new_book_count++;
                }
                try
                {
                    // The book is added to the result before saving, so a book whose save throws
                    // is still returned.
                    lstResult.add(book);
                    book.setBookSF(sourceCode);
                    // A value of "1" passes the non-empty, non-"0" check in
                    // PrimaryCategoryCheckTask.
                    book.setPrimaryCategory("1");
                    book.setDownloadTime(downloadTime);
                    PlatformUtil.onEventWithParam("Shelf_Inside_Book_Done",book.getBookTitle()+"_"+book.getBuiltText());
                    bookDao.saveBook(book);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        hasNewBooks = new_book_count>0;
        return lstResult;
    }

    public boolean getHasNewBooks() {
        return hasNewBooks;
    }

    /**
     * Runs the network fetch off the calling thread and counts down the latch in a finally block
     * on every exit path.
     */
    public static class ShelfScanCallable implements  Callable{

        private final int categoryId;
        private final CountDownLatch doneLatch;


        public ShelfScanCallable(int categoryId, CountDownLatch doneLatch){
            this.categoryId=categoryId;
            this.doneLatch=doneLatch;
        }

        @Override
        public Object call() throws Exception {
            return this.fetchBooks();
        }

        public List<Book> fetchBooks() throws Exception {
            List<Book> lstBooks=null;
            List<Book> lstFiltered=new ArrayList<Book>();
            try{
                LstBook lstBook=new BookApi().getBuiltInBooks(this.categoryId);
                if(lstBook!=null){
                    lstBooks=lstBook.getBooks();
                }
                if(lstBooks==null||lstBooks.size()==0){
                    // Returning null here still runs the countdown in finally.
                    return null;
                }
                List<String> importedPaths=loadImportedPaths();
                if(importedPaths==null){
                    importedPaths=new ArrayList<String>();
                }
                for (Book book:
                        lstBooks)
                {
                    // Book IDs are matched against the stored list from loadImportedPaths, and
                    // only books not in it are kept.
                    if(!importedPaths.contains(book.getBookID())){
                        lstFiltered.add(book);
                    }
                }
            }catch (Exception e){
                // After a failure, the books filtered so far are still returned.
                e.printStackTrace();
            }finally {
                this.doneLatch.countDown();
            }
            return lstFiltered;
        }

    }

    /**
     * Reads a JSON list of strings from getPushRemoveIdListPath. A missing, empty or unparsable
     * file gives an empty list instead of null.
     */
    public static List<String> loadImportedPaths(){
        String filePath= PathUtil.getPushRemoveIdListPath();
        String idListText=null;
        List<String> idList=null;
        try{
            idListText= FileUtil.getTextByFilePath(filePath);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(StringUtil.isEmpty(idListText)){
            idList=new ArrayList<String>();
        }else {
            try{
                idList= GsonUtil.getGson().fromJson(idListText, new TypeToken<List<String>>() {}.getType());
            }catch (Exception e){
                e.printStackTrace();
            }
            if(idList==null){
                idList=new ArrayList<String>();
            }
        }
        return idList;
    }

    public static void addImportedPath(String filePath){
        if(filePath==null||filePath.trim().length()==0){
            return;
        }
        List<String> idList=loadImportedPaths();
        if(idList==null){
            idList=new ArrayList<String>();
        }
        idList.add(filePath);
        // Keeps at most 50 entries by dropping the oldest. For example, adding to a stored list of
        // 50 gives 51, and the first entry is removed. Duplicates are not checked.
        if(idList.size()>50){
            idList.remove(0);
        }
        try{
            String idListText= GsonUtil.getGson().toJson(idList);
            FileUtil.saveTextToFilePath(PathUtil.getPushRemoveIdListPath(), idListText);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A missing file or bad JSON gives an empty map, and the map is rebuilt from the file on every
     * call.
     */
    public static Map<String,String> loadBuildInHandedMap(){
        final String filePath=PathUtil.getConfDir()+"build_in_handed_map.data";
        String fileText=null;
        try{
            fileText=FileUtil.getTextByFilePath(filePath);
        }catch (Exception e){
            e.printStackTrace();
        }
        Map<String,String> resultMap=new HashMap<String, String>();
        if(StringUtil.isNotEmpty(fileText)){
            try{
                Map<String,String> tempMap=GsonUtil.getGson().fromJson(fileText,new TypeToken<Map<String, String>>() {}.getType());
                if(tempMap!=null){
                    resultMap=tempMap;
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(resultMap==null){
                    resultMap=new HashMap<String, String>();
                }
            }
        }

        return resultMap;
    }

    /**
     * Overwrites the whole file at the same path that loadBuildInHandedMap reads.
     */
    public static void saveBuildInHandedMap(Map<String,String> mapHanded){
        final String filePath=PathUtil.getConfDir()+"build_in_handed_map.data";
        try{
            FileUtil.saveTextToFilePath(filePath,GsonUtil.getGson().toJson(mapHanded));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
