/*
 * Background task that loads the books of one group and related data, plus static helpers for a
 * banner list. run calls loadBooks, which asks bookDao for the group's books. As side effects, for
 * group id 0 it fills groups with per-group book counts, it stores the total in bookCount, and it
 * puts every read record into ReadRecordUtil's map. The getters expose these fields, so read them
 * only after run has finished. saveAdvBanner and loadBanners keep a JSON list of image names in
 * adv_banner.dat under the conf directory.
 */
package app.task;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookGroupDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.task.ReadRecordUtil;
import com.pelverix.util.PathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupBooksTask extends BaseTask {
    @Inject
    BookDao bookDao;
    @Inject
    BookGroupDao groupDao;
    @Inject
    ReadRecordDao readRecordDao;
    /**
     * Set by loadBookData only for group id 0; stays null otherwise.
     */
    List<BookGroup> groups = null;
    long bookCount = 0;
    private BookGroup group;

    @Override
    protected Object run() throws Exception {
        return loadBooks();
    }

    public GroupBooksTask(Context context, BookGroup group) {
        super(context);
        this.group = group;
    }

    /**
     * Any exception from loading is printed and swallowed; on failure this returns null instead of
     * throwing.
     */
    protected List<Book> loadBooks() throws Exception {
        List<Book> resultList = null;

        try {
            resultList = loadBookData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * Returns at once; loading, updating and writing the list happen on a new thread.
     */
    public static void saveAdvBanner(final String imageName) {

        new Thread() {

            public void run() {
                String dirPath = PathUtil.getConfDir();
                String saveFileName = "adv_banner.dat";
                String filePath = dirPath + saveFileName;
                List<String> bannerList = loadBanners();

                // At most one entry is dropped, and only when more than 10 are stored, so from an
                // empty start the list grows to 11: with 11 stored, the oldest goes and the new
                // name makes 11 again.
                if (bannerList.size() > 10) {
                    bannerList.remove(0);
                }

                // Names are not checked for duplicates; the same image can be stored twice.
                bannerList.add(imageName);

                String json = GsonUtil.getGson().toJson(bannerList);
                try {
                    // Write failures are only printed; the list on disk then stays as it was.
                    FileUtil.saveTextToFilePath(filePath, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ;

        }.start();

    }

    /**
     * Never returns null: a missing or unreadable file, empty text or JSON that does not parse all
     * give an empty list.
     */
    public static List<String> loadBanners() {
        String filePath = PathUtil.getConfDir() + "adv_banner.dat";
        String json = null;
        try {
            json = FileUtil.getTextByFilePath(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<String> data = null;
        if (StringUtil.isNotEmpty(json)) {
            try {
                data = GsonUtil.getGson().fromJson(json, new TypeToken<List<String>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        if (data == null) {
            data = new ArrayList<String>();
        }
        return data;
    }

    public List<BookGroup> getGroups() {
        return groups;
    }

    public long getBookCount() {
        return bookCount;
    }

    public BookGroup getGroup() {
        return group;
    }

    @Override
    protected final boolean isOpened() {
        return false;
    }

    private List<Book> loadBookData() throws Exception {
        // Groups and their counts load only for group id 0; for other groups the groups field
        // keeps its previous value.
        if (group.getGroupId() == 0) {
            groups = groupDao.getAllGroups();
            // 获取分组图书信息
            if (groups != null && groups.size() > 0) {
                Map<String, Integer> groupBookCounts = bookDao.getGroupBookCounts();
                if (groupBookCounts != null && groupBookCounts.size() > 0) {
                    for (BookGroup g : groups) {
                        // Count keys are group ids as strings; a group with no entry keeps the
                        // count it already had.
                        String gid = g.getGroupId() + "";
                        if (groupBookCounts.containsKey(gid)) {
                            g.setBookCount(groupBookCounts.get(gid));
                        }
                    }
                }
            }
        }
        // bookCount comes from bookDao.countBooks() whichever group is loaded.
        bookCount = bookDao.countBooks();
        // 获取图书信息
        // 查询分组的数据库
        List<Book> bl = bookDao.findBooksByGroup(group.getGroupId(), groupDao.getGroupIdKeys());

        // 获取阅读记录信息--更新本地阅读记录
        List<ReadRecord> readRecords = readRecordDao.getAllReadRecords();
        if (readRecords != null && readRecords.size() > 0) {
            // Records go into the shared map keyed by book ID, replacing any cached record for the
            // same book; entries for other books stay.
            for (ReadRecord r : readRecords) {
                // 阅读记录存入缓存
                ReadRecordUtil.getReadRecordMap().put(r.getBookID(), r);
            }
        }
        return bl;
    }
}
