/*
 * Creates the sdk_app table inside one SQLite transaction, so a failing statement leaves the
 * schema unchanged.
 */
package com.lorsatia.tbird.persistentStore.migration;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class SdkAppMigration {
    private static String versionName = "V580_V590";

    private static String createSdkAppSql = "CREATE TABLE `sdk_app` (`app_version_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `sdk_version` VARCHAR);";

    public static void migrate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            List<String> sql = new ArrayList<>();

            sql.add(createSdkAppSql);

            for (String statement : sql) {
                db.execSQL(statement);
            }
            // Success is marked only after every statement has run. An exception is rethrown and
            // reaches endTransaction unmarked, so the transaction rolls back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw e;
        } finally {
            db.endTransaction();
        }
    }

}
