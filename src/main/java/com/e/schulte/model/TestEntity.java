package com.e.schulte.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.e.schulte.db.SPManager;

/**
 * One finished test, a row of table Test.
 */
@Entity(tableName = "Test")
public class TestEntity {

    @PrimaryKey(autoGenerate = true)
    private Long id;

    /**
     * When the test ended, in milliseconds since the epoch.
     */
    @ColumnInfo(name = "Mdate")
    private Long Mdate;

    /**
     * How long the test took, in milliseconds.
     */
    private Long time;

    /**
     * How many cells the table had.
     */
    private Integer size;

    /**
     * A result of the given time, dated now, for a table of the size in the settings.
     */
    public static TestEntity init(Long time) {
        TestEntity test = new TestEntity();
        int side = SPManager.getSizeSettings();
        test.setTime(time);
        test.setMdate(System.currentTimeMillis());
        test.setSize(side * side);
        return test;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMdate() {
        return Mdate;
    }

    public void setMdate(Long mdate) {
        Mdate = mdate;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }
}
