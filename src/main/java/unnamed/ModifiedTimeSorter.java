/*
 * Pairs a File with its lastModified time, read once at construction, so that Arrays.sort can
 * order files oldest first without Long.compare.
 */
package unnamed;

import java.io.File;

final class ModifiedTimeSorter
        implements Comparable
{

    private long lastModified;
    File file;

    /**
     * Returns -1, 0 or 1 when this time is earlier than, equal to or later than the other.
     */
    public final int compareTo(Object obj)
    {
        long otherLastModified = ((ModifiedTimeSorter)obj).lastModified;
        if (lastModified < otherLastModified)
        {
            return -1;
        } else
        {
            return lastModified != otherLastModified ? 1 : 0;
        }
    }

    public ModifiedTimeSorter(RecordingScanTask task, File file)
    {
        lastModified = file.lastModified();
        this.file = file;
    }
}
