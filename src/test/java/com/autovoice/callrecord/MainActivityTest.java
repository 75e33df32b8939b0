/*
 * Robolectric tests of MainActivity's first-run import. Files with fixed modified times are
 * written into the app's external files folder and scanned by RecordingScanTask. The stored rows
 * are then checked through the activity's list or a direct query of call_table. Each test runs
 * AsyncTasks on the calling thread so a scan finishes inside activity setup, then idles the main
 * looper so queued refresh broadcasts reach the list.
 */
package com.autovoice.callrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.ContactsContract;

import contacts.ContactsStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import unnamed.CallDatabaseHelper;
import unnamed.RecordingScanTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void runScansAtOnce()
    {
        // Without this the scan's background work would never run in the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A recording of as many bytes as its name, last modified on 16 Dec 2026 at 15:0minute. */
    private File recording(String name, int minute) throws IOException
    {
        File file = new File(app.getExternalFilesDir(null), name);
        // The content is the name's bytes, so file_size equals the name's length: "memo.amr" gives
        // 8.
        Files.write(file.toPath(), name.getBytes());
        // GregorianCalendar counts months from zero, so 11 is December; the scan turns this time
        // into created_at and create_time.
        file.setLastModified(new GregorianCalendar(2026, 11, 16, 15, minute).getTimeInMillis());
        return file;
    }

    private static int rowsShown()
    {
        // setup runs onCreate, so a first run starts the scan right here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getListAdapter().getCount();
    }

    private boolean firstRun()
    {
        return app.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).getBoolean("firstrun", true);
    }

    @Test
    public void firstStartImportsTheRecordingsFolderOnce() throws IOException
    {
        recording("5551234_out.amr", 1);
        recording("5559876_in.amr", 2);
        assertEquals(2, rowsShown());
        assertFalse(firstRun());
        // This file arrives after firstrun was cleared, so the second activity does not scan and
        // the count stays 2.
        recording("5550000_in.amr", 3);
        assertEquals(2, rowsShown());
    }

    @Test
    public void importStoresOneRowPerTopLevelFileOldestFirst() throws IOException
    {
        // Lets the scan find a name: the stored "5551234" matches the file's "555-1234" once
        // normalized.
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY).add("5551234", "Ann");
        File out = recording("555-1234_out.amr", 7);
        File in = recording("5559876_in.amr", 6);
        File memo = recording("memo.amr", 5);
        // A subfolder must not become a row; only plain files at the top level are stored.
        new File(app.getExternalFilesDir(null), "old_calls").mkdir();
        rowsShown();
        CallDatabaseHelper helper = CallRecorderApplication.getDatabaseHelper();
        SQLiteDatabase database = helper.openDatabase();
        Cursor cursor = database.rawQuery("SELECT phone, name, call_type, created_at, create_time, file_size, file_name, link FROM call_table ORDER BY id", null);
        List<String> rows = new ArrayList<String>();
        while (cursor.moveToNext())
        {
            String row = cursor.getString(0);
            for (int column = 1; column < cursor.getColumnCount(); column++)
            {
                row += "|" + cursor.getString(column);
            }
            rows.add(row);
        }
        cursor.close();
        helper.closeDatabase();
        // Rows follow modified time, oldest first: memo (minute 5), then in (6), then out (7).
        // "memo.amr" has no number, so its phone and name are empty. "_out" gives call_type 1 and
        // "_in" gives 0. "555-1234_out.amr" is 16 bytes and is stored as 5551234.
        assertEquals(Arrays.asList(
                "||0|12/16/26, 3:05 PM|15:05|8|memo.amr|" + memo.getAbsolutePath(),
                "5559876||0|12/16/26, 3:06 PM|15:06|14|5559876_in.amr|" + in.getAbsolutePath(),
                "5551234|Ann|1|12/16/26, 3:07 PM|15:07|16|555-1234_out.amr|" + out.getAbsolutePath()), rows);
    }

    @Test
    public void missingFolderAddsNothingAndClearsFirstRun()
    {
        // Runs the task straight on a folder that does not exist, apart from any activity.
        new RecordingScanTask(app, new File(app.getExternalFilesDir(null), "missing").getPath()).execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(firstRun());
        // No rows were added, yet firstrun was still cleared, so this activity does not scan
        // either.
        assertEquals(0, rowsShown());
    }
}
