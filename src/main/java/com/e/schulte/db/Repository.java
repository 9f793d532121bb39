/*
 * Wraps the Room database and its TestEntity DAO for inserting test results, either on the calling
 * thread or by handing AsyncWorker.createAndPost a task that runs the synchronous insert along
 * with the given callback. Each Repository builds its own database object in its constructor.
 */
package com.e.schulte.db;

import android.arch.persistence.db.SupportSQLiteDatabase;

import beta.framework.android.util.async.AsyncWorker;

import com.e.schulte.model.TestEntity;

import java.util.ArrayList;

public class Repository {
    private AppDatabase appDb;
    private TestEntityDao userDao;

    public static Repository getRep() {
        return new Repository();
    }

    public Repository() {
        appDb = AppDatabase.getAppDb();
        userDao = appDb.testDao();
    }

    /**
     * Runs on the calling thread; Room throws on the main thread here because the database is
     * built without allowMainThreadQueries.
     */
    public void insertUserSync(ArrayList<TestEntity> test) {
        userDao.insert(test);
    }

    public void insertUserSync(TestEntity test) {
        userDao.insert(test);
    }

    public AsyncWorker insertTestAsync(final TestEntity test, AsyncWorker.Callback callback) {
        return AsyncWorker.createAndPost(new AsyncWorker.Task<Void>() {
            @Override
            public Void run() {
                insertUserSync(test);
                return null;
            }
        }, callback);
    }
    public AsyncWorker insertTestsAsync(final ArrayList<TestEntity> test, AsyncWorker.Callback callback) {
        return AsyncWorker.createAndPost(new AsyncWorker.Task<Void>() {
            @Override
            public Void run() {
                insertUserSync(test);
                return null;
            }
        }, callback);
    }

    /**
     * Returns the readable SQLite handle for queries made outside the DAO.
     */
    public SupportSQLiteDatabase getDb(){
        return appDb.getOpenHelper().getReadableDatabase();
    }
}
