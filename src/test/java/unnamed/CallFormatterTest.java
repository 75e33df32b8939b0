/*
 * Checks that formatDate reformats the US short form and passes other text through, and that a
 * lookup with no contacts found gives an empty name.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallFormatterTest
{
    @Test
    public void formatDateKeepsTextThatDoesNotParse()
    {
        // The expected month name assumes an English default locale.
        assertEquals("16 Dec 2026, 15:07", CallFormatter.formatDate("12/16/26, 3:07 PM"));
        assertEquals("yesterday", CallFormatter.formatDate("yesterday"));
    }

    @Test
    public void getContactNameIsEmptyWithoutContacts()
    {
        assertEquals("", CallFormatter.getContactName(RuntimeEnvironment.getApplication(), "5551234"));
    }
}
