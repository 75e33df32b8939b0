/*
 * Shows the stored calls' created dates as a plain list, read from the shared CallDatabaseHelper
 * when the activity is created and again on each local ACTION_REFRESH broadcast, which the tests
 * show insertCall sends. On a first run it starts a RecordingScanTask over the app's external
 * files folder; each row that scan inserts then refreshes the list.
 */
package com.autovoice.callrecord;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ArrayAdapter;

import unnamed.RecordingScanTask;

/**
 * Lists the recording dates. On first run it imports the app's recordings folder, and it
 * re-reads the list on each ACTION_REFRESH.
 */
public class MainActivity extends ListActivity
{
    public static final String ACTION_REFRESH = "com.autovoice.callrecord.ACTION_REFRESH";
    public static final String PREFS_NAME = "call_recorder_prefs";

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            showDates();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The receiver is registered before the scan starts, so no insert's refresh is missed.
        showDates();
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter(ACTION_REFRESH));
        // firstrun defaults to true, so a fresh install scans; the tests show the task itself sets
        // it false, even for a missing folder.
        if (getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean("firstrun", true))
        {
            new RecordingScanTask(this, getExternalFilesDir(null).getAbsolutePath()).execute();
        }
    }

    @Override
    protected void onDestroy()
    {
        // LocalBroadcastManager is process-wide, so without this it would keep the destroyed
        // activity alive.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    private void showDates()
    {
        // Each refresh queries again and replaces the adapter rather than updating the old one.
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, CallRecorderApplication.getDatabaseHelper().getCreatedDates()));
    }
}
