/*
 * Applies four schema changes in one transaction: a new app_installation_event table, a
 * backfill_period column on usage, a new usage_stat table and an index on that table. The
 * statements run in list order. If any of them throws, the exception is rethrown before
 * setTransactionSuccessful, so endTransaction rolls all of them back.
 */
package com.lorsatia.tbird.persistentStore.migration;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class UsageSchemaMigration {
    private static String versionName = "V78_V580";

    private static String createAppInstallationEventSql = "CREATE TABLE `app_installation_event` (`app_version_id` INTEGER NOT NULL, `event_type` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `plan_config_id` INTEGER NOT NULL, `timestamp` BIGINT NOT NULL);";
    private static String alterUsageBackfillPeriodSql = "ALTER TABLE `usage` ADD COLUMN `backfill_period` INTEGER;";
    private static String createUsageStatSql = "CREATE TABLE `usage_stat` (`app_version_id` INTEGER, `end_time` BIGINT, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `interval_type` INTEGER, `last_time_used` BIGINT, `plan_config_id` INTEGER, `start_time` BIGINT, `time_in_foreground` BIGINT, `last_event` INTEGER, `launch_count` INTEGER);";
    private static String createUsageStatIndexSql = "CREATE INDEX `usagestat_index` ON `usage_stat` ( `plan_config_id`, `app_version_id` )";

    public static void migrate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            List<String> sql = new ArrayList<>();

            sql.add(createAppInstallationEventSql);
            // The column is added without a default or NOT NULL, so usage rows that already exist
            // get NULL in backfill_period.
            sql.add(alterUsageBackfillPeriodSql);
            sql.add(createUsageStatSql);
            // The index has to be added after the CREATE TABLE for usage_stat, because it cannot
            // be built on a table that does not exist yet.
            sql.add(createUsageStatIndexSql);

            for (String statement : sql) {
                db.execSQL(statement);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw e;
        } finally {
            db.endTransaction();
        }
    }

}
