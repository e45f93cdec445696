package san.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import san.ad.AdData;

/**
 * The mads_ad table: one row for each ad (ad_id, cid) stored for a placement, the key, with the
 * ad's JSON, its status (1 once it was clicked) and its show count.
 */
class AdTable {

    private static final String TABLE = "mads_ad";
    private static final String BY_AD = "ad_id = ? AND cid = ?";

    /**
     * Resets the status and show count of the ad.
     */
    void updateAdIdCid(String adId, String cid, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("status", 0);
        values.put("show_count", 0);
        db.update(TABLE, values, BY_AD, new String[]{adId, cid});
    }

    /**
     * Stores the ad's JSON under its placement, keeping the status and show count of a row that
     * is already there.
     */
    boolean insertOrUpdateAd(AdData ad, String json, SQLiteDatabase db) {
        String[] key = {ad.getPlacementId(), ad.getAdId(), ad.getCid()};
        ContentValues values = new ContentValues();
        values.put("ad_json", json);
        if (db.update(TABLE, values, "pos_id = ? AND " + BY_AD, key) > 0) {
            return true;
        }
        values.put("pos_id", key[0]);
        values.put("ad_id", key[1]);
        values.put("cid", key[2]);
        return db.insert(TABLE, null, values) != -1;
    }

    int deleteAd(String key, SQLiteDatabase db) {
        return deleteAdByKey(key, db);
    }

    int deleteAdByKey(String key, SQLiteDatabase db) {
        return db.delete(TABLE, "pos_id = ?", new String[]{key});
    }

    int deleteAdByAdId(String adId, SQLiteDatabase db) {
        return db.delete(TABLE, "ad_id = ?", new String[]{adId});
    }

    void deleteAdWithPos(String json, String posId, SQLiteDatabase db) {
        db.delete(TABLE, "ad_json = ? AND pos_id = ?", new String[]{json, posId});
    }

    List<AdData> queryCompletedAds(SQLiteDatabase db) throws JSONException {
        return queryAds(db, "status = 1", null);
    }

    List<AdData> queryAllAds(SQLiteDatabase db) throws JSONException {
        return queryAds(db, null, null);
    }

    List<AdData> queryAdsByKey(String posId, SQLiteDatabase db) throws JSONException {
        return queryAds(db, "pos_id = ?", new String[]{posId});
    }

    void updateShowCount(AdData ad, SQLiteDatabase db) {
        db.execSQL("UPDATE mads_ad SET show_count = show_count + 1 WHERE " + BY_AD,
                new Object[]{ad.getAdId(), ad.getCid()});
    }

    void updateStatus(AdData ad, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("status", 1);
        db.update(TABLE, values, BY_AD, new String[]{ad.getAdId(), ad.getCid()});
    }

    /**
     * The placements the ad with this id is stored for.
     */
    List<String> queryRelevantPosIds(SQLiteDatabase db, String adId) {
        List<String> posIds = new ArrayList<>();
        try (Cursor cursor = db.query(TABLE, new String[]{"pos_id"}, "ad_id = ?", new String[]{adId},
                null, null, null)) {
            while (cursor.moveToNext()) {
                posIds.add(cursor.getString(0));
            }
        }
        return posIds;
    }

    private List<AdData> queryAds(SQLiteDatabase db, String selection, String[] args) throws JSONException {
        List<AdData> ads = new ArrayList<>();
        try (Cursor cursor = db.query(TABLE, new String[]{"ad_json"}, selection, args, null, null, null)) {
            while (cursor.moveToNext()) {
                ads.add(new AdData(new JSONObject(cursor.getString(0))));
            }
        }
        return ads;
    }
}
