/*
 * A plain mutable holder for one call_table row. Nothing here checks its fields, which start at
 * Java's zero, false and null.
 */
package unnamed;

/**
 * One row of call_table, as CallDatabaseHelper stores it and RecordingScanTask fills it.
 */
public class CallRecord
{
    public int id;
    public String name;
    public String phone;
    public int important;
    public String createdAt;
    public String link;
    public int phoneState;
    public int exclude;
    public String fileName;
    public int fileSize;
    public int callType;
    public String createTime;
    public long time_in_milis;
    public boolean isRecording;
}
