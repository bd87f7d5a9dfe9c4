/*
 * Produces the list of books for one group, optionally after scanning the app directory for book
 * files. With scanLocal set, syncBooks matches each file against the database's file-info map by
 * name without suffix, imports each unmatched file from a JSON sidecar or from the file itself,
 * and reports progress to the handler. In both modes it then passes the book count to
 * setLastSyncTime and queries books by the group's id. The two public static helpers perform the
 * imports.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.content.UrlHashUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookGroupDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.oldinfo.NetBookInfo;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalBookScanTask extends BaseTask<List<Book>> {
    /**
     * Shared by all instances and guarded by LOCK; syncBooks writes the current book count here
     * after each sync, and getLastSyncTime reads it.
     */
    private static long lastSyncTime = 0;
    private static final Object LOCK = new Object();
    @Inject
    BookDao bookDao;
    @Inject
    BookGroupDao bookGroupDao;
    /**
     * Chooses whether syncBooks scans the app directory for new files before querying, or only
     * reads the database.
     */
    boolean scanLocal = false;
    Handler handler = null;
    boolean showProgress=false;

    @Override
    public List<Book> run() throws Exception {
        return syncBooks();
    }

    private BookGroup group = null;

    public LocalBookScanTask(Context context, BookGroup group, boolean scanLocal, Handler handler, boolean showProgress) {
        super(context);
        this.group = group;
        this.scanLocal = scanLocal;
        this.handler=handler;
        this.showProgress=showProgress;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public static long getLastSyncTime() {
        synchronized (LOCK) {
            return lastSyncTime;
        }
    }

    private static void setLastSyncTime(long newSyncTime) {
        synchronized (LOCK) {
            lastSyncTime = newSyncTime;
        }
    }

    public List<Book> syncBooks() throws Exception {
        Map<String, BookGroup> groupMap = null;
        long bookCount = 0;
        List<Book> resultBooks = null;
        if (!scanLocal) {
            bookCount = bookDao.countBooks();
            setLastSyncTime(bookCount);
            // Without a scan only the database is read; group must be non-null here and at the
            // matching query after the scan.
            resultBooks = bookDao.findBooksByGroup(group.getGroupId(), bookGroupDao.getGroupIdKeys());
        } else {
            groupMap = bookGroupDao.getGroupMap();
            // Keyed by file name without suffix; each matched entry is removed, so a database
            // entry is matched at most once.
            Map<String, BookDao.BookFileInfo> fileInfoMap = this.bookDao.getBookFileInfoMap();
            FileFilter fileFilter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname != null) {
                        String pname = pathname.getName().toLowerCase();
                        // Matching is by extension only and ignores case, so a directory with such
                        // a name also passes, is counted in totalCount, and is then skipped by the
                        // isFile check.
                        return pname.endsWith(".epub") || pname.endsWith(".txt") || pname.endsWith(".pdf") || pname.endsWith(".ylepub") || pname.endsWith(".yltxt") || pname.endsWith(".ylpdf");
                    }
                    return false;
                }
            };
            File bookDir = new File(PathUtil.getAppDir());
            File[] files = bookDir.listFiles(fileFilter);
            Map<String, Object> fileDirKeys = new HashMap<String, Object>();
            if (files != null && files.length > 0) {
                // Set before any progress report; it stays zero when no file matches, which makes
                // reportProgress do nothing.
                totalCount=files.length;
                for (File f : files) {

                    if(f.isFile()){
                        String fname = IOUtil.getFileName(f);
                        String lowerName = fname.toLowerCase();
                        String fname_no_suffix=IOUtil.getFileNameNoSuffix(f);
                        if(fileInfoMap.containsKey(fname_no_suffix)){
                            fileDirKeys.put(fileInfoMap.get(fname_no_suffix).getBookId(),null);
                            fileInfoMap.remove(fname_no_suffix);
                            reportProgress();
                        }else if(!BookReaderLoader.isCached(fname_no_suffix)){
                            try {
                                // For these formats a JSON sidecar is preferred, and a failed JSON
                                // import falls back to building the book from the file itself
                                // through importLocalBook.
                                if (lowerName.endsWith(".ylepub") || lowerName.endsWith(".yltxt") || lowerName.endsWith(".ylpdf")) {
                                    String jsonPath = PathUtil.getKinfoPath(f.getAbsolutePath());
                                    if (jsonPath != null && IOUtil.fileExist(jsonPath)) {
                                        try {
                                            importBookFromJson(jsonPath, bookDao, groupMap);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            importLocalBook(f, fname, bookDao);
                                        }
                                    } else {
                                        importLocalBook(f, fname, bookDao);
                                    }
                                    reportProgress();
                                } else if (lowerName.endsWith(".epub") || lowerName.endsWith(".txt") || lowerName.endsWith(".pdf")) {
                                    String jsonPath = PathUtil.getKinfoPath(f.getAbsolutePath());
                                    if (jsonPath != null && IOUtil.fileExist(jsonPath)) {
                                        importBookFromJson(jsonPath, bookDao, groupMap);
                                    } else {
                                        // Without a sidecar, plain formats go through
                                        // BookFileImporter; the URL is stored lowercased and the
                                        // book goes into group 0.
                                        Book book = BookFileImporter.createBookFromFile(f);
                                        book.setBookFormat(book.getBookTypeByBookURL(fname).name());
                                        book.setBookURL(f.getAbsolutePath().toLowerCase());
                                        book.setGroupId(0);
                                        bookDao.saveBook(book);
                                    }
                                    reportProgress();
                                }

                            } catch (Exception e) {
                                // A failing file is logged and skipped without a progress report,
                                // so the scan continues with the next file.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Counting and querying after the loop makes the returned list include books imported
            // during this scan.
            bookCount = bookDao.countBooks();
            setLastSyncTime(bookCount);
            resultBooks = bookDao.findBooksByGroup(group.getGroupId(), bookGroupDao.getGroupIdKeys());
        }
        return resultBooks;
    }

    int scannedCount = 0;
    int totalCount = 0;

    /**
     * Sends a handler message on every second counted file, only when showProgress is on and
     * totalCount is non-zero, so with an odd count the last step is not sent. The percentage is
     * rounded: 4 of 7 gives 57.14, shown as 57. handler must be non-null whenever showProgress is
     * true.
     */
    private void reportProgress(){
        if (isShowProgress()) {
            if(totalCount==0){
                return;
            }
            scannedCount++;
            if (scannedCount % 2 == 0) {
                Message message = Message.obtain();
                message.what = SettingService.eventScanProgress;
                message.arg1 = 0;
                message.obj = "扫描进度" + Math.round(scannedCount * 100f / totalCount) + "%(总共" + totalCount + "本书)，已扫描" + scannedCount + "本";
                this.handler.sendMessage(message);
            }
        }
    }

    /**
     * Rebuilds a Book from its JSON sidecar via Gson and prefers an existing local cover file. The
     * stored group is kept only if it is 0 or its string form is a key of groupMap, so group 5
     * with no "5" key becomes 0. A null parse result throws, which lets the scan fall back to
     * importLocalBook.
     */
    public static void importBookFromJson(String jsonPath, BookDao bookDao, Map<String, BookGroup> groupMap) throws Exception {
        String json = IOUtil.getFileForText(jsonPath);
        Gson gson = GsonUtil.getGson();
        Book book = gson.fromJson(json, Book.class);
        if (book != null) {
            String mCoverFile = PathUtil.getBookCoverPath(book);
            if (mCoverFile != null && IOUtil.fileExist(mCoverFile)) {
                book.setBookCoverURL(mCoverFile);
            }
            String groupIdStr = book.getGroupId() + "";
            if (book.getGroupId() != 0 && (groupMap == null || !groupMap.containsKey(groupIdStr))) {
                book.setGroupId(0);
            }
            bookDao.saveBook(book);
        } else {
            throw new Exception("Invalid jsonStr");
        }
    }

    public static void importLocalBook(File f, String fname, BookDao bookDao) throws Exception {
        // The cover is expected at coverDir plus the full file name plus ".pngx", suffix kept, as
        // in "a.txt.pngx". When it is absent, three other locations are tried in order, and the
        // first one found is renamed to that path.
        File coverFile = new File(PathUtil.coverDir + fname + ".pngx");
        if (!coverFile.exists()) {
            String coverPath = UrlHashUtil.getCoverPath(f.getPath());
            if (coverPath != null) {
                coverFile = new File(coverPath);
            }
            if (!coverFile.exists()) {
                coverFile = new File(PathUtil.coverDir + fname + ".png");
            }
            if (!coverFile.exists()) {
                coverFile = new File(PathUtil.getCoverFilePathFromUrl(f.getAbsolutePath()));
            }
            if (coverFile.exists()) {
                String coverURL=PathUtil.coverDir + fname + ".pngx";
                // Paths are compared trimmed, lowercased and without spaces, so a file already at
                // the target under different case or spacing is not renamed.
                String purename=coverURL.trim().toLowerCase().replace(" ","");
                String curfn=coverFile.getAbsolutePath().trim().toLowerCase().replace(" ","");
                if(!purename.equalsIgnoreCase(curfn)){
                    coverFile.renameTo(new File(PathUtil.coverDir + fname + ".pngx"));
                }
            }
        }
        // Pointing back at the .pngx path makes the later existence check reflect whether the
        // rename succeeded; if it did not, the cover URL comes from NetBookInfo instead.
        coverFile = new File(PathUtil.coverDir + fname + ".pngx");


        Book book = new Book();
        book.setBookURL(f.getAbsolutePath());

        book.setBookFormat(book.getBookTypeByBookURL(fname).name());
        book.setBookSize((int) f.length());
        book.setBookFrom(0);

        NetBookInfo bookInfo = new NetBookInfo();
        bookInfo.getFromSDCard(f.getAbsolutePath());
        // An id read from the file by NetBookInfo supplies title, author and rating. Otherwise the
        // id is a hash of the lowercased absolute path, so one path always gives one id, and the
        // title is the file name with a fixed author string.
        if (!TextUtils.isEmpty(bookInfo.getBookID())) {
            book.setBookID(bookInfo.getBookID());
            book.setBookTitle(bookInfo.getBookTitle());
            book.setBookAuthor(bookInfo.getBookAuthor());
            book.setBookAverageRating(bookInfo.getBookAverageRating());
        } else {
            book.setBookID(UrlHashUtil.getHash(f.getAbsolutePath().toLowerCase()));
            book.setBookTitle(fname);
            book.setBookAuthor("匿名");
        }
        if (coverFile.exists()) {
            book.setBookCoverURL(coverFile.getAbsolutePath());
        } else {
            book.setBookCoverURL(bookInfo.getBookCoverURL());
        }
        book.setGroupId(0);
        bookDao.saveBook(book);
    }
    public BookGroup getGroup() {
        return group;
    }


}
