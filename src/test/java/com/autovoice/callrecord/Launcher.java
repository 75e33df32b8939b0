/*
 * Runs the app once over a real folder of recordings and prints the date list it ends with. Every
 * file in the folder named by the recordings property is copied, with its modified time, into the
 * app's external files folder. AsyncTasks are then made to run inline so the first-run scan
 * happens during activity setup.
 */
package com.autovoice.callrecord;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app on a phone that Robolectric stands in for:
 * mvn -B -q test -Dtest=Launcher -Drecordings=FOLDER
 * The phone's part: FOLDER's files, with their modified times, go into the folder that
 * MainActivity scans; MainActivity opens, its first-run scan finishes and each row of its list
 * is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
    @Test
    public void start() throws IOException
    {
        File folder = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // A missing property makes new File throw, and a path that is not a readable directory
        // makes listFiles give null, so the loop throws.
        for (File file : new File(System.getProperty("recordings")).listFiles())
        {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling delivers the refresh broadcasts the scan's inserts queued, so the adapter read
        // next holds the imported rows.
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter list = activity.getListAdapter();
        for (int row = 0; row < list.getCount(); row++)
        {
            System.out.println(list.getItem(row));
        }
    }
}
