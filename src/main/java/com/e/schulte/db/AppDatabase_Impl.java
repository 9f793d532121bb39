/*
 * Implements AppDatabase for Room: it supplies the open helper that creates, checks and opens the
 * Test table, an invalidation tracker for that table, table clearing and the DAO accessor. Room
 * calls createOpenHelper when the database is built; the delegate then runs createAllTables on a
 * new file, validateMigration after migrations, and onOpen on each open, which stores the database
 * and starts invalidation tracking before any registered callbacks run. The DAO object is created
 * on first use and then shared.
 */
package com.e.schulte.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  private volatile TestEntityDao _testEntityDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) is the schema version this helper expects, matching Migration.CURRENT_DB_VER.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is an AUTOINCREMENT primary key and the other columns are nullable integers, which
        // the notNull=false entries in validateMigration must agree with.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Test` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `Mdate` INTEGER, `time` INTEGER, `size` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema identity hash; on later opens RoomOpenHelper compares the stored hash
        // with the one passed to its constructor to detect a changed schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"671ddfa8d8e0d41ff3338006ab571dd0\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Test`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before the callbacks run so the open database is available to them and to later
        // queries.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTest = new HashMap<String, TableInfo.Column>(4);
        // The last argument is the primary-key position: 1 for id, 0 for columns outside the key.
        _columnsTest.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsTest.put("Mdate", new TableInfo.Column("Mdate", "INTEGER", false, 0));
        _columnsTest.put("time", new TableInfo.Column("time", "INTEGER", false, 0));
        _columnsTest.put("size", new TableInfo.Column("size", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTest = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTest = new TableInfo("Test", _columnsTest, _foreignKeysTest, _indicesTest);
        final TableInfo _existingTest = TableInfo.read(_db, "Test");
        // Any difference in columns, types, nullability or key positions between the expected
        // schema and the one on disk stops the open with this exception.
        if (! _infoTest.equals(_existingTest)) {
          throw new IllegalStateException("Migration didn't properly handle Test(com.e.schulte.model.TestEntity).\n"
                  + " Expected:\n" + _infoTest + "\n"
                  + " Found:\n" + _existingTest);
        }
      }
    }, "671ddfa8d8e0d41ff3338006ab571dd0", "5223438d126a98a5f623ec1db273e4b4");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "Test");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the delete, checkpoint and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Test`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint and VACUUM run after the transaction so freed space can be reclaimed;
      // VACUUM is skipped while a transaction is still open because SQLite rejects it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public TestEntityDao testDao() {
    // Double-checked locking on the volatile field: the unlocked read serves later calls, and the
    // second check inside the lock stops two threads from each creating a DAO.
    if (_testEntityDao != null) {
      return _testEntityDao;
    } else {
      synchronized(this) {
        if(_testEntityDao == null) {
          _testEntityDao = new TestEntityDao_Impl(this);
        }
        return _testEntityDao;
      }
    }
  }
}
