/*
 * Scans the app directory for epub, txt and pdf files and their yl-prefixed forms, registers each
 * unknown one through the book DAO, and returns the books of the task's group. A file whose name
 * without its suffix matches a stored file record only counts toward progress. Any other file is
 * skipped if IgnoreFileChecker ignores it. Otherwise it is imported from its companion JSON file
 * when PathUtil.getKinfoPath points to one that exists, or else built from the file itself.
 * Progress goes to the handler as messages when showProgress is set. The static lastScanTime,
 * guarded by a shared lock, holds the DAO's book count after each scan.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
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

import app.content.UrlHashUtil;

/**
 * 本地TXT、EPUB、PDF 图书扫描 task
 */
public class LocalBookScanTask2 extends BaseTask {
    /**
     * Static, so it is shared by every task instance. It is only read or written inside the lock.
     */
    private static long lastScanTime = 0;

    private static final Object lock = new Object();

    @Inject
    BookDao bookDao;

    @Inject
    BookGroupDao groupDao;

    /**
     * Has to be non-null when showProgress is true, because reportProgress sends to it without a
     * check.
     */
    Handler handler = null;

    boolean showProgress = false;

    public LocalBookScanTask2(Context context, BookGroup bookGroup, Handler _handler, boolean _showProgress) {
        super(context);
        this.group = bookGroup;
        this.handler = _handler;
        this.showProgress = _showProgress;
    }

    @Override
    public Object run() throws Exception {
        return scanBooks();
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public static long getLastScanTime() {
        synchronized (lock) {
            return lastScanTime;
        }
    }

    private static void setLastScanTime(long lastModify) {
        synchronized (lock) {
            lastScanTime = lastModify;
        }
    }

    /**
     * Has to be non-null by the end of scanBooks, because its group ID picks the returned list.
     */
    private BookGroup group = null;

    /**
     * totalCount counts every listed entry, including directories and ignored files, while
     * scannedCount counts only the files that call reportProgress. So the reported percentage can
     * stay below 100.
     */
    int scannedCount = 0;
    int totalCount = 0;

    public List<Book> scanBooks() throws Exception {
        long startTime = System.currentTimeMillis();
        Map<String, BookGroup> groupMap = groupDao.getGroupMap();
        Map<String, BookDao.BookFileInfo> bookUrlInfoMap = bookDao.getBookFileInfoMap();
        // The suffix is compared in lower case, so "Book.EPUB" matches too. Only the top directory
        // is listed; subdirectories are not searched.
        FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                boolean accept = false;

                if (pathname != null) {
                    String name = pathname.getName().toLowerCase();
                    if (name.endsWith(".epub") || name.endsWith(".txt")
                            || name.endsWith(".pdf") || name.endsWith(".ylepub") || name.endsWith(".yltxt")
                            || name.endsWith(".ylpdf")) {
                        accept = true;
                    }
                }
                return accept;

            }
        };
        File bookDir = new File(PathUtil.getAppDir());
        // listFiles returns null when the directory is missing or cannot be read. The null check
        // below then skips the loop.
        File[] files = bookDir.listFiles(fileFilter);
        Map<String, String> bookUrlExistsMap = new HashMap<String, String>();

