/*
 * Declares the Room database that holds TestEntity rows at the schema version set in Migration,
 * and builds instances of it.
 */
package com.e.schulte.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;

import com.e.schulte.App;
import com.e.schulte.model.TestEntity;

@Database(entities = {TestEntity.class}, version = Migration.CURRENT_DB_VER)
public abstract class AppDatabase  extends RoomDatabase {
    public abstract TestEntityDao testDao();
    // Builds a new database object named "database" on each call; Repository calls this once per
    // new Repository.
    public static AppDatabase getAppDb() {

        return Room.databaseBuilder(App.context,
                AppDatabase.class, "database").build();
    }

}
