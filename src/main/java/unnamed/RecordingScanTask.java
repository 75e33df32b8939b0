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

/**
 * Scans one directory of recordings off the UI thread and stores a row for each file. It then
 * clears the first-run flag and asks the list screens to refresh.
 */
public final class RecordingScanTask extends AsyncTask
{
    private String directory;
    private Context context;
    private SharedPreferences prefs;
    private ProgressDialog progressDialog;
    
    protected final Object doInBackground(Object arrayOfParams[])
    {
        return importRecords();
    }
    protected final void onPostExecute(Object obj)
    {
        // The flag is cleared however the scan went, because importRecords catches every exception
        // and always returns null.
        prefs.edit().putBoolean("firstrun", false).commit();
        // progressDialog stays null if show() threw in the constructor, so cancel() is inside the
        // same catch as the broadcast.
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

    /**
     * The loading dialog is shown here, before execute(), so this needs a Context that can show a
     * dialog. It is not cancelable and stays until onPostExecute.
     */
    public RecordingScanTask(Context paramContext, String paramString)
    {
        context = paramContext;
        directory = paramString;
        prefs = paramContext.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
        try
        {
            progressDialog = ProgressDialog.show(paramContext, new StringBuilder().append("").toString(), paramContext.getString(R.string.common_str_loading), true);
            progressDialog.setCancelable(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Files are collected first and inserted in one helper call, so the database is opened once
     * for the whole batch.
     */
    private String importRecords()
    {
        try
        {
            ArrayList<CallRecord> list = new ArrayList<CallRecord>();
            scanDirectory(directory, list);
            CallRecorderApplication.getDatabaseHelper().insertCalls(list);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Only the top level of path is read, and subdirectories are skipped rather than descended. A
     * missing, unreadable or empty directory returns null and leaves rdList untouched.
     */
    private List<File> scanDirectory(String path, ArrayList<CallRecord> rdList)
    {
        File localFile = new File(path);
        ArrayList<File> localArrayList = new ArrayList<File>();
        File[] arrayOfFile = localFile.listFiles();
        // listFiles() gives null when path is not a directory or cannot be read.
        if ((arrayOfFile == null) || (arrayOfFile.length == 0))
        {
            return null;
        }
        if ((arrayOfFile != null) && (arrayOfFile.length > 0))
        {
            try
            {
                // Long.compare, used by FileModifiedComparator, is only available from API 19.
                if (Build.VERSION.SDK_INT >= 19)
                {
                    Arrays.sort(arrayOfFile, new FileModifiedComparator(this));
                }
                else
                {
                    ModifiedTimeSorter arrayOfsorter[] = new ModifiedTimeSorter[arrayOfFile.length];
                    for (int k = 0; k < arrayOfFile.length; k++)
                    {
                        arrayOfsorter[k] = new ModifiedTimeSorter(this, arrayOfFile[k]);
                    }
                    Arrays.sort(arrayOfsorter);
                    for (int k = 0; k < arrayOfFile.length; k++)
                    {
                        arrayOfFile[k] = arrayOfsorter[k].file;
                    }
                }
            }
            catch (Exception localException1)
            {
                localException1.printStackTrace();
            }
        }
        // On API 19 and above the array is oldest first, so walking it backwards adds the newest
        // file to rdList first.
        for (int i1 = -1 + arrayOfFile.length; i1 >= 0; i1--)
        {
            File localFile2 = arrayOfFile[i1];
            CallRecord localCallRecord;
            if (localFile2.isDirectory())
            {
                continue;
            }

            // The part of the file name before the first '_' is the phone number
            String number = localFile2.getName();
            String call_name = "";
            String phone = "";
            // The check is > 0, so a name starting with '_' gets no number, and call_name stays
            // "".
            if (number.indexOf("_") > 0)
            {
                call_name = number.substring(0, number.indexOf("_"));
                phone = CallFormatter.getContactName(this.context, call_name);
            }

            // An "out" suffix after the last '_' gives call type 1; another suffix, or none, gives 0
            int INCOMMING_TYPE = 0;
            if (number.lastIndexOf("_") > 0)
            {
                // This assumes a four-character extension. For "123_out.amr" (length 11, last '_'
                // at 3), 8 > 4 and substring(4, 7) is "out", so the type is 1. For "123_in.amr",
                // substring(4, 6) is "in", so the type is 0.
                if (   number.length() - 3 > number.lastIndexOf("_") + 1 &&
                      !number.substring(number.lastIndexOf("_") + 1, number.length() - 4).equalsIgnoreCase("out")){
                    INCOMMING_TYPE = 0;
                }else{
                    INCOMMING_TYPE = 1;
                }
            }

            localFile2.length();
            long createTime= localFile2.lastModified();
            // created_at holds the date and a 12-hour time with AM/PM; create_time holds only the
            // 24-hour time, e.g. "14:07". Locale.US keeps digits and AM/PM fixed whatever the
            // device locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy, h:mm aa", Locale.US);
            SimpleDateFormat createTimeFormat = new SimpleDateFormat("HH:mm", Locale.US);
            String   formatCreateTime = dateFormat.format(new Date(createTime));
            String formatModifiedDate=createTimeFormat.format(new Date(createTime));

            localCallRecord = new CallRecord();
            localCallRecord.name = phone;
            localCallRecord.phone = CallFormatter.normalizePhone(call_name);
            localCallRecord.callType = INCOMMING_TYPE;
            localCallRecord.phoneState = 1;
            localCallRecord.createdAt = formatCreateTime;
            localCallRecord.createTime = formatModifiedDate;
            // A size above Integer.MAX_VALUE bytes does not fit the int cast and wraps.
            localCallRecord.fileSize = (int)localFile2.length();
            localCallRecord.time_in_milis = createTime;
            localCallRecord.link = localFile2.getAbsolutePath();
            localCallRecord.fileName = number;
            rdList.add(localCallRecord);
        }

        return localArrayList;
    }
}
