package san.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * SharedPreferences wrapper over one named file. Every value is kept as a string, so a value
 * written with one type can be read with another (for example a "true" set through a config).
 */
public class PrefsHelper {

    /**
     * Used when no name, or an empty one, is given.
     */
    private static final String DEFAULT_NAME = "san_settings";

    private final SharedPreferences prefs;

    public PrefsHelper(Context context) {
        this(context, DEFAULT_NAME);
    }

    public PrefsHelper(Context context, String name) {
        prefs = context.getSharedPreferences(TextUtils.isEmpty(name) ? DEFAULT_NAME : name,
                Context.MODE_PRIVATE);
    }

    /**
     * The stored text, or null when the key is absent.
     */
    public String getRaw(String key) {
        return prefs.getString(key, null);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String def) {
        String value = getRaw(key);
        return value == null ? def : value;
    }

    public boolean getBoolean(String key, boolean def) {
        String value = getRaw(key);
        return TextUtils.isEmpty(value) ? def : Boolean.parseBoolean(value);
    }

    public int getInt(String key, int def) {
        try {
            return Integer.parseInt(getRaw(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long def) {
        try {
            return Long.parseLong(getRaw(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        putString(key, String.valueOf(value));
    }

    public void putInt(String key, int value) {
        putString(key, String.valueOf(value));
    }

    public void putLong(String key, long value) {
        putString(key, String.valueOf(value));
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
