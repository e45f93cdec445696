/*
 * Keeps one SQLite store, `mads_ad.db`, for ad records, their tracking URLs and a play queue,
 * reached through one lazily created process-wide helper. Each data method gets a readable or
 * writable handle from SQLiteOpenHelper, stores it in the shared openDatabase field, and hands the
 * SQL work to one of three table objects, passing that handle along. Multi-row writes run inside
 * one transaction that is marked successful only after the loop finishes, so an exception part way
 * rolls back the whole batch. Data methods catch and log errors and give callers 0, false, null or
 * an empty list instead. onCreate builds the schema from the statements in MadsSchema.
 */
package san.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import san.util.ContextHolder;
import san.log.Logger;
import san.ad.AdData;
import san.model.PlayQueueItem;
import san.track.TrackUrl;

public final class MadsDatabase extends SQLiteOpenHelper {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a helper that is only partly constructed.
     */
    private static volatile MadsDatabase instance;

    /**
     * The handle obtained by the most recent call; every data method overwrites it before use,
     * including the methods that are not synchronized, and close() closes it.
     */
    private SQLiteDatabase openDatabase = null;

    private TrackUrlTable trackUrlTable;

    private AdTable adTable;

    private PlayQueueTable playQueueTable;

    /**
     * Opens `mads_ad.db` with the default cursor factory at schema version 1; SQLiteOpenHelper
     * compares this number with the one stored in the file to choose onCreate, onUpgrade or
     * onDowngrade.
     */
    protected MadsDatabase(Context context) {
        this(context, "mads_ad.db", null, 1);
    }

