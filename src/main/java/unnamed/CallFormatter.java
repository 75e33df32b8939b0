/*
 * Static helpers that turn stored call values into display text. A created_at string is parsed in
 * the fixed US short form and printed in the default locale. A number is looked up in the device
 * contacts for a display name, and phone text is reduced with PhoneNumberUtils.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Turns stored call values into what the screens show.
 */
public final class CallFormatter
{
    /**
     * Reads a created_at value as RecordingScanTask writes it; text that does not parse is
     * returned as it was.
     */
    public static String formatDate(String createdAt)
    {
        try
        {
            // Example: "12/16/26, 3:07 PM" parses to 16 Dec 2026 15:07 and prints "16 Dec 2026,
            // 15:07" in an English locale; parsing is pinned to Locale.US so AM and PM read the
            // same everywhere.
            return new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault())
                    .format(new SimpleDateFormat("MM/dd/yy, h:mm aa", Locale.US).parse(createdAt));
        }
        catch (ParseException exception)
        {
            return createdAt;
        }
    }

    /**
     * The display name of the contact with this number, or "" when there is none.
     */
    public static String getContactName(Context context, String number)
    {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // Uri.encode stops characters such as + or spaces from breaking the path.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null)
        {
            return "";
        }
        try
        {
            // Only the first matching contact's name is used; the finally closes the cursor on
            // every path.
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        }
        finally
        {
            cursor.close();
        }
    }

    public static String normalizePhone(String phone)
    {
        return PhoneNumberUtils.normalizeNumber(phone);
    }
}
