/*
 * Opens and versions the app's SQLite database through ORMLite and serves as the shared source of
 * per-entity Dao objects for the DAO classes in this package. The constructor records itself as
 * the process-wide instance, which the static getInstance accessors hand out. On a fresh database,
 * onCreate builds the entity tables and then refills book groups, bookmarks and read records from
 * JSON files kept outside the database. On an older database, onUpgrade walks an ascending chain
 * of version thresholds and applies each step's column or table changes. copyBackupDatabase
 * separately replaces the database file itself with a backup copy, under an application-wide lock.
 */
package com.pelverix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;
import com.pelverix.model.BookExtraInfo;
import com.pelverix.model.BookExtraInfoBuyRecord;
import com.pelverix.model.BookGroup;
import com.pelverix.model.Bookmark;
import com.pelverix.model.BuyRecord;
import com.pelverix.model.FontTheme;
import com.pelverix.model.OtherConfig;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.ProgressSyncDate;
import com.pelverix.model.RechargeRecord;
import com.pelverix.model.UpdateExtraInfo;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.model.User;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.util.PathUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.zeroturnaround.zip.commons.FileUtils;

/**
 * ORMLite open helper whose onCreate and onUpgrade run when the database is first opened and the
 * stored schema version is missing or lower than DATABASE_VERSION.
 */
