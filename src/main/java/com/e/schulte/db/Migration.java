/*
 * Holds the schema version used by AppDatabase and the migration list; getMigrations returns an
 * empty array, and MIGRATION_1_2 only logs a message.
 */
package com.e.schulte.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.util.Log;

public class Migration {
    public static final String TAG = "MIGRATIONS";

    /**
     * Must match the version given to the open helper delegate in AppDatabase_Impl, which is 1.
     */
    public static final int CURRENT_DB_VER = 1;

    public static android.arch.persistence.room.migration.Migration[] getMigrations() {
        return new android.arch.persistence.room.migration.Migration[]{
        };
    }

    public static final android.arch.persistence.room.migration.Migration MIGRATION_1_2 = new android.arch.persistence.room.migration.Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i(TAG, "MIGRATION_1_2  ");
        }
    };
}
