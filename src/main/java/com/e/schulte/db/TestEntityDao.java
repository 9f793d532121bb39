/*
 * Declares the Room access to the Test table: lookups, single and batch inserts, update and delete
 * by entity, and recent-history queries filtered on Mdate.
 */
package com.e.schulte.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.e.schulte.model.TestEntity;

import java.util.ArrayList;
import java.util.List;

@Dao
public interface TestEntityDao {
    @Query("SELECT * FROM Test")
    List<TestEntity> getAll();

    /**
     * Returns null when no row has the given id.
     */
    @Query("SELECT * FROM Test WHERE id = :id")
    TestEntity getById(long id);

    @Insert
    void insert(TestEntity users);

    /**
     * Inserts the whole list in one call; each row gets its own generated id.
     */
    @Insert
    void insert(ArrayList<TestEntity> users);

    @Update
    void update(TestEntity users);

    @Delete
    void delete(TestEntity user);

    /**
     * Mdate is in milliseconds, so the cut-off, 7 days before now, is taken in milliseconds too;
     * newest rows come first.
     */
    @Query("SELECT * FROM Test WHERE Mdate > strftime('%s', 'now', '-7 day') * 1000 ORDER BY Mdate DESC")
    List<TestEntity> getWeek();

    /**
     * Uses a fixed span of 31 days back from now, not the calendar month, and like getWeek it
     * lists the newest rows first.
     */
    @Query("SELECT * FROM Test WHERE Mdate > strftime('%s', 'now', '-31 day') * 1000 ORDER BY Mdate DESC")
    List<TestEntity> getMonth();

    /**
     * Uses a fixed span of 365 days back from now, so a span that contains a leap day reaches one
     * day short of a calendar year.
     */
    @Query("SELECT * FROM Test WHERE Mdate > strftime('%s', 'now', '-365 day') * 1000 ORDER BY Mdate DESC")
    List<TestEntity> getYear();

}
