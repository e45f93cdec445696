/*
 * Static accessors for an app's persisted settings, spread over several named preference files:
 * device identifiers in "device_settings", upload statistics in "san_stats_settings", ad
 * configuration in "ad_settings", and smaller groups such as "cpi_settings", "pkg_settings" and
 * "ol_setting". Each accessor builds a fresh PrefsHelper from ContextHolder.getContext(), reads or
 * writes one key, and then advances the shared static counters primaryCounter and
 * secondaryCounter. A few keys are not literals but are produced by decodeString from the class
 * key, which the static initializer sets before any accessor runs. saveSettingsRecord writes a
 * JSON record to both BackupStore and ad_settings, and getMadsOfflineConfig keeps an in-memory
 * copy of one preference.
 */
package san.settings;

import android.text.TextUtils;
import android.util.TypedValue;

import org.json.JSONException;
import org.json.JSONObject;

import san.backup.BackupStore;
import san.util.DecodeState;
import san.util.ContextHolder;

public class SettingsStore {

    /**
     * In-memory copy of the "mads_offline_config" preference; it stays null until the first
     * getMadsOfflineConfig call or the first setMadsOfflineConfig call.
     */
    private static String madsOfflineConfig;

    /**
     * Sets the XOR key that decodeString needs. The static block calls it, so the key is in place
     * before any accessor that decodes a key name can run.
     */
    static void initKey() {
        key = -8446790704564703850L;
    }

    // Call counters; the parity of each step decides whether a deliberate throw path is taken
    private static int secondaryCounter = 0;
    /**
     * Both counters are kept in 0..127 because every update stores a sum modulo 128. Each method
     * adds its own constant to one counter and writes the result into the other.
     */
    private static int primaryCounter = 1;
    /**
     * Has no initializer, so class initialization does not reset the value that initKey assigns.
     */
    private static long key;

    // XOR-decodes an embedded string with the class key and the given multiplier
    private static String decodeString(String src, int i) {
        // A null source leaves chars null, and chars.length then throws NullPointerException
        // inside the lock.
        char[] chars = src != null ? src.toCharArray() : null;
        // DecodeState's multiplier and index are shared static fields, so holding DecodeState.lock
        // stops concurrent decodes from overwriting each other's loop state.
        synchronized (DecodeState.lock) {
            char[] dst;
            DecodeState.multiplier = i;
            dst = new char[chars.length];
            for (DecodeState.index = 0; DecodeState.index < chars.length; DecodeState.index++) {
                // Each output char is input ^ (index * multiplier) ^ key, cut to 16 bits by the
                // cast. Index 0 therefore depends only on the key, and with a multiplier of 10 the
                // char at index 3 is also XORed with 30. Because XOR undoes itself, running the
                // same call on the output gives back the input.
                dst[DecodeState.index] =
                        (char) (chars[DecodeState.index] ^ (DecodeState.index * DecodeState.multiplier) ^
                                key);
            }
            return new String(dst);
        }
    }

    static {
        // The fields above are initialized first because they come earlier in the text, so
        // primaryCounter is 1 here.
        initKey();
        // Traced: 1 + 75 = 76, so secondaryCounter becomes 76. Since 76 is even, the branch below
        // is not taken.
        int i = primaryCounter + 75;
        secondaryCounter = i % 128;
        if (!(i % 2 == 0)) {
            int trap = 40 / 0;
        }
    }

    public static String getStorageCid() {
        // getString(key) with no default; what it returns for a missing key is decided by
        // PrefsHelper.
        String value = new PrefsHelper(ContextHolder.getContext(), "device_settings")
                .getString("storage_cid");
        // Traced from the initial state: primaryCounter 1 + 77 = 78, so secondaryCounter becomes
        // 78.
        int i = primaryCounter + 77;
        secondaryCounter = i % 128;
        int parity = i % 2;
        return value;
    }

    public static void setLastUploadSucceedTime(long time) {
        // The preference is written first, so the stored time is kept whatever happens in the
        // counter step that follows.
        new PrefsHelper(ContextHolder.getContext(), "san_stats_settings")
                .putLong("last_upload_succeed_time", time);
        int i = primaryCounter + 81;
        secondaryCounter = i % 128;
        int parity = i % 2;
    }