        if (files != null && files.length > 0) {
            totalCount = files.length;
            for (File f2 : files) {
                if (f2.isFile()) {
                    String fileName = IOUtil.getFileName(f2);
                    String lowerName = fileName.toLowerCase();
                    String fileNameNoSuffix = IOUtil.getFileNameNoSuffix(f2);

                    // Records are keyed by the file name without its suffix, and a matched record
                    // is removed. With "a.txt", "a.epub" and one record for "a", the first file
                    // listed counts as known and the second goes through import.
                    if (bookUrlInfoMap.containsKey(fileNameNoSuffix)) {
                        bookUrlExistsMap.put(bookUrlInfoMap.get(fileNameNoSuffix).getBookId(), null);
                        bookUrlInfoMap.remove(fileNameNoSuffix);
                        reportProgress();
                    } else {
                        // An ignored file skips reportProgress, so it never adds to scannedCount.
                        if (IgnoreFileChecker.isIgnored(fileNameNoSuffix)) {
                            continue;
                        }
                        try {
                            // For yl-suffixed files, a failed JSON import falls back to
                            // importBookFile. For plain suffixes, a JSON failure reaches the outer
                            // catch and the file is not imported.
                            if (lowerName.endsWith(".ylepub") || lowerName.endsWith(".yltxt")
                                    || lowerName.endsWith(".ylpdf")) {

                                boolean findJson = false;
                                String secName = PathUtil.getKinfoPath(f2.getAbsolutePath());
                                if ((secName != null && IOUtil.fileExist(secName))) {
                                    try {
                                        importJsonBook(secName, bookDao, groupMap);
                                        findJson = true;
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                if (!findJson) {
                                    importBookFile(f2, fileName, bookDao);
                                }

                                reportProgress();
                            } else if (lowerName.endsWith(".epub") || lowerName.endsWith(".txt")
                                    || lowerName.endsWith(".pdf")) {
                                String secName = PathUtil.getKinfoPath(f2.getAbsolutePath());
                                if ((secName != null && IOUtil.fileExist(secName))) {
                                    importJsonBook(secName, bookDao, groupMap);
                                } else {
                                    // A plain file with no JSON is saved with its format taken
                                    // from its name, its absolute path in lower case as the URL,
                                    // and group 0.
                                    Book createBook = BookFileImporter.createBookFromFile(f2);
                                    createBook.setBookFormat(createBook.getBookTypeByBookURL(fileName).name());
                                    createBook.setBookURL(f2.getAbsolutePath().toLowerCase());
                                    createBook.setGroupId(0);
                                    bookDao.saveBook(createBook);
                                }
                                reportProgress();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // The book count from countBooks, not a clock time, is what gets stored.
        setLastScanTime(bookDao.countBooks());
        long endTime = System.currentTimeMillis() - startTime;
        // The scan is padded to take about two seconds or more. A 300 ms scan sleeps 1700 ms, a
        // 1500 ms scan sleeps 1000 ms because of the one-second floor, and a 2500 ms scan does not
        // sleep.
        if (endTime < 2000) {
            Thread.sleep(Math.max(1000, 2000 - endTime));//至少1秒
        }
        return bookDao.findBooksByGroup(group.getGroupId(), groupDao.getGroupIdKeys());
    }

    private void reportProgress() {
        if (isShowProgress()) {
            // A message goes out on every second counted file. With totalCount 10, the fourth file
            // sends round(400 / 10f) = 40%.
            if (totalCount != 0) {
                scannedCount++;
                if (scannedCount % 2 == 0) {
                    Message message_ = Message.obtain();
                    message_.what = SettingService.MSG_SCAN_PROGRESS;
                    message_.arg1 = 0;
                    message_.obj = "扫描进度" + Math.round(scannedCount * 100 / (float) totalCount) + "%(总共" + totalCount
                            + "本书)，已扫描" + scannedCount + "本";
                    handler.sendMessage(message_);
                }
            }
        }
    }

    /**
     * Reads a companion JSON file into a Book and saves it, throwing when the JSON parses to null.
     * The cover URL is replaced only when PathUtil's cover path exists. A non-zero group ID that
     * is not in groupMap, or any non-zero ID when groupMap is null, is reset to 0.
     */
    public static void importJsonBook(String jsonFileFullPath, BookDao bookDao, Map<String, BookGroup> groupMap) throws Exception {
        String jsonStr = IOUtil.getFileForText(jsonFileFullPath);
        Book jsonBook = GsonUtil.getGson().fromJson(jsonStr, Book.class);
        if (jsonBook == null) throw new Exception("Invalid jsonStr");
        String coverUrlPath = PathUtil.getBookCoverPath(jsonBook);
        if (coverUrlPath != null && IOUtil.fileExist(coverUrlPath)) {
            jsonBook.setBookCoverURL(coverUrlPath);
        }

        String groupIdStr = String.valueOf(jsonBook.getGroupId());

        if (jsonBook.getGroupId() != 0) {
            if (groupMap == null || (!groupMap.containsKey(groupIdStr))) {
                jsonBook.setGroupId(0);
            }
        }

        bookDao.saveBook(jsonBook);
    }

    public static void importBookFile(File bookFile, String fileName, BookDao bookDao) throws Exception {
        // The cover's target is coverDir plus fileName plus ".pngx". If that is absent, the hashed
        // cover path, the ".png" name and the path derived from the book's URL are tried in that
        // order. The first that exists is renamed to the target, unless both paths are equal once
        // lower-cased and stripped of spaces.
        String cp = PathUtil.coverDir + fileName + ".pngx";
        File coverPath = new File(cp);
        if (!coverPath.exists()) {
            String hashedCoverPath = UrlHashUtil.getCoverPath(bookFile.getPath());
            if (hashedCoverPath != null) {
                coverPath = new File(hashedCoverPath);
            }
            if (!coverPath.exists()) {
                coverPath = new File(PathUtil.coverDir + fileName + ".png");
            }

            if (!coverPath.exists()) {
                coverPath = new File(PathUtil.getCoverFilePathFromUrl(bookFile.getAbsolutePath()));
            }
            if (coverPath.exists()) {
                String cp_ = cp.trim().toLowerCase().replace(" ", "");
                String cp_2 = coverPath.getAbsolutePath().trim().toLowerCase().replace(" ", "");
                if (!cp_.equalsIgnoreCase(cp_2)) {
                    coverPath.renameTo(new File(cp));
                }
            }

        }

        File coverFile = new File(cp);

        Book createBook = new Book();
        createBook.setBookURL(bookFile.getAbsolutePath());
        createBook.setBookFormat(createBook.getBookTypeByBookURL(fileName).name());
        createBook.setBookSize((int) bookFile.length());
        createBook.setBookFrom(0);
        NetBookInfo bookMeta = new NetBookInfo();
        // When the file's metadata has an ID, its ID, title, author and rating are used. Otherwise
        // the ID is a hash of the lower-cased path, the title is the file name with its suffix,
        // and the author is a fixed placeholder.
        bookMeta.getFromSDCard(bookFile.getAbsolutePath());
        if (!TextUtils.isEmpty(bookMeta.getBookID())) {
            createBook.setBookID(bookMeta.getBookID());
            createBook.setBookTitle(bookMeta.getBookTitle());
            createBook.setBookAuthor(bookMeta.getBookAuthor());
            createBook.setBookAverageRating(bookMeta.getBookAverageRating());
        } else {
            createBook.setBookID(UrlHashUtil.getBookIdForPath(bookFile.getAbsolutePath().toLowerCase()));
            createBook.setBookTitle(fileName);
            createBook.setBookAuthor("匿名");
        }
        // The renamed cover is used only if it exists at the target path now. Otherwise the
        // metadata's cover URL is taken.
        if (coverFile.exists()) {
            createBook.setBookCoverURL(coverFile.getAbsolutePath());
        } else {
            createBook.setBookCoverURL(bookMeta.getBookCoverURL());
        }
        createBook.setGroupId(0);

        bookDao.saveBook(createBook);
    }

    public BookGroup getGroup() {
        return group;
    }
}
