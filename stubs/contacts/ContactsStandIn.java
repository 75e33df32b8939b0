// Stand-in for the phone's contacts, which are the device's and not the app's: a content
// provider, registered by a test or run under ContactsContract.AUTHORITY, that answers
// ContactsContract.PhoneLookup queries from the numbers and names given to add().
package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContactsStandIn extends ContentProvider
{
    private final Map<String, String> names = new LinkedHashMap<String, String>();

    public void add(String number, String name)
    {
        names.put(number, name);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // Only DISPLAY_NAME is returned whatever projection is asked for, and selection and sort
        // order are ignored; the device's contacts provider returns the requested columns.
        MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
        for (Map.Entry<String, String> contact : names.entrySet())
        {
            if (PhoneNumberUtils.compare(contact.getKey(), uri.getLastPathSegment()))
            {
                cursor.addRow(new Object[]{contact.getValue()});
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
