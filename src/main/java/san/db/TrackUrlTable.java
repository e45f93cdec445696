/*
 * Stores, lists and deletes the track URLs kept for sending again, one row per URL tagged with the
 * ad's placement, ad id and cid. Rows can be removed one at a time by _id, or in bulk by placement
 * or by cid. Reads return TrackUrl objects carrying the row's _id, so a URL that was sent can
 * later be deleted through deleteTrackUrls.
 */
package san.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import san.ad.AdData;
import san.track.TrackUrl;

/**
 * The offline_urls table: track URLs of an ad (placement, ad_id, cid) that are kept to be sent
 * again.
 */
class TrackUrlTable {

    private static final String TABLE = "offline_urls";

    List<TrackUrl> queryTrackUrls(SQLiteDatabase db, String adId) {
        List<TrackUrl> urls = new ArrayList<>();
        // Sorted by _id ascending, so URLs come back in the order they were inserted; the match is
        // on ad id alone, so rows from every placement of that ad are included.
        try (Cursor cursor = db.query(TABLE, new String[]{"_id", "url"}, "ad_id = ?", new String[]{adId},
                null, null, "_id")) {
            while (cursor.moveToNext()) {
                urls.add(new TrackUrl(cursor.getInt(0), cursor.getString(1)));
            }
        }
        return urls;
    }

    /**
     * Removes only the row with this _id, such as one read back by queryTrackUrls.
     */
    void deleteTrackUrls(Integer id, SQLiteDatabase db) {
        db.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    void deleteTrackUrlsByKey(String key, SQLiteDatabase db) {
        db.delete(TABLE, "pos_id = ?", new String[]{key});
    }

    void clearTrackUrl(String cid, SQLiteDatabase db) {
        db.delete(TABLE, "cid = ?", new String[]{cid});
    }

    /**
     * True when every URL was stored.
     */
    boolean insertTrackUrls(AdData ad, List<String> urls, SQLiteDatabase db) {
        // Each URL is a separate insert with no transaction here, so a failure stops the loop but
        // keeps the URLs already stored; an empty list returns true.
        for (String url : urls) {
            ContentValues values = new ContentValues();
            values.put("pos_id", ad.getPlacementId());
            values.put("ad_id", ad.getAdId());
            values.put("cid", ad.getCid());
            values.put("url", url);
            if (db.insert(TABLE, null, values) == -1) {
                return false;
            }
        }
        return true;
    }
}
