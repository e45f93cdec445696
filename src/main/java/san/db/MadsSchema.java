package san.db;

/**
 * The tables of mads_ad.db: the stored ads by placement, the track URLs kept to send again, and
 * each placement's play queue.
 */
public class MadsSchema {

    public static final String CREATE_AD_TABLE = "CREATE TABLE IF NOT EXISTS mads_ad (pos_id TEXT,"
            + " ad_id TEXT, cid TEXT, ad_json TEXT, status INTEGER DEFAULT 0, show_count INTEGER DEFAULT 0,"
            + " PRIMARY KEY(pos_id, ad_id, cid))";

    public static final String CREATE_TRACK_URL_TABLE = "CREATE TABLE IF NOT EXISTS offline_urls"
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, pos_id TEXT, ad_id TEXT, cid TEXT, url TEXT)";

    public static final String CREATE_PLAY_QUEUE_TABLE = "CREATE TABLE IF NOT EXISTS ads_play_queue"
            + " (pos_id TEXT PRIMARY KEY, queue_json TEXT, ad_id TEXT, cid TEXT, play_index INTEGER)";
}
