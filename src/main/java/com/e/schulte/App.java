/*
 * Starts the framework when the process starts and keeps one Repository in a static field, fetched
 * on the first getRep call; getDb reads the database through that same cached Repository.
 */
package com.e.schulte;

import android.app.Application;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.content.Context;

import beta.framework.android.FrameworkLoader;

import com.e.schulte.db.Repository;

/**
 * The application: starts the framework and keeps the one Repository of the process.
 */
public class App extends Application {

    public static Context context;

    private static Repository repository;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Cleared so that the first getRep call after onCreate fetches the Repository anew.
        repository = null;
        FrameworkLoader.init(this);
    }

    public static synchronized Repository getRep() {
        if (repository == null) {
            repository = Repository.getRep();
        }
        return repository;
    }

    public static SupportSQLiteDatabase getDb() {
        return getRep().getDb();
    }
}
