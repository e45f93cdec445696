/*
 * Reads and writes each placement's single play-queue row, keyed by pos_id, and maps it to and
 * from PlayQueueItem through one shared column mapping. A lookup gives the first matching row or
 * null. An update changes only a row that already exists, while insertOrUpdate replaces any row
 * with the same pos_id, since pos_id is the primary key.
 */
package san.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import san.model.PlayQueueItem;

/**
 * The ads_play_queue table: one play queue for each placement.
 */
class PlayQueueTable {

    private static final String TABLE = "ads_play_queue";

    /**
     * Gives null when no row has this placement. Columns are read by position, so their order in
     * this projection must match the PlayQueueItem constructor's arguments.
     */
    PlayQueueItem queryQueueItem(String posId, SQLiteDatabase db) {
        try (Cursor cursor = db.query(TABLE, new String[]{"pos_id", "queue_json", "ad_id", "cid", "play_index"},
                "pos_id = ?", new String[]{posId}, null, null, null)) {
            return cursor.moveToFirst() ? new PlayQueueItem(cursor.getString(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3), cursor.getInt(4)) : null;
        }
    }

    /**
     * Returns false when no row exists for posId, and nothing is inserted then. pos_id is also
     * rewritten from the item, so the stored key follows item.getPlacementId().
     */
    boolean updateQueueItem(String posId, PlayQueueItem item, SQLiteDatabase db) {
        return db.update(TABLE, values(item), "pos_id = ?", new String[]{posId}) > 0;
    }

    boolean insertOrUpdateQueueItem(PlayQueueItem item, SQLiteDatabase db) {
        // CONFLICT_REPLACE removes the existing row with the same pos_id before inserting, so a
        // placement never holds two queues; -1 means the insert failed.
        return db.insertWithOnConflict(TABLE, null, values(item), SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * Deletes every placement's queue, not just one.
     */
    void clearQueue(SQLiteDatabase db) {
        db.delete(TABLE, null, null);
    }

    private static ContentValues values(PlayQueueItem item) {
        ContentValues values = new ContentValues();
        values.put("pos_id", item.getPlacementId());
        values.put("queue_json", item.getQueueJson());
        values.put("ad_id", item.getAdId());
        values.put("cid", item.getCid());
        values.put("play_index", item.getIndex());
        return values;
    }
}
