/*
 * Stored stats event row plus up to 32 name/value extras collected into a JSON object, which the
 * Event constructors pass to fromJson.
 */
package san.event;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import san.stats.StatsEvent;

public class EventRecord extends StatsEvent {
    public JSONObject extras;

    public EventRecord(String commitId, long sn, StatsEvent.Type type, long time, String name, String label, long value, JSONObject extras) {
        // The superclass list argument is a fresh empty list here; extra data travels only in
        // extras.
        super(commitId, sn, type, time, name, label, value, new ArrayList());
        this.extras = extras;
    }

    /**
     * Reads the row at the cursor's current position; the value column becomes the duration
     * argument, and type is mapped through StatsEvent.Type.fromInt.
     */
    public static EventRecord fromCursor(Cursor cursor) throws JSONException {
        long time = cursor.getLong(cursor.getColumnIndex("time"));
        String commitId = cursor.getString(cursor.getColumnIndex("commit_id"));
        long sn = cursor.getLong(cursor.getColumnIndex("sn"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String label = cursor.getString(cursor.getColumnIndex("label"));
        long duration = cursor.getLong(cursor.getColumnIndex("value"));

        // extra key/value pairs are stored in columns name1..name32 / value1..value32
        JSONObject extras = new JSONObject();
        for (int i = 1; i <= 32; i++) {
            String sufName = "name" + i;
            String sufValue = "value" + i;
            String key = cursor.getString(cursor.getColumnIndex(sufName));
            String val = cursor.getString(cursor.getColumnIndex(sufValue));
            // Slots with an empty key are skipped, so sparse columns are fine; a repeated key
            // keeps the later value because put replaces it.
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            extras.put(key, val);
        }

        return new EventRecord(commitId, sn, StatsEvent.Type.fromInt(type), time, name, label, duration, extras);
    }
}
