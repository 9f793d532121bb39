/*
 * Implements TestEntityDao on Room's table Test. Writes go through three statement adapters, and
 * inTransaction wraps each call in its own transaction. Insert and update bind the columns in the
 * order id, Mdate, time, size through bindEntity. Reads build a RoomSQLiteQuery, and queryList
 * turns every cursor row into a TestEntity, mapping SQL NULL to null fields, then closes the
 * cursor and releases the query.
 */
package com.e.schulte.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.e.schulte.model.TestEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room's generated form of TestEntityDao (Room's annotation processor does not run in this build).
 */
public class TestEntityDao_Impl implements TestEntityDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TestEntity> __insertionAdapterOfTestEntity;

  private final EntityDeletionOrUpdateAdapter<TestEntity> __deletionAdapterOfTestEntity;

  private final EntityDeletionOrUpdateAdapter<TestEntity> __updateAdapterOfTestEntity;

  public TestEntityDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTestEntity = new EntityInsertionAdapter<TestEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes an insert with an existing id fail instead of replacing the row; a null
        // id is bound as NULL, so SQLite assigns the key.
        return "INSERT OR ABORT INTO `Test`(`id`,`Mdate`,`time`,`size`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TestEntity value) {
        bindEntity(stmt, value);
      }
    };
    this.__deletionAdapterOfTestEntity = new EntityDeletionOrUpdateAdapter<TestEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Test` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TestEntity value) {
        // Only the key is bound, so the entity's other fields are ignored; a null id deletes
        // nothing, since `id` = NULL is never true.
        bindNullable(stmt, 1, value.getId());
      }
    };
    this.__updateAdapterOfTestEntity = new EntityDeletionOrUpdateAdapter<TestEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Test` SET `id` = ?,`Mdate` = ?,`time` = ?,`size` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TestEntity value) {
        bindEntity(stmt, value);
        // Parameter 5 is the WHERE key, bound from the same id as parameter 1, so an update never
        // changes a row's id.
        bindNullable(stmt, 5, value.getId());
      }
    };
  }

  private static void bindEntity(SupportSQLiteStatement stmt, TestEntity value) {
    bindNullable(stmt, 1, value.getId());
    bindNullable(stmt, 2, value.getMdate());
    bindNullable(stmt, 3, value.getTime());
    // size is an Integer widened to long for bindLong; for example, 25 becomes 25L.
    bindNullable(stmt, 4, value.getSize() == null ? null : value.getSize().longValue());
  }

  private static void bindNullable(SupportSQLiteStatement stmt, int index, Long value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value);
    }
  }

  @Override
  public void insert(TestEntity users) {
    inTransaction(() -> __insertionAdapterOfTestEntity.insert(users));
  }

  @Override
  public void insert(ArrayList<TestEntity> users) {
    inTransaction(() -> __insertionAdapterOfTestEntity.insert(users));
  }

  @Override
  public void delete(TestEntity user) {
    inTransaction(() -> __deletionAdapterOfTestEntity.handle(user));
  }

  @Override
  public void update(TestEntity users) {
    inTransaction(() -> __updateAdapterOfTestEntity.handle(users));
  }

  /**
   * If write throws, setTransactionSuccessful is skipped and endTransaction rolls the work back,
   * so a list insert stores all of its rows or none.
   */
  private void inTransaction(Runnable write) {
    __db.beginTransaction();
    try {
      write.run();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TestEntity> getAll() {
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM Test", 0));
  }

  @Override
  public TestEntity getById(long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Test WHERE id = ?", 1);
    _statement.bindLong(1, id);
    final List<TestEntity> _result = queryList(_statement);
    // An id with no row gives null.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<TestEntity> getWeek() {
    // strftime('%s', 'now', '-7 day') is the number of seconds since the epoch at seven days ago,
    // and multiplying by 1000 matches Mdate's milliseconds. With now at 1,000,000 s the cut-off is
    // 395,200,000 ms, and rows come newest first.
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM Test WHERE Mdate > strftime('%s', 'now', '-7 day') * 1000 ORDER BY Mdate DESC", 0));
  }

  @Override
  public List<TestEntity> getMonth() {
    // Same cut-off with a fixed 31 days rather than a calendar month.
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM Test WHERE Mdate > strftime('%s', 'now', '-31 day') * 1000 ORDER BY Mdate DESC", 0));
  }

  @Override
  public List<TestEntity> getYear() {
    // Same with a fixed 365 days, leap years included.
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM Test WHERE Mdate > strftime('%s', 'now', '-365 day') * 1000 ORDER BY Mdate DESC", 0));
  }

  private List<TestEntity> queryList(RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are found by name, so the column order of SELECT * doesn't matter; a missing
      // column throws IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMdate = _cursor.getColumnIndexOrThrow("Mdate");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final List<TestEntity> _result = new ArrayList<TestEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TestEntity _item = new TestEntity();
        _item.setId(_cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId));
        _item.setMdate(_cursor.isNull(_cursorIndexOfMdate) ? null : _cursor.getLong(_cursorIndexOfMdate));
        _item.setTime(_cursor.isNull(_cursorIndexOfTime) ? null : _cursor.getLong(_cursorIndexOfTime));
        // size is read with getInt to match the Integer field.
        _item.setSize(_cursor.isNull(_cursorIndexOfSize) ? null : _cursor.getInt(_cursorIndexOfSize));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both calls run even when mapping throws; after release the query goes back to Room's pool
      // and must not be used again.
      _cursor.close();
      _statement.release();
    }
  }
}
