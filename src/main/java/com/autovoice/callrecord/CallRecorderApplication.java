/*
 * Builds the one CallDatabaseHelper when the Application is created and hands it out statically,
 * so getDatabaseHelper gives null until onCreate has run.
 */
package com.autovoice.callrecord;

import android.app.Application;

import unnamed.CallDatabaseHelper;

/**
 * Creates the one CallDatabaseHelper that the app shares.
 */
public class CallRecorderApplication extends Application
{
    private static CallDatabaseHelper databaseHelper;

    public static CallDatabaseHelper getDatabaseHelper()
    {
        return databaseHelper;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        databaseHelper = new CallDatabaseHelper(this);
    }
}