    /**
     * Builds the three table helpers once; every call below passes them the current database
     * handle as an argument.
     */
    protected MadsDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.trackUrlTable = new TrackUrlTable();
        this.adTable = new AdTable();
        this.playQueueTable = new PlayQueueTable();
    }

    /**
     * Closes the shared helper but leaves the instance field set, so a later getInstance returns
     * the same object, and its next get...Database call reopens the file.
     */
    public static synchronized void closeInstance() {
        if (instance != null) {
            instance.close();
        }
    }

    /**
     * Double-checked locking: the unsynchronized first check keeps the common path lock-free, and
     * the second check inside the lock stops two threads racing past the first check from each
     * creating a helper. The context comes from ContextHolder at first use.
     */
    public static MadsDatabase getInstance() {
        if (instance == null) {
            synchronized(MadsDatabase.class) {
                if (instance == null) {
                    instance = new MadsDatabase(ContextHolder.getContext());
                }
            }
        }

        return instance;
    }

    /**
     * Walks the completed ads and calls updateAdIdCid for each one whose isCached() equals
     * clearOne, counting the calls. For example, with three completed ads of which two are cached
     * and clearOne true, two updates run and 2 is returned. Any exception returns 0 and, since the
     * transaction was never marked successful, rolls back the updates already made.
     */
    public synchronized int clearAdCache(boolean clearOne) {
        int count = 0;

        try {
            this.openDatabase = this.getWritableDatabase();
            this.openDatabase.beginTransaction();
            // getCompletedAds reassigns openDatabase through getReadableDatabase; because the
            // helper already holds a writable connection, SQLiteOpenHelper returns that same
            // object, so the read runs inside this transaction.
            Iterator<AdData> iterator = this.getCompletedAds().iterator();

            while(iterator.hasNext()) {
                AdData ad = iterator.next();
                if (ad.isCached() == clearOne) {
                    this.adTable.updateAdIdCid(ad.getAdId(), ad.getCid(), this.openDatabase);
                    ++count;
                }
            }

            this.openDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.debug("DB.Mads.Database", "clearMadsAdCache", e);
            return 0;
        } finally {
            // No transaction was begun when opening the database failed.
            if (this.openDatabase != null && this.openDatabase.isOpen() && this.openDatabase.inTransaction()) {
                this.openDatabase.endTransaction();
            }
        }

        return count;
    }

    /**
     * Not synchronized and runs without a transaction; returns null when the lookup throws.
     */
    public PlayQueueItem getQueueItem(String setID) {
        try {
            this.openDatabase = this.getReadableDatabase();
            return this.playQueueTable.queryQueueItem(setID, this.openDatabase);
        } catch (Exception e) {
            Logger.debug("DB.Mads.Database", "listAllNative Ad error", e);
            return null;
        }
    }

    /**
     * Returns the table's own boolean, or false if getting the database or the update throws.
     */
    public boolean updateQueueItem(String posId, PlayQueueItem queueItem) {
        try {
            this.openDatabase = this.getReadableDatabase();
            return this.playQueueTable.updateQueueItem(posId, queueItem, this.openDatabase);
        } catch (Exception e) {
            Logger.debug("DB.Mads.Database", "listAllNative Ad error", e);
            return false;
        }
    }

    /**
     * Each pair carries an ad and a string that are passed together to insertOrUpdateAd. Returns
     * true only when every pair reports success, yet the transaction is committed even when some
     * report false. For example, with five pairs of which four succeed, the four rows are kept and
     * false is returned. A null or empty list returns false without opening the database.
     */
    public synchronized boolean insertAds(List<Pair<AdData, String>> items) {

        if (items != null && !items.isEmpty()) {
            try {
                this.openDatabase = this.getWritableDatabase();
                this.openDatabase.beginTransaction();
                boolean allInserted = false;

                boolean result;
                try {
                    int count = 0;
                    Iterator iterator = items.iterator();

                    while(iterator.hasNext()) {
                        Pair<AdData, String> pair = (Pair<AdData, String>) iterator.next();
                        if (this.adTable.insertOrUpdateAd(pair.first, pair.second, this.openDatabase)) {
                            ++count;
                        }
                    }

                    Logger.debug("DB.Mads.Database", "insert Or UpdateMadsAd success count : " + count + ", AdDataPairs total count : " + items.size());
                    this.openDatabase.setTransactionSuccessful();
                    // Computed after setTransactionSuccessful, so the commit does not depend on
                    // this count.
                    allInserted = count == items.size();
                    result = allInserted;
                } catch (Exception e) {
                    Logger.debug("DB.Mads.Database", "insertNative error", e);
                    // An exception inside the loop leaves allInserted false and the transaction
                    // unmarked, so endTransaction in the finally block rolls back every row of the
                    // batch.
                    return allInserted;
                } finally {
                    // Commits when setTransactionSuccessful ran, otherwise rolls back; it runs on
                    // both the normal return and the exception path.
                    this.openDatabase.endTransaction();
                }

                return result;
            } catch (Exception e) {
                Logger.debug("DB.Mads.Database", "insertNative error", e);
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Same commit and count rules as insertAds: the batch is committed even if some items report
     * false, and true is returned only when the success count equals the list size.
     */
    public synchronized boolean insertQueueItems(List<PlayQueueItem> playQueueData) {
        if (playQueueData != null && !playQueueData.isEmpty()) {
            try {
                this.openDatabase = this.getWritableDatabase();
                this.openDatabase.beginTransaction();
                boolean allInserted = false;

                boolean result;
                try {
                    int count = 0;
                    Iterator iterator = playQueueData.iterator();

                    while(iterator.hasNext()) {
                        PlayQueueItem item = (PlayQueueItem)iterator.next();
                        if (this.playQueueTable.insertOrUpdateQueueItem(item, this.openDatabase)) {
                            ++count;
                        }
                    }

                    Logger.debug("DB.Mads.Database", "insert or update cache ads play queue success count : " + count + ",  total count : " + playQueueData.size());
                    this.openDatabase.setTransactionSuccessful();
                    allInserted = count == playQueueData.size();
                    result = allInserted;
                } catch (Exception e) {
                    Logger.debug("DB.Mads.Database", "insertNative error", e);
                    return allInserted;
                } finally {
                    this.openDatabase.endTransaction();
                }

                return result;
            } catch (Exception e) {
                Logger.debug("DB.Mads.Database", "insertNative error", e);
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Runs a single delete without a transaction and returns the row count reported by deleteAd.
     * The inner catch only prints the stack trace, so both failure paths fall through to 0.
     */
    public synchronized int removeAd(String key) {
        try {
            this.openDatabase = this.getWritableDatabase();

            try {
                return this.adTable.deleteAd(key, this.openDatabase);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Logger.debug("DB.Mads.Database", "remove NativeAd error", e);
        }

        return 0;
    }

    /**
     * super.close() closes the connection the helper owns; the stored handle is then closed and
     * cleared only if it is still open. Any exception is logged, not rethrown.
     */
    @Override
    public synchronized void close() {
        try {
            super.close();
            if (this.openDatabase != null && this.openDatabase.isOpen()) {
                this.openDatabase.close();
                this.openDatabase = null;
            }
        } catch (Exception e) {
            Logger.error("DB.Mads.Database", e);
        }
    }

    /**
     * Deletes inside a transaction and returns the row count. On an exception the transaction is
     * left unmarked, endTransaction rolls it back, and 0 is returned.
     */
    public synchronized int removeAdByKey(String key) {
        try {

            this.openDatabase = this.getWritableDatabase();
            this.openDatabase.beginTransaction();

            try {
                int rows = this.adTable.deleteAdByKey(key, this.openDatabase);
                this.openDatabase.setTransactionSuccessful();
                return rows;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.openDatabase.endTransaction();
            }

        } catch (Exception e) {
            Logger.debug("DB.Mads.Database", "remove NativeAd error", e);
        }
        return 0;
    }

    /**
     * Returns an immutable empty list when the query throws, so callers must not add to the
     * result.
     */
    public List<AdData> getCompletedAds() {

        try {
            this.openDatabase = this.getReadableDatabase();
            return this.adTable.queryCompletedAds(this.openDatabase);
        } catch (Exception e) {
            Logger.debug("DB.Mads.Database", "listCompletedMadsAds Ad error", e);
            return Collections.emptyList();
        }
    }

    /**
     * The numeric id is turned into a string for the query. On failure a new mutable ArrayList is
     * returned, unlike the immutable empty lists used by the other readers.
     */
    public List<TrackUrl> getTrackUrls(int localAdID) {

        try {
            this.openDatabase = this.getReadableDatabase();
            return this.trackUrlTable.queryTrackUrls(this.openDatabase, String.valueOf(localAdID));
        } catch (Exception e) {
            Logger.debug("DB.Mads.Database", "list Valid Track urls error", e);
            return new ArrayList();
        }
    }

    /**
     * All deletions share one transaction, so a failure on any id undoes the deletions already
     * made for earlier ids. A null list throws inside the inner try and is rolled back the same
     * way.
     */
    public synchronized void deleteTrackUrls(List<Integer> ids) {
        try {

            this.openDatabase = this.getWritableDatabase();
            this.openDatabase.beginTransaction();

            try {
                Iterator iterator = ids.iterator();

                while(iterator.hasNext()) {
                    Integer id = (Integer)iterator.next();
                    this.trackUrlTable.deleteTrackUrls(id, this.openDatabase);
                }

                this.openDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.openDatabase.endTransaction();
            }

        } catch (Exception e) {
            Logger.debug("DB.Mads.Database", "remove NativeAd error", e);
        }
    }

    /**
     * Returns an immutable empty list if reading fails.
     */
    public List<AdData> getAllAds() {

        try {
            this.openDatabase = this.getReadableDatabase();
            return this.adTable.queryAllAds(this.openDatabase);
        } catch (Exception e) {
            Logger.debug("DB.Mads.Database", "getAllMadsAds Ad error", e);
            return Collections.emptyList();
        }
    }

    /**
     * Not synchronized; an exception yields an immutable empty list.
     */
    public List<AdData> getAdsByKey(String posId) {

        try {
            this.openDatabase = this.getReadableDatabase();
            return this.adTable.queryAdsByKey(posId, this.openDatabase);
        } catch (Exception e) {
            Logger.debug("DB.Mads.Database", "listAllNative Ad error", e);
            return Collections.emptyList();
        }
    }

    /**
     * Deletes the rows for each key in one transaction; a failure on any key rolls back all of
     * them.
     */
    public synchronized void deleteTrackUrlsByKeys(List<String> keys) {
        try {
            this.openDatabase = this.getWritableDatabase();
            this.openDatabase.beginTransaction();

            try {
                for (String key : keys) {
                    this.trackUrlTable.deleteTrackUrlsByKey(key, this.openDatabase);
                }

                this.openDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.openDatabase.endTransaction();
            }

        } catch (Exception e) {
            Logger.debug("DB.Mads.Database", "remove NativeAd error", e);
        }
    }

    /**
     * A null or empty list returns before any database is opened. Each string is passed with the
     * same posId to deleteAdWithPos inside one transaction.
     */
    public synchronized void deleteAdsWithPos(List<String> json, String posId) {
        try {
            if (json == null || json.isEmpty()) {
                return;
            }
            this.openDatabase = this.getWritableDatabase();
            this.openDatabase.beginTransaction();

            try {
                Iterator iterator = json.iterator();

                while(iterator.hasNext()) {
                    String preloadJson = (String)iterator.next();
                    this.adTable.deleteAdWithPos(preloadJson, posId, this.openDatabase);
                }

                this.openDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.openDatabase.endTransaction();
            }
        } catch (Exception e) {
            Logger.debug("DB.Mads.Database", "remove ad error", e);
        }

    }

    /**
     * Reads ad_id and cid from each array element with optString, which yields an empty string for
     * a missing key, and skips elements where either value is empty. For
     * [{"ad_id":"a","cid":"c"},{"ad_id":"b"}] only the first element triggers an update.
     * getJSONObject throws if an element is not an object, which rolls back every update in the
     * batch.
     */
    public synchronized void updateAdCounts(JSONArray array) {
        try {
            this.openDatabase = this.getWritableDatabase();
            this.openDatabase.beginTransaction();

            try {
                for(int i = 0; i < array.length(); ++i) {
                    JSONObject item = array.getJSONObject(i);
                    String adId = item.optString("ad_id");
                    String cid = item.optString("cid");
                    if (!TextUtils.isEmpty(adId) && !TextUtils.isEmpty(cid)) {
                        this.adTable.updateAdIdCid(adId, cid, this.openDatabase);
                    }
                }

                this.openDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.openDatabase.endTransaction();
            }

        } catch (Exception e) {
            Logger.debug("DB.Mads.Database", "remove NativeAd error", e);
        }

    }

    /**
     * An ad with an empty cid is ignored before the database is opened. A null argument throws
     * inside the try and is only logged. The update runs without a transaction.
     */
    public synchronized void updateShowCount(AdData nativeAd) {
        try {
            if (TextUtils.isEmpty(nativeAd.getCid())) {
                return;
            }
            this.openDatabase = this.getWritableDatabase();
            this.adTable.updateShowCount(nativeAd, this.openDatabase);
        } catch (Exception e) {
            Logger.debug("DB.Mads.Database", "update NativeShowCount error", e);
        }
    }

    /**
     * Deletes by key inside a transaction, with the same row-count and rollback rules as
     * removeAdByKey.
     */
    public synchronized int removeAdRecord(String key) {
        try {
            this.openDatabase = this.getWritableDatabase();
            this.openDatabase.beginTransaction();

            try {
                int row = this.adTable.deleteAdByKey(key, this.openDatabase);
                this.openDatabase.setTransactionSuccessful();
                return row;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.openDatabase.endTransaction();
            }
        } catch (Exception e) {
            Logger.debug("DB.Mads.Database", "remove NativeAd error", e);
        }
        return 0;
    }

    /**
     * Not synchronized and runs without a transaction; failures are only logged.
     */
    public void clearPlayQueue() {
        try {
            this.openDatabase = this.getWritableDatabase();
            this.playQueueTable.clearQueue(this.openDatabase);
        }  catch (Exception e) {
            Logger.debug("DB.Mads.Database", "clearAdsPlayQueue  Ad error", e);
        }
    }

    /**
     * SQLiteOpenHelper calls this the first time the file is opened, when no schema version is
     * stored yet. Creation errors are logged, not rethrown, so opening carries on, and the elapsed
     * time in milliseconds is logged afterward.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {

        long time = System.currentTimeMillis();
        try {
            database.execSQL(MadsSchema.CREATE_AD_TABLE);
            database.execSQL(MadsSchema.CREATE_TRACK_URL_TABLE);
            database.execSQL(MadsSchema.CREATE_PLAY_QUEUE_TABLE);
        } catch (Exception e) {
            Logger.error("DB.Mads.Database", "Database create error  : " + e.getMessage());
        }
        String message = " MadsDatabase onCreate  consuming : " + (System.currentTimeMillis() - time);
        Logger.debug("DB.Mads.Database", message);
    }

    /**
     * SQLiteOpenHelper calls this when the file's stored version is higher than the one this
     * helper was built with. Any exception from the drops or from onCreate is discarded without
     * logging.
     */
    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Drop the tables and rebuild the schema from scratch
        try {
            database.execSQL("drop table if exists offline_urls");
            database.execSQL("drop table if exists mads_ad");
            this.onCreate(database);
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Only logs the old version and changes no tables. With the default constructor fixed at
     * version 1, this runs only for a helper built through the four-argument constructor with a
     * higher version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Logger.error("DB.Mads.Database", "Database upgrade ver  : " + oldVersion);
    }


    /**
     * Returns an immutable empty list if the query throws.
     */
    public List<String> getRelevantPosIds(String key) {

        try {
            this.openDatabase = this.getReadableDatabase();
            return this.adTable.queryRelevantPosIds(this.openDatabase, key);
        } catch (Exception e) {
            Logger.debug("DB.Mads.Database", "listRelevantPosIds Ad error", e);
            return Collections.emptyList();
        }
    }

    /**
     * Clears track URLs for each cid in one transaction; a failure on any cid rolls back all of
     * them.
     */
    public synchronized void clearTrackUrls(List<String> cids) {
        try {
            this.openDatabase = this.getWritableDatabase();
            this.openDatabase.beginTransaction();

            try {
                Iterator iterator = cids.iterator();

                while(iterator.hasNext()) {
                    String cid = (String)iterator.next();
                    this.trackUrlTable.clearTrackUrl(cid, this.openDatabase);
                }

                this.openDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.openDatabase.endTransaction();
            }

        } catch (Exception e) {
            Logger.debug("DB.Mads.Database", "remove NativeAd error", e);
        }
    }

    /**
     * Runs the same queryAdsByKey call as getAdsByKey, with the same immutable empty list on
     * failure.
     */
    public List<AdData> getAdsForKey(String posId) {
        try {
            this.openDatabase = this.getReadableDatabase();
            return this.adTable.queryAdsByKey(posId, this.openDatabase);
        } catch (Exception e) {
            Logger.debug("DB.Mads.Database", "listAllNative Ad error", e);
            return Collections.emptyList();
        }
    }

    /**
     * The row counts from each delete are discarded. A failure on any key rolls back the deletions
     * already made in the batch.
     */
    public synchronized void deleteAdsByKeys(List<String> keys) {
        try {
            this.openDatabase = this.getWritableDatabase();
            this.openDatabase.beginTransaction();

            try {
                Iterator iterator = keys.iterator();

                while(iterator.hasNext()) {
                    String key = (String)iterator.next();
                    this.adTable.deleteAdByKey(key, this.openDatabase);
                }

                this.openDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.openDatabase.endTransaction();
            }

        } catch (Exception e) {
            Logger.debug("DB.Mads.Database", "remove removeMadsAds error", e);
        }
    }

    /**
     * A null ad or one with an empty cid is ignored without opening the database. The status
     * update runs without a transaction.
     */
    public synchronized void updateAdStatus(AdData ad) {
        try {
            if (ad != null && !TextUtils.isEmpty(ad.getCid())) {
                this.openDatabase = this.getWritableDatabase();
                this.adTable.updateStatus(ad, this.openDatabase);
                return;
            }
        } catch (Exception e) {
            Logger.debug("DB.Mads.Database", "updateStatus error", e);
        }

    }

    /**
     * Commits only when the table reports success; a false result leaves the transaction unmarked,
     * so endTransaction discards anything already written. A null ad, or a null or empty list,
     * returns false without opening the database.
     */
    public synchronized boolean insertTrackUrls(AdData ad, List<String> urls) {
        if (ad != null && urls != null && !urls.isEmpty()) {
            try {
                this.openDatabase = this.getWritableDatabase();
                this.openDatabase.beginTransaction();
                boolean inserted = false;

                boolean result;
                try {
                    inserted = this.trackUrlTable.insertTrackUrls(ad, urls, this.openDatabase);
                    if (inserted) {
                        this.openDatabase.setTransactionSuccessful();
                    }

                    result = inserted;
                } catch (Exception e) {
                    Logger.debug("DB.Mads.Database", "insertTrack Urls error", e);
                    return false;
                } finally {
                    this.openDatabase.endTransaction();
                }

                return result;
            } catch (Exception e) {
                Logger.debug("DB.Mads.Database", "insertTrack Urls error", e);
            }

            return false;
        }

        return false;
    }

    /**
     * Deletes by ad id inside a transaction and returns the row count; an exception rolls it back
     * and 0 is returned.
     */
    public synchronized int removeAdById(String id) {
        try {
            this.openDatabase = this.getWritableDatabase();
            this.openDatabase.beginTransaction();

            try {
                int row = this.adTable.deleteAdByAdId(id, this.openDatabase);
                this.openDatabase.setTransactionSuccessful();
                return row;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.openDatabase.endTransaction();
            }

        } catch (Exception e) {
            Logger.debug("DB.Mads.Database", "remove NativeAd error", e);
        }

        return 0;
    }
}
