/*
 * SQLite helper for san_local_log.db, whose single table records stats events while a process-wide
 * static switch is on. add writes one row per event with the time, name, label, value and up to 32
 * key/value pairs in numbered columns; query reads the newest rows for given names back as
 * EventRecords; clear empties the table. The helper is a lazily created singleton built on
 * ContextHolder's context, so that context must be set before the first getInstance.
 */
package san.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import san.log.Logger;
import san.stats.StatsEvent;
import san.util.ContextHolder;

/**
 * Local log of the stats events, kept while the self-check is on; the rows are read back as
 * EventRecords.
 */
public class LocalLogStore extends SQLiteOpenHelper {
    private static final String TABLE = "local_log";
    /**
     * onCreate and add both use this count, giving the columns name1/value1 through
     * name32/value32.
     */
    private static final int MAX_EXTRAS = 32;

    /**
     * Volatile, so a change made by setEnabled on one thread is seen by add on another.
     */
    private static volatile boolean enabled;
    private static LocalLogStore instance;

    private LocalLogStore(Context context) {
        super(context, "san_local_log.db", null, 1);
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Synchronized, so threads calling at the same moment still share one helper.
     */
    public static synchronized LocalLogStore getInstance() {
        if (instance == null) {
            instance = new LocalLogStore(ContextHolder.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, commit_id TEXT, sn INTEGER,"
                + " type INTEGER, name TEXT, label TEXT, value INTEGER");
        // Appends each numbered pair, for example ", name3 TEXT, value3 TEXT" when i is 3.
        for (int i = 1; i <= MAX_EXTRAS; i++) {
            sql.append(", name").append(i).append(" TEXT, value").append(i).append(" TEXT");
        }
        db.execSQL(sql.append(')').toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Records one stats event; does nothing unless the self-check is on. Pairs past the 32nd are
     * dropped.
     */
    public void add(String name, String label, long value, Map<String, String> kvs) {
        if (!enabled) {
            return;
        }
        ContentValues row = new ContentValues();
        row.put("time", System.currentTimeMillis());
        // Every row is typed Custom and stored as that enum's ordinal.
        row.put("type", StatsEvent.Type.Custom.ordinal());
        row.put("name", name);
        row.put("label", label);
        row.put("value", value);
        if (kvs != null) {
            int i = 0;
            for (Map.Entry<String, String> entry : kvs.entrySet()) {
                // The counter is incremented before the check, so the first 32 pairs fill name1 to
                // name32 and the 33rd ends the loop; which pairs are kept depends on the map's
                // iteration order.
                if (++i > MAX_EXTRAS) {
                    break;
                }
                row.put("name" + i, entry.getKey());
                row.put("value" + i, entry.getValue());
            }
        }
        try {
            // An insert failure is logged rather than thrown, so recording never breaks the
            // caller.
            getWritableDatabase().insert(TABLE, null, row);
        } catch (Exception e) {
            Logger.error("LocalLogStore", e);
        }
    }

    /**
     * The newest records with one of the given names, at most limit of them.
     */
    public List<EventRecord> query(String limit, String[] names) {
        List<EventRecord> records = new ArrayList<>();
        // Builds one placeholder per name, for example two names give "name IN (?,?)", and the
        // names array supplies their bound values.
        String selection = "name IN (" + String.join(",", Collections.nCopies(names.length, "?")) + ")";
        // Newest first by _id; limit is SQLite's LIMIT text, for example "50". On an error the
        // records read so far are returned.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, selection, names, null, null, "_id DESC", limit)) {
            while (cursor.moveToNext()) {
                records.add(EventRecord.fromCursor(cursor));
            }
        } catch (Exception e) {
            Logger.error("LocalLogStore", e);
        }
        return records;
    }

    public void clear() {
        // Deletes every row whether or not the switch is on.
        getWritableDatabase().delete(TABLE, null, null);
    }
}
