/*
 * Imports existing recording files into the call database in the background. The constructor shows
 * a loading dialog the user cannot cancel. doInBackground calls importRecords, which uses
 * scanDirectory to turn each file in the directory into a CallRecord and then passes the whole
 * list to the database helper's insertCalls. onPostExecute then marks the first run as done in
 * shared preferences, sends MainActivity.ACTION_REFRESH and cancels the dialog.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.autovoice.callrecord.CallRecorderApplication;
import com.autovoice.callrecord.MainActivity;
import com.call.callrecorder.fastautopro.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class RecordingScanTask extends AsyncTask
{
    private String directory;
    private Context context;
    private SharedPreferences prefs;
    /**
     * Null if ProgressDialog.show threw in the constructor. In that case the cancel call in
     * onPostExecute throws inside its try, and the exception is only logged.
     */
    private ProgressDialog progressDialog;
    
    protected final Object doInBackground(Object arrayOfParams[])
    {
        // Runs on a background thread. The null it returns is ignored by onPostExecute.
        return importRecords();
    }
    protected final void onPostExecute(Object obj)
    {
        // Written even when the import failed, because importRecords catches its own exceptions.
        // commit writes synchronously.
        prefs.edit().putBoolean("firstrun", false).commit();
        try
        {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MainActivity.ACTION_REFRESH));
            progressDialog.cancel();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public RecordingScanTask(Context context, String directory)
    {
        this.context = context;
        this.directory = directory;
        prefs = context.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
        try
        {
            progressDialog = ProgressDialog.show(context, "", context.getString(R.string.common_str_loading), true);
            // Not cancelable, so the user waits until onPostExecute cancels it.
            progressDialog.setCancelable(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private String importRecords()
    {
        try
        {
            ArrayList<CallRecord> list = new ArrayList<CallRecord>();
            scanDirectory(directory, list);
            // All files are inserted in one batch, which also sends a single refresh broadcast. An
            // empty or missing directory leaves the list empty, so nothing is inserted.
            CallRecorderApplication.getDatabaseHelper().insertCalls(list);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Only the top level of path is read, and subdirectories are skipped rather than descended. A
     * missing, unreadable or empty directory returns null and leaves records untouched.
     */
    private List<File> scanDirectory(String path, ArrayList<CallRecord> records)
    {
        File directoryFile = new File(path);
        ArrayList<File> localArrayList = new ArrayList<File>();
        File[] files = directoryFile.listFiles();
        if ((files == null) || (files.length == 0))
        {
            return null;
        }
        if ((files != null) && (files.length > 0))
        {
            try
            {
                // Long.compare, which FileModifiedComparator uses, exists only from API 19
                // (KitKat), so older devices sort through ModifiedTimeSorter instead. Both paths
                // give oldest-first order.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    Arrays.sort(files, new FileModifiedComparator(this));
                }
                else
                {
                    ModifiedTimeSorter sorters[] = new ModifiedTimeSorter[files.length];
                    for (int k = 0; k < files.length; k++)
                    {
                        // Each wrapper reads lastModified once, so the sort does not query the
                        // file system on every comparison.
                        sorters[k] = new ModifiedTimeSorter(this, files[k]);
                    }
                    Arrays.sort(sorters);
                    for (int k = 0; k < files.length; k++)
                    {
                        // Copies the sorted order back into files, so the loop below works on a
                        // single array whichever branch ran.
                        files[k] = sorters[k].file;
                    }
                }
            }
            catch (Exception exception)
            {
                // If sorting fails, the files keep the order listFiles returned, and the loop
                // still runs.
                exception.printStackTrace();
            }
        }
        // The array is oldest first, so walking it backwards adds the newest file to records
        // first.
        for (int i = files.length - 1; i >= 0; i--)
        {
            File file = files[i];
            CallRecord record;
            if (file.isDirectory())
            {
                continue;
            }

            // The part of the file name before the first '_' is the phone number
            String fileName = file.getName();
            String number = "";
            String name = "";
            // The check is > 0, so a name starting with '_' gets no number, and number stays "".
            if (fileName.indexOf("_") > 0)
            {
                number = fileName.substring(0, fileName.indexOf("_"));
                name = CallFormatter.getContactName(this.context, number);
            }

            // An "out" suffix after the last '_' gives call type 1; another suffix, or none, gives 0
            int callType = 0;
            if (fileName.lastIndexOf("_") > 0)
            {
                // For example, "5551234_out.amr" has length 15 and its last '_' at index 7, so the
                // substring from 8 to 11 is "out" and callType is 1. "5551234_in.amr" yields "in"
                // and callType 0. The end index length-4 drops a four-character extension such as
                // ".amr".
                if (   fileName.length() - 3 > fileName.lastIndexOf("_") + 1 &&
                      !fileName.substring(fileName.lastIndexOf("_") + 1, fileName.length() - 4).equalsIgnoreCase("out")){
                    callType = 0;
                }else{
                    callType = 1;
                }
            }

            long lastModified = file.lastModified();
            // Both formats use the device's default time zone. A file modified at 15:05 gives a
            // createdAt ending in "3:05 PM" and a createTime of "15:05".
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy, h:mm aa", Locale.US);
            SimpleDateFormat createTimeFormat = new SimpleDateFormat("HH:mm", Locale.US);
            String createdAt = dateFormat.format(new Date(lastModified));
            String createTime = createTimeFormat.format(new Date(lastModified));

            record = new CallRecord();
            record.name = name;
            record.phone = CallFormatter.normalizePhone(number);
            record.callType = callType;
            // phoneState is fixed at 1 for every imported file.
            record.phoneState = 1;
            record.createdAt = createdAt;
            record.createTime = createTime;
            record.fileSize = (int)file.length();
            record.time_in_milis = lastModified;
            // The absolute path becomes link, the value hasImportantLink and deleteCallsByLink use
            // to find this row.
            record.link = file.getAbsolutePath();
            record.fileName = fileName;
            records.add(record);
        }

        return localArrayList;
    }
}
