/*
 * Stores call recordings in an SQLite database named call_recorder, which holds call_table for
 * recording rows and two tables of phone numbers, table_exclude and table_only_record. Every
 * public query or write runs between openDatabase and closeDatabase, with the close in a finally
 * block, so one shared connection stays open while any caller is using it. insertCall, insertCalls
 * and a successful updateImportant send MainActivity.ACTION_REFRESH through LocalBroadcastManager
 * so that listeners can reload. Most methods catch exceptions and then return -1, false, 0 or
 * whatever they had collected so far.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.LocalBroadcastManager;

import com.autovoice.callrecord.MainActivity;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class CallDatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Used only to reach LocalBroadcastManager for the refresh broadcasts.
     */
    private Context context;
    /**
     * DDL for call_table, set in the constructor and run by onCreate. Column names such as
     * importent and is_recoding must match the keys used in every ContentValues and query below.
     */
    private String createTableSql;
    /**
     * Connection shared by all callers while openCount is above zero. It is replaced by a fresh
     * getWritableDatabase result each time the count rises from 0 to 1.
     */
    private SQLiteDatabase database;
    public ArrayList<CallRecord> excludedRecords;
    public ArrayList<CallRecord> importantRecords;
    public ArrayList<CallRecord> onlyRecords;
    /**
     * Number of openDatabase calls not yet matched by a closeDatabase call.
     */
    private AtomicInteger openCount;
    public ArrayList<CallRecord> pendingRecords;

    public CallDatabaseHelper(Context context)
    {
        // The database is named call_recorder, at version 1. Raising this version makes onUpgrade
        // drop and recreate all three tables, which discards every stored row.
        super(context, "call_recorder", null, 1);
        createTableSql = "CREATE TABLE call_table(id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,name TEXT,phone TEXT,importent INTEGER ,created_at TEXT,link TEXT,phonestate INTEGER ,exclude INTEGER ,file_name TEXT ,file_size INTEGER ,call_type INTERGER ,create_time TEXT ,time_in_milis INTERGER ,is_recoding INTERGER )";
        pendingRecords = new ArrayList<CallRecord>();
        excludedRecords = new ArrayList<CallRecord>();
        onlyRecords = new ArrayList<CallRecord>();
        importantRecords = new ArrayList<CallRecord>();
        openCount = new AtomicInteger();
        this.context = context;
    }

    public final void onCreate(SQLiteDatabase db)
    {
        // SQLiteOpenHelper runs this only when the database file is first created, triggered by
        // the first getWritableDatabase call in openDatabase.
        db.execSQL(createTableSql);
        // Column order matters here. getExcludedPhones and getOnlyRecordPhones read SELECT *
        // results at index 1, which is the phone number column of these two tables.
        db.execSQL("CREATE TABLE table_exclude(exclude_phone_id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,exclude_phone_number TEXT)");
        db.execSQL("CREATE TABLE table_only_record(only_record_phone_id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,only_record_phone_number TEXT)");
    }

    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // There is no migration: the data in all three tables is dropped before onCreate rebuilds
        // them.
        db.execSQL("DROP TABLE IF EXISTS call_table");
        db.execSQL("DROP TABLE IF EXISTS table_exclude");
        db.execSQL("DROP TABLE IF EXISTS table_only_record");
        onCreate(db);
    }

    public final long insertCall(CallRecord record)
    {
        long rowId;
        // Opened before the try so that closeDatabase in finally balances it, even when building
        // the values or the insert throws.
        SQLiteDatabase sqlitedatabase = openDatabase();
        // Stays -1 if anything in the try throws. SQLiteDatabase.insert also returns -1 when it
        // fails, and otherwise returns the new row id.
        rowId = -1L;
        try
        {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("name", record.name);
            contentvalues.put("phone", record.phone);
            contentvalues.put("importent", Integer.valueOf(record.important));
            contentvalues.put("created_at", record.createdAt);
            contentvalues.put("link", record.link);
            contentvalues.put("phonestate", Integer.valueOf(record.phoneState));
            contentvalues.put("exclude", Integer.valueOf(record.exclude));
            contentvalues.put("file_name", record.fileName);
            contentvalues.put("file_size", Integer.valueOf(record.fileSize));
            contentvalues.put("call_type", Integer.valueOf(record.callType));
            contentvalues.put("create_time", record.createTime);
            contentvalues.put("time_in_milis", Long.valueOf(record.time_in_milis));
            // The boolean isRecording is stored as 1 or 0 in the numeric column.
            contentvalues.put("is_recoding", Integer.valueOf(!record.isRecording ? 0 : 1));
            rowId = sqlitedatabase.insert("call_table", null, contentvalues);
            // Sent whenever insert returns, including when it returns -1. It is skipped only if an
            // earlier step throws.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MainActivity.ACTION_REFRESH));
        }
        catch (Exception exception) { }
        finally
        {
            closeDatabase();
        }
        return rowId;
    }

    public final void insertCalls(ArrayList<CallRecord> records)
    {
        SQLiteDatabase sqlitedatabase = openDatabase();
        try
        {
            // Walking backwards inserts the last list element first, so AUTOINCREMENT ids rise
            // toward the front of the list. For example, the list [C newest, B, A oldest] inserts
            // A, B and C with ids n, n+1 and n+2. getCreatedDates then orders by id DESC and lists
            // C first.
            for (int k = records.size() - 1; k >= 0; k--)
            {
                CallRecord record = records.get(k);
                ContentValues contentvalues = new ContentValues();
                contentvalues.put("name", record.name);
                contentvalues.put("phone", record.phone);
                contentvalues.put("importent", Integer.valueOf(record.important));
                contentvalues.put("created_at", record.createdAt);
                contentvalues.put("link", record.link);
                contentvalues.put("phonestate", Integer.valueOf(record.phoneState));
                contentvalues.put("exclude", Integer.valueOf(record.exclude));
                contentvalues.put("file_name", record.fileName);
                contentvalues.put("file_size", Integer.valueOf(record.fileSize));
                contentvalues.put("call_type", Integer.valueOf(record.callType));
                contentvalues.put("create_time", record.createTime);
                contentvalues.put("time_in_milis", Long.valueOf(record.time_in_milis));
                contentvalues.put("is_recoding", Integer.valueOf(record.isRecording ? 1 : 0));
                // Each row is inserted separately with no transaction, so a failure part way
                // through leaves the rows already inserted in place.
                sqlitedatabase.insert("call_table", null, contentvalues);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            closeDatabase();
        }
        // This is outside the try, so one refresh is sent for the whole batch after the connection
        // is released, even if an insert threw.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MainActivity.ACTION_REFRESH));
    }

    public final boolean updateImportant(CallRecord record)
    {
        SQLiteDatabase sqlitedatabase;
        int rows;
        sqlitedatabase = openDatabase();
        try
        {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("importent", Integer.valueOf(record.important));
            String whereArgs []=new String[1];
            whereArgs[0] = Integer.toString(record.id);
            // update returns the number of matching rows; 0 means no row has this id.
            rows = sqlitedatabase.update("call_table", contentvalues, "id = ?", whereArgs);
            if (rows == 0) {
                // Returning here still runs the finally block, but it skips the refresh broadcast.
                return false;
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MainActivity.ACTION_REFRESH));
        }
        catch (Exception exception)
        {
            return false;
        }
        finally
        {
            closeDatabase();
        }
        return true;
    }

    public final boolean markNotRecording(int id,boolean isrecording)
    {
        SQLiteDatabase sqlitedatabase;
        int rows;
        sqlitedatabase = openDatabase();
        try
        {
            ContentValues contentvalues = new ContentValues();
            // Writes 0, the value getCreatedDates filters on, so this row's created_at becomes
            // eligible for that list.
            contentvalues.put("is_recoding", Integer.valueOf(0));
            String whereArgs []=new String[1];
            whereArgs[0] = Integer.toString(id);
            rows = sqlitedatabase.update("call_table", contentvalues, "id = ?", whereArgs);
            // No refresh broadcast is sent on this path.
            if (rows == 0) {
                return false;
            }
        }
        catch (Exception exception)
        {
            return false;
        }
        finally
        {
            closeDatabase();
        }
        return true;
    }

    public final boolean hasImportantLink(String link)
    {
        Cursor cursor;
        SQLiteDatabase sqlitedatabase = openDatabase();
        cursor = null;
        boolean found = false;
        try
        {
            String columns[] = {"link"};
            // importent is matched against the string "1", and link against the absolute path
            // stored at insert time.
            String selectionArgs [] = {Integer.toString(1), link};
            cursor = sqlitedatabase.query("call_table", columns, "importent =? AND link =?", selectionArgs, null, null, null);
            int count = cursor.getCount();
            if (count > 0)
                found = true;
            else
                found = false;
            // Closed early on success. The finally block checks isClosed, so it closes only a
            // cursor left open by an exception.
            cursor.close();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
            closeDatabase();
        }
        return found;
    }

    public final int deleteCall(int id)
    {
        SQLiteDatabase sqlitedatabase = openDatabase();
        int rows;
        try
        {
            String whereArgs[] = {Integer.toString(id)};
            // delete returns the number of removed rows, which is 0 when the id is absent. No
            // refresh broadcast is sent.
            rows = sqlitedatabase.delete("call_table", "id = ?", whereArgs);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            rows = 0;
        }
        finally
        {
            closeDatabase();
        }
        return rows;
    }

    public final ArrayList<String> getCreatedDates()
    {
        Cursor cursor = null;
        ArrayList<String> arraylist = new ArrayList<String>();
        // Rows without created_at, or whose is_recoding is not 0, are left out. DISTINCT applies
        // to the stored strings before CallFormatter.formatDate converts them, and ORDER BY id
        // DESC puts the most recently inserted rows first.
        String sql = "SELECT DISTINCT created_at FROM call_table WHERE created_at IS NOT NULL AND is_recoding='0' ORDER BY id DESC";
        SQLiteDatabase sqlitedatabase = openDatabase();
        try
        {
            cursor = sqlitedatabase.rawQuery(sql, null);
            while (cursor.moveToNext())
            {
                arraylist.add(CallFormatter.formatDate(cursor.getString(0)));
            }
            cursor.close();
        }
        catch (Exception exception)
        {
            // On error the returned list holds the dates read before the failure.
            exception.printStackTrace();

        }
        finally
        {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
            closeDatabase();
        }
        return arraylist;
    }

    public final ArrayList<String> getExcludedPhones()
    {
        Cursor  cursor = null;
        ArrayList<String> arraylist = new ArrayList<String>();
        SQLiteDatabase sqlitedatabase = openDatabase();
        try
        {
            cursor = sqlitedatabase.rawQuery("SELECT * FROM table_exclude", null);
            while (cursor.moveToNext())
            {
                // Index 1 is exclude_phone_number, because SELECT * returns columns in table
                // order.
                arraylist.add(cursor.getString(1));
            }
            cursor.close();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
            closeDatabase();
        }
        return arraylist;
    }

    public final void addExcludedPhone(String phone)
    {
        SQLiteDatabase sqlitedatabase = openDatabase();
        try
        {
            ContentValues contentvalues = new ContentValues();
            String sql = "SELECT COUNT(*) FROM table_exclude WHERE exclude_phone_number=?" ;
            // The count check keeps each number in the table at most once, so repeated calls with
            // the same phone change nothing.
            Cursor cursor = sqlitedatabase.rawQuery(sql, new String[]{String.valueOf(phone)});
            int rowCount = ((!cursor.moveToFirst()) ? 0 : cursor.getInt(0));
            cursor.close();
            if (rowCount== 0)
            {
                contentvalues.put("exclude_phone_number", phone);
                sqlitedatabase.insert("table_exclude", null, contentvalues);
            }
        }
        catch (Exception exception) { }
        finally
        {
            closeDatabase();
        }
    }

    public final void removeExcludedPhone(String phone)
    {
        String sql = "DELETE FROM table_exclude WHERE exclude_phone_number=?";
        SQLiteDatabase sqlitedatabase = openDatabase();
        try
        {
            // Removes every row holding this number. An absent number changes nothing.
            sqlitedatabase.execSQL(sql, new Object[]{String.valueOf(phone)});
        }
        catch (Exception exception) { }
        finally
        {
            closeDatabase();
        }
    }

    public final ArrayList<String> getOnlyRecordPhones()
    {
        Cursor cursor = null;
        ArrayList<String> arraylist = new ArrayList<String>();
        SQLiteDatabase sqlitedatabase = openDatabase();
        try
        {
            cursor = sqlitedatabase.rawQuery("SELECT * FROM table_only_record", null);
            while (cursor.moveToNext())
            {
                // Index 1 is only_record_phone_number, by table column order.
                arraylist.add(cursor.getString(1));
            }
            cursor.close();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
            closeDatabase();
        }
        return arraylist;
    }

    public final void addOnlyRecordPhone(String phone)
    {
        // There is no catch block here, so a database exception reaches the caller after finally
        // has released the connection.
        SQLiteDatabase sqlitedatabase = openDatabase();
        try
        {
            ContentValues contentvalues = new ContentValues();
            Cursor cursor = sqlitedatabase.rawQuery("SELECT COUNT(*) FROM table_only_record WHERE only_record_phone_number=?", new String[]{String.valueOf(phone)});
            int rowCount = 0;
            if (cursor.moveToFirst())
            {
                rowCount = cursor.getInt(0);
            }
            cursor.close();
            // Inserts only when no row already has this number.
            if (rowCount == 0)
            {
                contentvalues.put("only_record_phone_number", phone);
                sqlitedatabase.insert("table_only_record", null, contentvalues);
            }
        }
        finally
        {
            closeDatabase();
        }
    }

    public final int deleteCallsByLink(String link)
    {
        SQLiteDatabase sqlitedatabase = openDatabase();
        int rows;
        try
        {
            String whereArgs[] = {link};
            // Deletes every call row that points at this recording path and returns how many were
            // removed. No refresh broadcast is sent.
            rows = sqlitedatabase.delete("call_table", "link = ?", whereArgs);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            rows = 0;
        }
        finally
        {
            closeDatabase();
        }
        return rows;

    }

    // Reference-counted: the database is opened on the first call and closed when the last user releases it
    public final synchronized SQLiteDatabase openDatabase()
    {
        // On the change from 0 to 1, getWritableDatabase opens the connection, running onCreate or
        // onUpgrade first if needed. Later callers reuse the same handle. For example: A opens
        // (count 1, opened), B opens (2), A closes (1), B closes (0, closed).
        if (openCount.incrementAndGet() == 1)
        {
            database = getWritableDatabase();
        }
        return database;
    }

    /**
     * Must be called once for each openDatabase. Both methods are synchronized on this helper, so
     * the count change and the open or close happen together.
     */
    public final synchronized void closeDatabase()
    {
        // When the count reaches 0 the connection is closed, and the next openDatabase reopens it.
        if (openCount.decrementAndGet() == 0)
        {
            database.close();
        }
    }
}