    public static void setAndroidId(String androidId) {
        // Paired with getAndroidId, which reads the same key from the same file.
        new PrefsHelper(ContextHolder.getContext(), "device_settings").putString("android_id", androidId);
        int i = primaryCounter + 49;
        secondaryCounter = i % 128;
        if (i % 2 == 0) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    public static void saveSettingsRecord(String pkgName, String value) {
        try {
            // The record combines the package name, the value and the current wall-clock time in
            // milliseconds under "saveTime".
            JSONObject json = new JSONObject();
            json.put("pkgName", pkgName);
            json.put("", value);
            json.put("saveTime", System.currentTimeMillis());
            // The same serialized string goes to both destinations below, so the two copies hold
            // identical content.
            String record = json.toString();
            // complexToFraction with a zero complex value and zero bases yields 0.0f. The ternary
            // below maps that float's sign to 1, 0 or -1 and subtracts it from the constant to
            // form the decode multiplier.
            float fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f);
            BackupStore.put(decodeString("",
                    36187 - (fraction > 0.0f ? 1 : fraction == 0.0f ? 0 : -1)).intern(), record);
            // The multiplier expression here matches the one in clearDecodedAdSetting: indexOf(s,
            // ch) searches from offset 0, as the three-argument form does here. Both calls
            // therefore decode to the same key, and clearDecodedAdSetting blanks what this line
            // stores.
            new PrefsHelper(ContextHolder.getContext(), "ad_settings")
                    .putString(decodeString("", TextUtils.indexOf("", '0', 0) + 63774).intern(), record);
        } catch (JSONException e) {
            // On a JSON error nothing is stored and the counter update below is skipped.
            return;
        }
        int i = secondaryCounter + 33;
        primaryCounter = i % 128;
        int parity = i % 2;
    }

    public static boolean getCpiProtectKey(boolean defaultValue) {
        // defaultValue is returned when "cpi_protect_key" has never been written; setCpiProtectKey
        // writes it.
        boolean enabled = new PrefsHelper(ContextHolder.getContext(), "cpi_settings")
                .getBoolean("cpi_protect_key", defaultValue);
        int i = secondaryCounter + 83;
        primaryCounter = i % 128;
        if (i % 2 != 0) {
            return enabled;
        }
        int length = ((Object[]) null).length;
        return enabled;
    }

    public static long getLastUploadTime() {
        // Defaults to 0L, so callers see 0 before the first setLastUploadTime call.
        long time = new PrefsHelper(ContextHolder.getContext(), "san_stats_settings")
                .getLong("last_upload_time", 0L);
        int i = primaryCounter + 77;
        secondaryCounter = i % 128;
        if (i % 2 == 0) {
            return time;
        }
        int length = ((Object[]) null).length;
        return time;
    }

    public static long getAdcsLastSucceedTime(long defaultValue) {
        // Unlike the other statistics getters, the fallback comes from the caller instead of being
        // fixed at 0.
        long time = new PrefsHelper(ContextHolder.getContext(), "san_stats_settings")
                .getLong("adcs_stats_last_succeed_time", defaultValue);
        int i = primaryCounter + 19;
        secondaryCounter = i % 128;
        if (i % 2 != 0) {
            int trap = 34 / 0;
        }
        return time;
    }

    public static String getAdAzPortal(String name) {
        // The key is built from the name plus a suffix. For example, name "main" reads
        // "main_portal", and a null name reads "null_portal" through Java string concatenation.
        String portal = new PrefsHelper(ContextHolder.getContext(), "ad_az_settings")
                .getString(name + "_portal");
        int i = primaryCounter + 39;
        secondaryCounter = i % 128;
        if (i % 2 == 0) {
            return portal;
        }
        int trap = 62 / 0;
        return portal;
    }

