/*
 * Robolectric tests of CallDatabaseHelper through the instance the application creates. They cover
 * inserts and their broadcasts, the important and recording flags, date listing, deletes, the
 * exclude and only-record phone lists, and upgrade. Each test starts with an empty database, so
 * ids begin at 1, as the first test asserts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.autovoice.callrecord.CallRecorderApplication;
import com.autovoice.callrecord.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CallDatabaseHelperTest
{
    private static final String DATE = "12/16/26, 3:07 PM";
    private CallDatabaseHelper helper;

    @Before
    public void getHelper()
    {
        helper = CallRecorderApplication.getDatabaseHelper();
    }

    /**
     * Only created_at and link are set; important stays 0 and isRecording false.
     */
    private static CallRecord call(String createdAt, String link)
    {
        CallRecord record = new CallRecord();
        record.createdAt = createdAt;
        record.link = link;
        return record;
    }

    @Test
    public void insertCallReturnsNewIdsAndBroadcastsRefresh()
    {
        // An array lets the anonymous receiver change a count captured from the method.
        final int[] refreshes = {0};
        BroadcastReceiver receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                refreshes[0]++;
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        broadcasts.registerReceiver(receiver, new IntentFilter(MainActivity.ACTION_REFRESH));
        assertEquals(1, helper.insertCall(call(DATE, "/rec/a.amr")));
        assertEquals(2, helper.insertCall(call(DATE, "/rec/b.amr")));
        // Broadcasts arrive on the main looper, so the count is read only after idling; one per
        // insert gives 2.
        shadowOf(Looper.getMainLooper()).idle();
        broadcasts.unregisterReceiver(receiver);
        assertEquals(2, refreshes[0]);
    }

    @Test
    public void updateImportantMarksKnownIdsOnly()
    {
        CallRecord record = call(DATE, "/rec/a.amr");
        // insertCall returns a long, cast here to the int id that updateImportant matches.
        record.id = (int) helper.insertCall(record);
        helper.insertCall(call(DATE, "/rec/b.amr"));
        record.important = 1;
        assertTrue(helper.updateImportant(record));
        assertTrue(helper.hasImportantLink("/rec/a.amr"));
        assertFalse(helper.hasImportantLink("/rec/b.amr"));
        record.id = 99;
        // Id 99 has no row, so false means nothing was changed.
        assertFalse(helper.updateImportant(record));
    }

    @Test
    public void markNotRecordingListsTheRow()
    {
        CallRecord record = call(DATE, "/rec/a.amr");
        record.isRecording = true;
        int id = (int) helper.insertCall(record);
        // A row inserted while recording is left out of the date list until markNotRecording
        // clears it; an unknown id gives false.
        assertTrue(helper.getCreatedDates().isEmpty());
        assertTrue(helper.markNotRecording(id, false));
        assertEquals(Arrays.asList("16 Dec 2026, 15:07"), helper.getCreatedDates());
        assertFalse(helper.markNotRecording(99, false));
    }

    @Test
    public void getCreatedDatesListsNewestIdFirst()
    {
        helper.insertCall(call("12/17/26, 9:05 AM", "/rec/a.amr"));
        helper.insertCall(call(DATE, "/rec/b.amr"));
        helper.insertCall(call("not a date", "/rec/c.amr"));
        // Dates come newest id first and are formatted as formatDate does, so "not a date" leads
        // and is kept unchanged.
        assertEquals(Arrays.asList("not a date", "16 Dec 2026, 15:07", "17 Dec 2026, 09:05"), helper.getCreatedDates());
    }

    @Test
    public void deletesReturnTheirCounts()
    {
        int id = (int) helper.insertCall(call(DATE, "/rec/a.amr"));
        helper.insertCall(call(DATE, "/rec/b.amr"));
        helper.insertCall(call(DATE, "/rec/b.amr"));
        assertEquals(1, helper.deleteCall(id));
        // A second delete of one id removes nothing and gives 0; by link, both rows sharing
        // /rec/b.amr go together.
        assertEquals(0, helper.deleteCall(id));
        assertEquals(2, helper.deleteCallsByLink("/rec/b.amr"));
        assertTrue(helper.getCreatedDates().isEmpty());
    }

    @Test
    public void excludeListKeepsEachPhoneOnce()
    {
        helper.addExcludedPhone("5551234");
        helper.addExcludedPhone("5559876");
        helper.addExcludedPhone("5551234");
        // The repeated phone is stored once and the list keeps first-added order.
        assertEquals(Arrays.asList("5551234", "5559876"), helper.getExcludedPhones());
        helper.removeExcludedPhone("5551234");
        assertEquals(Arrays.asList("5559876"), helper.getExcludedPhones());
    }

    @Test
    public void onlyRecordListKeepsEachPhoneOnce()
    {
        helper.addOnlyRecordPhone("5551234");
        helper.addOnlyRecordPhone("5559876");
        helper.addOnlyRecordPhone("5551234");
        assertEquals(Arrays.asList("5551234", "5559876"), helper.getOnlyRecordPhones());
    }

    @Test
    public void upgradeRebuildsEmptyTables()
    {
        helper.insertCall(call(DATE, "/rec/a.amr"));
        helper.addOnlyRecordPhone("5551234");
        SQLiteDatabase database = helper.openDatabase();
        try
        {
            // onUpgrade is called straight on an open database, and the finally closes it even if
            // the upgrade throws.
            helper.onUpgrade(database, 1, 2);
        }
        finally
        {
            helper.closeDatabase();
        }
        // After the rebuild both the call rows and the only-record phones are gone.
        assertTrue(helper.getCreatedDates().isEmpty());
        assertTrue(helper.getOnlyRecordPhones().isEmpty());
    }
}