public class DbHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Passed to the superclass as the schema version; whenever the stored version is lower,
     * onUpgrade runs with it as oldVersion. The last upgrade block uses this same value as its
     * threshold, so raising it means adding a block whose threshold is above the previous one and
     * not above the new value.
     */
    private static final int DATABASE_VERSION = 54100;

    private static final String TAG = "DBHelper";

    /**
     * The constructor (via getDatabaseName) and copyBackupDatabase both use this name, so the
     * backup copy lands on the same file the helper opens.
     */
    public static final String DATABASE_NAME = "ireader" + ".db";

    /**
     * Overwritten by every constructor call, not only by getInstance(Context), so it holds the
     * most recently built helper, or null before any is built.
     */
    private static DbHelper instance = null;

    public DbHelper(Context context) {
        super(context, getDatabaseName(context), null, DATABASE_VERSION);
        // Because the constructor itself assigns the shared field, a helper built directly also
        // becomes what getInstance() returns, replacing any earlier one.
        DbHelper.instance = this;
    }

    /**
     * Returns null until some helper has been constructed; ReadRecordDao.getInstance copies
     * whatever this returns at that moment.
     */
    public static DbHelper getInstance() {
        return instance;
    }

    /**
     * Builds the helper only on the first call; later calls return the existing helper and ignore
     * the context passed in.
     */
    public static DbHelper getInstance(Context context) {
        if (instance != null)
            return instance;
        instance = new DbHelper(context);
        return instance;
    }

    /**
     * Copies the file at PathUtil.getBackupDbPath() over the local database file and returns true
     * only if the copy finished without throwing. With forceUpdate false the copy happens only
     * when no local file exists; for example, an existing local database and a 2 KB backup give
     * false, while a missing local file and the same backup give true.
     */
    public static boolean copyBackupDatabase(Context context, boolean forceUpdate) {
        // Holding SupperApplication.lock keeps any other code that synchronizes on the same lock
        // from running while the file is being replaced.
        synchronized (SupperApplication.lock) {
            boolean copied = false;
            boolean canCopy = false;
            try {
                String dbName = context.getDatabasePath(DATABASE_NAME).getAbsolutePath();

                File localDbFile = new File(dbName);

                File backDbFile = new File(PathUtil.getBackupDbPath());

                // A backup of 10 bytes or fewer is treated as absent, so nothing is copied in that
                // case even with forceUpdate.
                if (backDbFile.exists() && backDbFile.length() > 10) {
                    if (forceUpdate) {
                        canCopy = true;
                    } else {
                        // Without forceUpdate an existing local database is left untouched.
                        canCopy = (!localDbFile.exists());
                    }
                }

                if (canCopy) {
                    FileUtils.copyFile(backDbFile, localDbFile);
                    // Set only after copyFile returns; if the copy throws, control goes to the
                    // catch and the method reports false.
                    copied = true;
                }
            } catch (Exception e) {
                // Any failure, including path lookup, is printed and swallowed, so the caller's
                // only signal is the false return.
                e.printStackTrace();
            }
            return copied;
        }

    }

    /**
     * The context is not used; every helper opens the same DATABASE_NAME file.
     */
    private static String getDatabaseName(Context context) {
        return DATABASE_NAME;
    }

    /**
     * Leaves an existing table untouched, so onCreate and the upgrade blocks can call it for
     * tables that may already exist.
     */
    public <T> void createTable(Class<T> cls) throws SQLException {
        TableUtils.createTableIfNotExists(getConnectionSource(), cls);
    }

    /**
     * The true argument tells ORMLite to ignore errors, so dropping a table that does not exist
     * does not throw.
     */
    public <T> void dropTable(Class<T> cls) throws SQLException {
        TableUtils.dropTable(getConnectionSource(), cls, true);
    }

    /**
     * Deletes every row but keeps the table and its columns.
     */
    public <T> void clearTable(Class<T> cls) throws SQLException {
        TableUtils.clearTable(getConnectionSource(), cls);
    }

    /**
     * The key type is declared as Integer whatever the entity; the DAO classes here call getDao
     * directly instead, which lets ProgressSyncDate and ReadRecord use String keys.
     */
    public <T> Dao<T, Integer> daoOf(Class<T> cls) throws SQLException {
        return super.getDao(cls);
    }

    /**
     * Runs only when the database file has no schema yet, such as a first install or after the
     * file was removed. Tables are created first because the restore blocks below insert into
     * them.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        List<Class<?>> classes = new ArrayList<>();
        classes.add(User.class);
        classes.add(ReadRecord.class);
        classes.add(Book.class);
        classes.add(ReaderStyle.class);
        classes.add(BookGroup.class);
        classes.add(FontTheme.class);
        classes.add(Bookmark.class);
        classes.add(OtherConfig.class);
        classes.add(UpdateProgressParam.class);
        classes.add(ProgressSyncDate.class);
        classes.add(PageInfoPositionRecord.class);
        classes.add(RechargeRecord.class);
        classes.add(BuyRecord.class);
        classes.add(BookExtraInfo.class);
        classes.add(BookExtraInfoBuyRecord.class);
        classes.add(StatRecord.class);
        classes.add(UpdateExtraInfo.class);
        // Each table gets its own try, so one failed creation is logged and the remaining tables
        // are still created.
        for (Class<?> classs : classes) {
            try {
                this.createTable(classs);
            } catch (Exception e) {
                LogUtil.e(TAG, "create table[" + classs.getSimpleName() + "] Exception:", e);
            }
        }
        {
            // 恢复书籍分组
            String filePath = PathUtil.getBookGroupPath();
            // Restores book groups only when the JSON file exists; a missing file leaves the new
            // table empty.
            if (IOUtil.fileExist(filePath)) {
                try {
                    // readTextFile returns null on a read failure, and Gson returns null for null
                    // input, so the size check below skips the insert loop in that case.
                    String jsonText = this.readTextFile(filePath);

                    // 获取Type
                    Type listType = new TypeToken<ArrayList<BookGroup>>() {
                    }.getType();

                    ArrayList<BookGroup> bookGroups = GsonUtil.getGson().fromJson(jsonText, listType);
                    if (bookGroups != null && bookGroups.size() > 0) {
                        Dao<BookGroup, String> bookGroupDao = this.getDao(BookGroup.class);
                        for (BookGroup bookGroup : bookGroups) {
                            // create inserts without checking for duplicates; if an insert throws,
                            // the catch ends the loop, so rows inserted before it stay and later
                            // ones are not inserted. With five groups and a failure on the third,
                            // two rows remain.
                            bookGroupDao.create(bookGroup);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        {
            // 恢复书签
            String filePath = PathUtil.getBookMarkPath();
            // Same restore pattern for bookmarks: missing file, unreadable text or an empty list
            // leaves the table empty.
            if (IOUtil.fileExist(filePath)) {
                try {

                    String jsonText = this.readTextFile(filePath);

                    // 获取Type
                    Type listType = new TypeToken<ArrayList<Bookmark>>() {
                    }.getType();

                    ArrayList<Bookmark> bookMarks = GsonUtil.getGson().fromJson(jsonText, listType);
                    if (bookMarks != null && bookMarks.size() > 0) {
                        Dao<Bookmark, Integer> bookMarkDao = this.getDao(Bookmark.class);
                        for (Bookmark bookMark : bookMarks) {
                            // A failing insert stops the rest of the bookmark list in the same way
                            // as for book groups.
                            bookMarkDao.create(bookMark);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        {
            // 恢复阅读记录
            String filePath = PathUtil.getBookReadRecordPath();
            // This file is the one ReadRecordDao.backupReadRecords writes, so a fresh database
            // gets back the reading positions saved from an earlier one.
            if (IOUtil.fileExist(filePath)) {
                try {
                    String jsonText = this.readTextFile(filePath);

                    // 获取Type
                    Type listType = new TypeToken<ArrayList<ReadRecord>>() {
                    }.getType();

                    ArrayList<ReadRecord> readRecords = GsonUtil.getGson().fromJson(jsonText, listType);
                    if (readRecords != null && readRecords.size() > 0) {
                        Dao<ReadRecord, String> readRecordDao = this.getDao(ReadRecord.class);
                        for (ReadRecord read : readRecords) {
                            // Inserts run in list order, and a failing insert ends the loop while
                            // keeping the rows already inserted.
                            readRecordDao.create(read);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Wraps IOUtil so that any read error yields null instead of an exception, letting the
     * onCreate restore blocks treat it like an empty file.
     */
    private String readTextFile(String path) {
        String result = null;
        try {
            result = IOUtil.getFileForText(path);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each block below runs when oldVersion is under its threshold, and the thresholds ascend, so
     * an old database passes through every later block in order; for example oldVersion 46301
     * skips everything up to the 46301 block and runs 46501 onward. Most statements sit in their
     * own try, so one that fails, such as adding a column that already exists, is printed and
     * skipped without stopping the rest.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Runs on every upgrade regardless of version, emptying these two tables before any
            // schema change.
            db.delete("_font_theme", null, null);
            db.delete("_book_chapter", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Below this threshold the OtherConfig table is dropped and rebuilt, losing its rows;
        // OtherConfigDao.getOtherConfig then returns a fresh instance because the count is zero.
        if (oldVersion < 423) {
            try {
                TableUtils.dropTable(connectionSource, OtherConfig.class, true);

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                this.createTable(OtherConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 一个阶段的版本号
        int version = 430;
        // The local version variable is reassigned before each later block and only compared with
        // oldVersion; it has no effect outside this method.
        if (oldVersion < version) {
            try {
                db.execSQL("alter table _bookmark add column showableIndex integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("alter table _bookmark add column indexOfShowable integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("alter table _book_read_record add column showableIndex integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("alter table _book_read_record add column indexOfShowable integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("alter table _book add column tmpImportFilePath string");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("alter table _user add column AndroidGoldNum float");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("alter table _user add column extra1 string");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("alter table _user add column extra2 string");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // New tables are created with createTableIfNotExists here, while onCreate creates
                // the same tables directly for databases that never went through the upgrade.
                TableUtils.createTableIfNotExists(connectionSource, PageInfoPositionRecord.class
                );
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, RechargeRecord.class
                );
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        version = 43001;
        if (oldVersion < version) {
            try {
                db.execSQL("alter table _book add column writestatus integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("alter table _book add column purchaseFlag integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("alter table _book add column bookWords integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("alter table _book add column last_update_chapter_order integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        version = 43501;
        if (oldVersion < version) {
            try {
                db.execSQL("alter table _book add column bookKey2 string");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("alter table _book add column oldBookFileName string");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        version = 43701;
        if (oldVersion < version) {
            try {
                db.execSQL("alter table _recharge_record add column payChannel integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        version = 43702;
        // An upgrade from below this threshold gets the BuyRecord table; a database created fresh
        // already has it from onCreate.
        if (oldVersion < version) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, BuyRecord.class
                );
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        version = 43801;
        if (oldVersion < version) {
            try {
                db.execSQL("alter table _user add column tel string");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        version = 44201;
        if (oldVersion < version) {
            try {
                db.execSQL("alter table _user add column lastLoginDeviceID string");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        version = 44601;
        if (oldVersion < version) {
            try {
                db.execSQL("alter table _bookmark add column descStr string");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        version = 44602;
        if (oldVersion < version) {
            // These four ALTERs share one try, so if the first fails, for example because bookTag
            // already exists, the other three are not attempted.
            try {
                db.execSQL("alter table _book add column bookTag integer");
                db.execSQL("alter table _book add column bookPartner string");
                db.execSQL("alter table _book add column endDate string");
                db.execSQL("alter table _book add column BookOriginalScore integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        version = 45101;
        if (oldVersion < version) {
            try {
                db.execSQL("alter table _user add column IsLogin string");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        version = 46101;
        if (oldVersion < version) {
            try {
                db.execSQL("alter table _book add column bk3 string");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        version = 46301;
        if (oldVersion < version) {
            try {
                db.execSQL("alter table _book add column last_update_time_online string");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        version = 46501;
        if (oldVersion < version) {
            try {
                db.execSQL("alter table _user add column gender string");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("alter table _user add column userIntro string");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        version = 46601;
        if (oldVersion < version) {
            try {
                db.execSQL("alter table _PageInfoPositionRecord add column bookTitle string");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("alter table _PageInfoPositionRecord add column bookAuthor string");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("alter table _PageInfoPositionRecord add column bookCoverUrl string");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("alter table _PageInfoPositionRecord add column bookFrom string");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("alter table _PageInfoPositionRecord add column extraInfo string");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                db.execSQL("alter table _PageInfoPositionRecord add column opState integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("alter table _PageInfoPositionRecord add column lastModifyTime integer");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                db.execSQL("alter table _bookmark add column opState integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("alter table _bookmark add column lastModifyTime integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        version = 50101;
        if (oldVersion < version) {
            try {
                db.execSQL("alter table _book add column bookIdBak string");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        version = 51001;
        // Creates the two extra-info tables through createTable, which skips tables that already
        // exist, and logs each failure separately as onCreate does.
        if (oldVersion < version) {
            {
                List<Class<?>> classes = new ArrayList<>();
                classes.add(BookExtraInfo.class);
                classes.add(BookExtraInfoBuyRecord.class);
                for (Class<?> classs : classes) {
                    try {
                        this.createTable(classs);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "create table[" + classs.getSimpleName() + "] Exception:", e);
                    }
                }
            }
        }
        version = 51002;
        if (oldVersion < version) {
            try {
                db.execSQL("alter table _PageInfoPositionRecord add column lastSyncTime integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        version = 51101;
        if (oldVersion < version) {
            try {
                db.execSQL("alter table _book add column bookIntre string");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        version = 51601;
        if (oldVersion < version) {
            try {
                // Shared try again: a failure on tags skips bookCommentsNum and categoryName.
                db.execSQL("alter table _book add column tags string");
                db.execSQL("alter table _book add column bookCommentsNum integer");
                db.execSQL("alter table _book add column categoryName string");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        version = 52201;
        if (oldVersion < version) {
            try {
                db.execSQL("alter table _book_group add column tagId string");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        version = 53401;
        if (oldVersion < version) {
            try {
                db.execSQL("alter table _book add column nbk string");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        version = 53701;
        if (oldVersion < version) {
            try {
                db.execSQL("alter table _book add column discount integer");
                db.execSQL("alter table _book add column preferentialChapterPrice integer");
                db.execSQL("alter table _book add column freeChaperNum integer");
                db.execSQL("alter table _book add column preferentialBookGoldNum integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        version = 53801;
        if (oldVersion < version) {
            try {
                // Creates the tj_stat_record table before the following blocks alter it, so a
                // database upgraded from below this threshold gets the table first and the columns
                // after.
                TableUtils.createTableIfNotExists(connectionSource, StatRecord.class
                );
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        version = 53802;
        if (oldVersion < version) {
            try {
                // If the first ALTER fails, upload_time is not attempted, since both statements
                // share one try.
                db.execSQL("alter table tj_stat_record add column upload_count integer");
                db.execSQL("alter table tj_stat_record add column upload_time integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        version = 53803;
        if (oldVersion < version) {
            try {
                db.execSQL("alter table tj_stat_record add column parentPageParams string");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        version = 53806;
        if (oldVersion < version) {
            try {
                db.execSQL("alter table _book add column requestId string");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        version = 53807;
        if (oldVersion < version) {
            try {
                db.execSQL("alter table tj_stat_record add column create_time integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        version = 53901;
        if (oldVersion < version) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, UpdateExtraInfo.class
                );
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        version = 53902;
        if (oldVersion < version) {
            try {
                // The new column is added first, then every read record's millisecond timestamp is
                // filled from its text date. If the ALTER throws, the whole block, including the
                // fill, goes to the outer catch.
                db.execSQL("alter table _book_read_record add column lastReadDate_millis integer");
                List<ReadRecord> list = null;
                Dao<ReadRecord, String>dao= this.getDao(ReadRecord.class);
                list =dao.queryForAll();
                if(list!=null&&list.size()>0){
                    for(ReadRecord tmp:list){
                        String lastDateStr=tmp.getLastReadDate();
                        // Records with an empty date keep whatever millisecond value the entity
                        // holds; a date that fails to parse skips only that record, thanks to the
                        // inner try.
                        if(!StringUtil.isEmpty(lastDateStr)){
                            try {
                                // The pattern matches the one ReadRecordDao.saveReadRecord uses to
                                // write lastReadDate, so dates stored by that method parse here.
                                long lastDateMillis=DateUtil.getMillonsByDateStr(lastDateStr,"yyyy-MM-dd HH:mm:ss");
                                tmp.setLastReadDateTimeMillis(lastDateMillis);
                                // createOrUpdate updates the existing row by its id, storing the
                                // filled millisecond value that
                                // ReadRecordDao.getReadBookIdsByLastRead sorts on.
                                dao.createOrUpdate(tmp);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        version = 54100;
        if (oldVersion < version) {
            try {
                // The threshold of this last block equals DATABASE_VERSION, so only databases
                // below the current version run it; the two ALTERs share one try.
                db.execSQL("alter table _book add column payWay integer");
                db.execSQL("alter table _book add column isDaKa integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