    public static long getStartTimePerCircle() {
        long time = new PrefsHelper(ContextHolder.getContext(), "san_stats_settings")
                .getLong("start_time_per_circle", 0L);
        int i = secondaryCounter + 123;
        primaryCounter = i % 128;
        int parity = i % 2;
        return time;
    }

    public static long getAdcsNoUploadDays(long defaultValue) {
        // Cleared by removeAdcsNoUploadDays, after which this call returns defaultValue again.
        long days = new PrefsHelper(ContextHolder.getContext(), "san_stats_settings")
                .getLong("adcs_stats_noupload_days", defaultValue);
        int i = secondaryCounter + 85;
        primaryCounter = i % 128;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return days;
    }

    public static void setMadsOfflineConfig(String config) {
        // The cache is updated before the preference write, so a following getMadsOfflineConfig
        // returns this value without reading preferences. Passing null makes the next getter call
        // reload from the file.
        madsOfflineConfig = config;
        new PrefsHelper(ContextHolder.getContext(), "ad_settings")
                .putString("mads_offline_config", config);
        int i = secondaryCounter + 107;
        primaryCounter = i % 128;
        int parity = i % 2;
    }

    public static String getLayerConfigVersion() {
        String version = new PrefsHelper(ContextHolder.getContext(), "ad_settings")
                .getString("layer_config_version");
        int i = primaryCounter + 39;
        secondaryCounter = i % 128;
        int parity = i % 2;
        return version;
    }

    public static void setOaid(String oaid) {
        new PrefsHelper(ContextHolder.getContext(), "ad_settings").putString("oaid", oaid);
        int i = secondaryCounter + 51;
        primaryCounter = i % 128;
        int parity = i % 2;
    }

    public static String getPkgNameSave() {
        String pkgName = new PrefsHelper(ContextHolder.getContext(), "pkg_settings")
                .getString("pkg_name_save");
        int i = secondaryCounter + 83;
        primaryCounter = i % 128;
        if (i % 2 != 0) {
            return pkgName;
        }
        int trap = 69 / 0;
        return pkgName;
    }

    public static String getDecodedAdSetting() {
        // The key name comes from decodeString, with its multiplier built from a TextUtils offset
        // subtracted from a constant.
        String value = new PrefsHelper(ContextHolder.getContext(), "ad_settings")
                .getString(decodeString("", 63773 - TextUtils.getOffsetBefore("", 0)).intern());
        // TextUtils.isEmpty treats both null and "" as empty, so a missing value makes this method
        // return "" rather than null.
        if (!(TextUtils.isEmpty(value))) {
            int i = secondaryCounter + 113;
            primaryCounter = i % 128;
            int branch = i % 2 == 0 ? 'Q' : 'Z';
            // A non-empty value is returned only once: the stored entry is blanked before
            // returning, so a second call finds it empty.
            clearDecodedAdSetting();
            if (branch == 'Z') {
                return value;
            }
            ((SettingsStore) null).hashCode();
            return value;
        }
        int i = secondaryCounter + 19;
        primaryCounter = i % 128;
        int parity = i % 2;
        return "";
    }

    public static String getWebSettingsUa() {
        String userAgent = new PrefsHelper(ContextHolder.getContext(), "device_settings")
                .getString("WebSettings_UA", "");
        int i = secondaryCounter + 109;
        primaryCounter = i % 128;
        int parity = i % 2;
        return userAgent;
    }

    public static void setLastUploadTime(long time) {
        new PrefsHelper(ContextHolder.getContext(), "san_stats_settings")
                .putLong("last_upload_time", time);
        int i = primaryCounter + 63;
        secondaryCounter = i % 128;
        int parity = i % 2;
    }

    public static void setBuildSn(String buildSn) {
        new PrefsHelper(ContextHolder.getContext(), "device_settings").putString("build_sn", buildSn);
        int i = primaryCounter + 25;
        secondaryCounter = i % 128;
        if ((i % 2 != 0)) {
            int trap = 1 / 0;
        }
    }

