package unnamed;

import java.io.File;

/**
 * Holds one file's lastModified, read once at construction, and orders instances by it in
 * ascending order.
 */
final class ModifiedTimeSorter
        implements Comparable
{

    private long lastModified;
    File file;

    public final int compareTo(Object obj)
    {
        long l = ((ModifiedTimeSorter)obj).lastModified;
        if (lastModified < l)
        {
            return -1;
        } else
        {
            return lastModified != l ? 1 : 0;
        }
    }

    public ModifiedTimeSorter(RecordingScanTask paramRecordingScanTask, File paramFile)
    {
        lastModified = paramFile.lastModified();
        file = paramFile;
    }
}
