/*
 * Deletes old rows from the usage, reporter_check_in and usage_stat tables. trim first reads the
 * oldest usage timestamp. It sets a limit at the later of one week before today's start and the
 * stored last usage report time. Usage is then deleted in week-sized transactions up to that
 * limit, with a pause between batches and an early stop whenever the busy flag is set. Sent
 * check-ins and usage stats older than the week cutoff are then deleted in one transaction. The
 * static trimming flag is set for the duration of each attempt on an open database.
 */
package com.lorsatia.tbird.persistentStore.maintenance;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorsatia.tbird.util.DateUtils;
import com.lorsatia.tbird.util.StringFormatter;
import com.lorsatia.tbird.persistentStore.DatabaseHelper;

import java.util.Date;

public final class DataTrimmer {
    private static String tag = "UsageTableTrim";

    /**
     * True while trim works on an open database; it is read and written only through synchronized
     * accessors.
     */
    private static boolean trimming;

    /**
     * Checked before and after each usage batch so the loop can stop early; it is reset to false
     * when the deletion phase ends.
     */
    private static boolean busy;

    /**
     * The %d placeholder receives the batch end time in milliseconds. Only rows with
     * usage_category 0 and a positive plan_config_id are removed.
     */
    private static String deleteUsageSql =
            "delete from usage where plan_config_id > 0 and usage_category = 0 and timestamp < %d";

    /**
     * The subquery spares rows holding the earliest check-in timestamp, so the oldest check-in
     * always survives.
     */
    private static String deleteCheckInSql =
            "delete from reporter_check_in where status = 'Sent' and timestamp < %d " +
                    "and timestamp > (select MIN(timestamp) from reporter_check_in)";

    private static String deleteUsageStatSql =
            "delete from usage_stat where end_time < %d";

    /**
     * The %s placeholder receives the context key, which is matched with LIKE.
     */
    private static String selectContextValueSql =
            "select value from persistent_context where key like '%s' ";

    private static String selectMinUsageTimeSql =
            "select min(timestamp) from usage where usage.usage_category = 0";

    /**
     * Returns 0 when the query fails or returns no row.
     */
    private static long queryMinUsageTime(SQLiteDatabase db) {
        Cursor cursor = null;
        long minTime = 0;
        try {
            cursor = db.rawQuery(selectMinUsageTimeSql, null);
            if (cursor != null && cursor.moveToFirst()) {
                minTime = cursor.getLong(0);
            }
        } catch (Exception e) {
            // a failed query counts as no usage
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return minTime;
    }

    /**
     * Parses the stored value as a date. A missing, unparsable or future date yields defaultValue;
     * for example, a stored time one hour ahead returns the default.
     */
    private static Date queryContextTime(SQLiteDatabase db, String key, Date defaultValue) {
        Cursor cursor = null;
        Date date = null;
        try {
            cursor = db.rawQuery(StringFormatter.format(selectContextValueSql, key), null);
            if (cursor != null && cursor.moveToFirst()) {
                date = DateUtils.parseDateTime(cursor.getString(0));
            }
        } catch (Exception e) {
            // a failed query falls back to the default value
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return date != null && date.getTime() <= System.currentTimeMillis() ? date : defaultValue;
    }

    public static boolean trim(DatabaseHelper helper) {
        boolean result = false;
        // A null database skips all work and returns false.
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db != null) {
            setTrimming(true);
            long minTime = queryMinUsageTime(db);

            // one week before the start of today
            long cutoffTime = DateUtils.dayStart(new Date()).getTime() - 604800000L;
            // Deletion runs up to whichever time is later. If the last report was yesterday, usage
            // up to yesterday is removed; with no stored key, the epoch default leaves the
            // one-week cutoff in force.
            long toTime = Math.max(queryContextTime(db, "last_usage_report_time", new Date(0)).getTime(), cutoffTime);

            // only trim when more than a day of usage lies before the limit
            if (toTime > minTime + 86400000L) {
                try {
                    // usage is deleted one week at a time, stopping early while the store is busy
                    while (minTime < toTime) {
                        // The last batch is clipped to toTime. For example, minTime at day 0 and
                        // toTime at day 10 gives one delete up to day 7 and a second up to day 10,
                        // after which minTime reaches day 14 and the loop ends.
                        long end = Math.min(minTime + 604800000L, toTime);
                        if (isBusy()) {
                            break;
                        }
                        // Each batch commits on its own, so batches already completed stay deleted
                        // if a later step fails.
                        db.beginTransaction();
                        try {
                            db.execSQL(StringFormatter.format(deleteUsageSql, end));
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                        if (isBusy()) {
                            break;
                        }
                        // If this sleep is interrupted, control lands in the catch below, which
                        // skips the check-in cleanup and leaves the result false.
                        Thread.sleep(50);
                        minTime += 604800000L;
                    }
                    // Runs even when the loop stopped early because of busy. It uses the fixed
                    // week cutoff rather than toTime, and both deletes commit together or not at
                    // all.
                    db.beginTransaction();
                    try {
                        db.execSQL(StringFormatter.format(deleteCheckInSql, cutoffTime));
                        db.execSQL(StringFormatter.format(deleteUsageStatSql, cutoffTime));
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    result = true;
                } catch (Exception e) {
                    // trimming failed; result stays false
                } finally {
                    // Busy is reset whether the deletes succeed or fail, but only when the time
                    // check above let trimming start.
                    clearBusy();
                }
            }
            setTrimming(false);
        }
        return result;
    }

    public static synchronized boolean isTrimming() {
        return trimming;
    }

    private static synchronized void setTrimming(boolean trimming) {
        DataTrimmer.trimming = trimming;
    }

    private static synchronized boolean isBusy() {
        return busy;
    }

    private static synchronized void clearBusy() {
        busy = false;
    }
}