    public static void setCpiProtectKey(boolean enabled) {
        new PrefsHelper(ContextHolder.getContext(), "cpi_settings").putBoolean("cpi_protect_key", enabled);
        int i = secondaryCounter + 11;
        primaryCounter = i % 128;
        if (i % 2 != 0) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    public static String getAndroidId() {
        String androidId = new PrefsHelper(ContextHolder.getContext(), "device_settings")
                .getString("android_id");
        int i = secondaryCounter + 15;
        primaryCounter = i % 128;
        int parity = i % 2;
        return androidId;
    }

    public static void setAdcsLastTrackNoUploadTime(long time) {
        new PrefsHelper(ContextHolder.getContext(), "san_stats_settings")
                .putLong("adcs_stats_last_track_noupload_time", time);
        int i = primaryCounter + 43;
        secondaryCounter = i % 128;
        if (i % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    public static void setStorageCid(String cid) {
        new PrefsHelper(ContextHolder.getContext(), "device_settings").putString("storage_cid", cid);
        int i = primaryCounter + 113;
        secondaryCounter = i % 128;
        if (i % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    public static void setOlCachedVastAd(String suffix, String ad) {
        new PrefsHelper(ContextHolder.getContext(), "ol_setting")
                .putString("ol_cached_vast_ad" + suffix, ad);
        int i = primaryCounter + 37;
        secondaryCounter = i % 128;
        int parity = i % 2;
    }

    public static void setGdprConsent(boolean consent) {
        // The flag is written twice: first through setGdprConsentFlag, which uses the
        // single-argument PrefsHelper constructor, and then to the file named by the two-argument
        // form below, which is the one getGdprConsent reads.
        setGdprConsentFlag(consent);
        new PrefsHelper(ContextHolder.getContext(), "").putBoolean("gdpr_consent", consent);
        int i = secondaryCounter + 87;
        primaryCounter = i % 128;
        if ((i % 2 == 0)) {
            int trap = 22 / 0;
        }
    }

    public static String getMadsOfflineConfig() {
        int i = secondaryCounter + 91;
        primaryCounter = i % 128;
        // The field is read into a local before the null check, so the decision to reload depends
        // on this snapshot.
        String cached = madsOfflineConfig;
        if (i % 2 == 0) {
            ((SettingsStore) null).hashCode();
        }
        // Loaded lazily from preferences on first use
        if (cached == null) {
            // The first call loads from ad_settings and falls back to the JSON text "{}" when
            // nothing is stored. Later calls reuse the cached string until setMadsOfflineConfig
            // replaces it.
            madsOfflineConfig = new PrefsHelper(ContextHolder.getContext(), "ad_settings")
                    .getString("mads_offline_config", "{}");
        }
        String config = madsOfflineConfig;
        int next = secondaryCounter + 37;
        primaryCounter = next % 128;
        if (next % 2 == 0) {
            int trap = 62 / 0;
        }
        return config;
    }

    public static void clearDecodedAdSetting() {
        new PrefsHelper(ContextHolder.getContext(), "ad_settings")
                .putString(decodeString("", TextUtils.indexOf("", '0') + 63774).intern(), "");
        int i = secondaryCounter + 107;
        primaryCounter = i % 128;
        if (i % 2 == 0) {
            int trap = 9 / 0;
        }
    }

    public static void setDefaultSetting(String value) {
        new PrefsHelper(ContextHolder.getContext(), "ad_settings").putString("", value);
        int i = primaryCounter + 91;
        secondaryCounter = i % 128;
        int parity = i % 2;
    }

    public static boolean hasAdcsLastTrackNoUploadTime() {
        // Starts true and is cleared only when the counter sum is odd, so the flag follows the
        // parity of the new counter value.
        boolean throwNow = true;
        boolean present = new PrefsHelper(ContextHolder.getContext(), "san_stats_settings")
                .contains("adcs_stats_last_track_noupload_time");
        int i = secondaryCounter + 51;
        primaryCounter = i % 128;
        if (!(i % 2 == 0)) {
            throwNow = false;
        }
        if (throwNow) {
            Object obj = null;
            obj.hashCode();
        }
        return present;
    }

    public static long getAdcsLastTrackNoUploadTime() {
        long time = new PrefsHelper(ContextHolder.getContext(), "san_stats_settings")
                .getLong("adcs_stats_last_track_noupload_time", 0L);
        int i = secondaryCounter + 87;
        primaryCounter = i % 128;
        int parity = i % 2;
        return time;
    }

    public static String getOlCachedVastAd(String suffix) {
        String ad = new PrefsHelper(ContextHolder.getContext(), "ol_setting")
                .getString("ol_cached_vast_ad" + suffix);
        int i = primaryCounter + 109;
        secondaryCounter = i % 128;
        if (i % 2 != 0) {
            int trap = 92 / 0;
        }
        return ad;
    }

    public static int getUploadTimesPerCircle() {
        // Defaults to 0, so a counter that has never been set reads as zero uploads in the current
        // cycle.
        int times = new PrefsHelper(ContextHolder.getContext(), "san_stats_settings")
                .getInt("upload_times_per_circle", 0);
        int i = primaryCounter + 115;
        secondaryCounter = i % 128;
        if (i % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return times;
    }

    public static void setAdcsLastSucceedTime(long time) {
        new PrefsHelper(ContextHolder.getContext(), "san_stats_settings")
                .putLong("adcs_stats_last_succeed_time", time);
        int i = secondaryCounter + 117;
        primaryCounter = i % 128;
        int parity = i % 2;
    }

    public static void setMadsPriority(String priority) {
        new PrefsHelper(ContextHolder.getContext(), "ad_settings").putString("mads_priority", priority);
        int i = secondaryCounter + 13;
        primaryCounter = i % 128;
        int parity = i % 2;
    }

    public static String getEmptyAdSetting() {
        // Reads the same key that setDefaultSetting writes.
        String value = new PrefsHelper(ContextHolder.getContext(), "ad_settings").getString("");
        int i = secondaryCounter + 83;
        primaryCounter = i % 128;
        if (i % 2 == 0) {
            int trap = 51 / 0;
        }
        return value;
    }

    public static void removeAdcsNoUploadDays() {
        new PrefsHelper(ContextHolder.getContext(), "san_stats_settings")
                .remove("adcs_stats_noupload_days");
        int i = primaryCounter + 15;
        secondaryCounter = i % 128;
        int parity = i % 2;
    }

    public static void setPkgNameSave(String pkgName) {
        new PrefsHelper(ContextHolder.getContext(), "pkg_settings").putString("pkg_name_save", pkgName);
        int i = primaryCounter + 59;
        secondaryCounter = i % 128;
        int parity = i % 2;
    }

    public static String getBuildSn() {
        String buildSn = new PrefsHelper(ContextHolder.getContext(), "device_settings")
                .getString("build_sn");
        int i = secondaryCounter + 25;
        primaryCounter = i % 128;
        int parity = i % 2;
        return buildSn;
    }

    public static String getAdSetting(String name) {
        // General-purpose access to any ad_settings key. setAdSetting and removeAdSetting act on
        // the same file, so all three share a key space with the named ad_settings accessors.
        String value = new PrefsHelper(ContextHolder.getContext(), "ad_settings").getString(name);
        int i = primaryCounter + 107;
        secondaryCounter = i % 128;
        int parity = i % 2;
        return value;
    }

    public static void setUploadTimesPerCircle(int times) {
        new PrefsHelper(ContextHolder.getContext(), "san_stats_settings")
                .putInt("upload_times_per_circle", times);
        int i = primaryCounter + 23;
        secondaryCounter = i % 128;
        if (i % 2 != 0) {
            ((SettingsStore) null).hashCode();
        }
    }

    public static void setEventSn(long eventSn) {
        new PrefsHelper(ContextHolder.getContext(), "san_stats_settings").putLong("event_sn", eventSn);
        int i = primaryCounter + 93;
        secondaryCounter = i % 128;
        if ((i % 2 != 0)) {
            ((SettingsStore) null).hashCode();
        }
    }

    public static void setAdSetting(String name, String value) {
        new PrefsHelper(ContextHolder.getContext(), "ad_settings").putString(name, value);
        int i = primaryCounter + 51;
        secondaryCounter = i % 128;
        if (i % 2 == 0) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    public static void setGdprConsentFlag(boolean consent) {
        // Uses the PrefsHelper constructor that takes only a context, so this value may live in a
        // different file from the one getGdprConsent reads. setGdprConsent writes both files.
        new PrefsHelper(ContextHolder.getContext()).putBoolean("gdpr_consent", consent);
        int i = primaryCounter + 53;
        secondaryCounter = i % 128;
        if (i % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    public static String getOaid() {
        String oaid = new PrefsHelper(ContextHolder.getContext(), "ad_settings").getString("oaid");
        int i = primaryCounter + 123;
        secondaryCounter = i % 128;
        if (i % 2 != 0) {
            int trap = 67 / 0;
        }
        return oaid;
    }

    public static void setStartTimePerCircle(long time) {
        new PrefsHelper(ContextHolder.getContext(), "san_stats_settings")
                .putLong("start_time_per_circle", time);
        int i = primaryCounter + 91;
        secondaryCounter = i % 128;
        int parity = i % 2;
    }

    public static void setWebSettingsUa(String userAgent) {
        new PrefsHelper(ContextHolder.getContext(), "device_settings").putString("WebSettings_UA", userAgent);
        int i = secondaryCounter + 85;
        primaryCounter = i % 128;
        int parity = i % 2;
    }

    public static void setAdBackupUrlSetting(String name, String url) {
        // Entries live in their own file, "ad_backupUrl_setting", so the names cannot collide with
        // ad_settings keys.
        new PrefsHelper(ContextHolder.getContext(), "ad_backupUrl_setting").putString(name, url);
        int i = secondaryCounter + 9;
        primaryCounter = i % 128;
        if (i % 2 != 0) {
            return;
        }
        ((SettingsStore) null).hashCode();
    }

    public static boolean getGdprConsent(boolean defaultValue) {
        // Reads the copy that setGdprConsent writes with the two-argument constructor, not the one
        // setGdprConsentFlag writes. defaultValue applies until setGdprConsent has run.
        boolean consent = new PrefsHelper(ContextHolder.getContext(), "")
                .getBoolean("gdpr_consent", defaultValue);
        int i = primaryCounter + 33;
        secondaryCounter = i % 128;
        if (i % 2 == 0) {
            return consent;
        }
        int length = ((Object[]) null).length;
        return consent;
    }

    public static long getLastUploadSucceedTime() {
        long time = new PrefsHelper(ContextHolder.getContext(), "san_stats_settings")
                .getLong("last_upload_succeed_time", 0L);
        int i = primaryCounter + 53;
        secondaryCounter = i % 128;
        int parity = i % 2;
        return time;
    }

    public static void setLayerConfigVersion(String version) {
        new PrefsHelper(ContextHolder.getContext(), "ad_settings").putString("layer_config_version", version);
        int i = secondaryCounter + 57;
        primaryCounter = i % 128;
        if ((i % 2 == 0)) {
            int trap = 13 / 0;
        }
    }

    public static long getEventSn() {
        long eventSn = new PrefsHelper(ContextHolder.getContext(), "san_stats_settings")
                .getLong("event_sn", 0L);
        int i = primaryCounter + 125;
        secondaryCounter = i % 128;
        int parity = i % 2;
        return eventSn;
    }

    public static void setAdcsNoUploadDays(long days) {
        new PrefsHelper(ContextHolder.getContext(), "san_stats_settings")
                .putLong("adcs_stats_noupload_days", days);
        int i = primaryCounter + 81;
        secondaryCounter = i % 128;
        int parity = i % 2;
    }

    public static void removeAdSetting(String name) {
        // Removes the key outright, unlike clearDecodedAdSetting, which only blanks its entry.
        new PrefsHelper(ContextHolder.getContext(), "ad_settings").remove(name);
        int i = primaryCounter + 5;
        secondaryCounter = i % 128;
        if (!(i % 2 == 0)) {
            Object obj = null;
            obj.hashCode();
        }
    }
}
