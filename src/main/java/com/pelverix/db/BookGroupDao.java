/*
 * Manages book groups in _book_group through an ORMLite Dao keyed by the integer groupId and
 * fetched from the injected DbHelper on first use. saveGroup skips the write when a group with the
 * same name already exists. After saveGroup inserts or deleteGroups removes, backupGroups writes
 * the whole group list as JSON to PathUtil.getBookGroupPath(). renameGroup combines
 * getGroupByTagId and saveGroup, relying on saveGroup returning a different object when the name
 * is taken.
 */
package com.pelverix.db;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.BookGroup;
import com.pelverix.util.PathUtil;
import com.j256.ormlite.dao.Dao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Singleton
public class BookGroupDao {

    @Inject
    DbHelper databaseHelper;

    Dao<BookGroup, Integer> dao = null;

    public List<BookGroup> getAllGroups() throws Exception {
        return getDao().queryForAll();
    }

    public Map<String, BookGroup> getGroupMap() throws Exception {
        Map<String, BookGroup> map = new HashMap<String, BookGroup>();
        List<BookGroup> oList = getDao().queryForAll();
        if (oList != null && oList.size() > 0) {
            for (BookGroup g : oList) {
                // Keys are String.valueOf(groupId), so group 7 is found under "7".
                map.put(String.valueOf(g.getGroupId()), g);
            }
        }
        return map;
    }

    public BookGroup getGroupById(int groupID) throws Exception {
        return this.getDao().queryForId(groupID);
    }

    /**
     * Always contains "0" mapped to "0". Stored ids are added as lowercased keys with null values.
     * If the query fails, only that entry is returned.
     */
    public Map<String, String> getGroupIdKeys() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("0", "0");
        try {
            List<String[]> data = this.getDao()
                    .queryRaw("select groupId from _book_group").getResults();
            if (data != null && data.size() > 0) {
                for (String[] row : data) {
                    map.put(StringUtil.toLowerCase(row[0]), null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    public List<BookGroup> findGroupsByName(String groupName) throws Exception {
        Map<String, Object> fm = new HashMap<String, Object>();
        fm.put("groupName", groupName);
        List<BookGroup> oList = null;
        try {
            // A failed query returns null, while a name with no match returns whatever the Dao
            // gives for no rows.
            oList = this.getDao().queryForFieldValues(fm);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return oList;
    }

    /**
     * A null group is returned as is. When a group with the same name exists, that stored group is
     * returned, nothing is written and no backup runs. Callers detect this by comparing identity
     * with the argument.
     */
    public BookGroup saveGroup(BookGroup group) throws Exception {
        if (group == null) {
            return group;
        }

        Map<String, Object> fm = new HashMap<String, Object>();
        fm.put("groupName", group.getGroupName());
        List<BookGroup> list = null;
        try {
            list = this.getDao().queryForFieldValues(fm);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        getDao().createOrUpdate(group);
        // After every change, all groups are written as JSON to the file from PathUtil.getBookGroupPath().
        this.backupGroups();
        return group;
    }

    public void deleteGroups(List<Integer> ids) throws Exception {
        getDao().deleteIds(ids);
        // The backup runs only if deleteIds did not throw.
        this.backupGroups();
    }

    private void backupGroups() {
        try {
            List<BookGroup> list = this.getAllGroups();
            // With no groups left, nothing is written, so the file keeps the last non-empty list.
            if (list == null || list.size() == 0) {
                return;
            }
            String groupJson = GsonUtil.getGson().toJson(list);
            IOUtil.saveFileForText(PathUtil.getBookGroupPath(), groupJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Dao<BookGroup, Integer> getDao() throws Exception {
        if (dao == null) {
            dao = databaseHelper.getDao(BookGroup.class);
        }
        return dao;
    }

    /**
     * Returns the first group with this tagId, or null when none matches or the query threw.
     */
    public BookGroup getGroupByTagId(String tagID) {
        try {
            Map<String, Object> fm = new HashMap<String, Object>();
            fm.put("tagId", tagID);

            List<BookGroup> list = this.getDao().queryForFieldValues(fm);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * 重命名
     */
    public boolean renameGroup(String tagID, String newName) {
        BookGroup old = this.getGroupByTagId(tagID);
        if (old == null || StringUtil.isEmpty(newName)) {
            return false;
        }

        // Renaming only by letter case returns false. Because saveGroup deduplicates by name, a
        // name already used by another group is not saved, and this returns false.
        if (newName.equalsIgnoreCase(old.getGroupName())) {
            return false;
        }

        // The new name is put on the stored object before saving so that saveGroup's name lookup
        // checks the new name.
        String oldName = old.getGroupName();
        old.setGroupName(newName);
        try {
            if (saveGroup(old) != old) {
                old.setGroupName(oldName);
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
