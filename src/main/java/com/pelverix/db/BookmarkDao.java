/*
 * Stores bookmarks keyed by uuid through an ORMLite Dao fetched from the injected DbHelper on
 * first use. When a save creates or updates a row, or a delete removes at least one,
 * backupBookmarks writes every bookmark as JSON to PathUtil.getBookMarkPath(). Reads leave out
 * bookmarks whose opState is 2.
 */
package com.pelverix.db;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.Bookmark;
import com.pelverix.util.PathUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class BookmarkDao {

    @Inject
    DbHelper databaseHelper;

    Dao<Bookmark, String> dao = null;

    /**
     * Results come back in reverse query order without opState 2 entries. A null or empty query
     * result is returned unchanged.
     */
    public List<Bookmark> getBookmarksByBookId(String bookId) throws Exception {
        QueryBuilder<Bookmark, String> qb = this.getDao().queryBuilder();
        qb.setWhere(qb.where().eq("bookId", bookId));
        List<Bookmark> names = qb.query();
        if (names == null || names.size() == 0) {
            return names;
        }
        List<Bookmark> returnNames = new ArrayList<Bookmark>();
        for (int i = names.size() - 1; i >= 0; i--) {
            Bookmark bookmark = names.get(i);
            if (bookmark.getOpState() == 2) {
                continue;
            }
            returnNames.add(bookmark);
        }

        return returnNames;
    }

    public void saveBookmark(Bookmark bookmark) throws Exception {
        if (bookmark == null) {
            return;
        }
        Bookmark old = null;
        try {
            // A failed lookup is treated as no existing bookmark, so the save goes ahead.
            old = this.getDao().queryForId(bookmark.getUuid());
        } catch (Exception e) {

        }
        // Only new uuids are written; a bookmark already stored is never updated here.
        if (old != null) {
            return;
        }
        // Each new bookmark starts with opState 0 and the current time as lastModifyTime.
        bookmark.setOpState(0);
        bookmark.setLastModifyTime(System.currentTimeMillis());
        Dao.CreateOrUpdateStatus cus = this.getDao().createOrUpdate(bookmark);
        if (cus != null && (cus.isCreated() || cus.isUpdated())) {
            this.backupBookmarks();
        }
    }

    public void deleteBookmark(String uuid) throws Exception {
        int ret = getDao().deleteById(uuid);
        if (ret >= 1) {
            this.backupBookmarks();
        }
    }

    private void backupBookmarks() {
        try {
            List<Bookmark> list = this.getDao().queryForAll();
            // When the table is empty, nothing is written and the file keeps its previous
            // contents.
            if (list == null || list.size() == 0) {
                return;
            }

            String json = GsonUtil.getGson().toJson(list);

            IOUtil.saveFileForText(PathUtil.getBookMarkPath(), json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private Dao<Bookmark, String> getDao() throws Exception {
        if (this.dao == null) {
            this.dao = this.databaseHelper.getDao(Bookmark.class);
        }
        return this.dao;
    }

}
