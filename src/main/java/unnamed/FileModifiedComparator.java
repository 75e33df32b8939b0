/*
 * Orders File objects by lastModified, oldest first, for Arrays.sort in RecordingScanTask. The
 * task argument is not stored.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

final class FileModifiedComparator
        implements Comparator
{
    FileModifiedComparator(RecordingScanTask task)
    {
    }

    public final int compare(Object obj, Object obj1)
    {
        File file = (File)obj;
        File file1 = (File)obj1;
        return Long.compare(file.lastModified(), file1.lastModified());
    }

}
