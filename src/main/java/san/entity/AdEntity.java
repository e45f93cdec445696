package san.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the ad items and loaded ads: a bag of extra values (load time, stats flags) that the
 * loaders and reporters attach to them. A missing or other-typed value reads as the default.
 */
public class AdEntity {

    private final Map<String, Object> extras = new ConcurrentHashMap<>();

    public void putExtra(String key, long value) {
        extras.put(key, value);
    }

    public void putExtra(String key, boolean value) {
        extras.put(key, value);
    }

    public long getLongExtra(String key, long def) {
        Object value = extras.get(key);
        return value instanceof Long ? (Long) value : def;
    }

    public int getIntExtra(String key, int def) {
        Object value = extras.get(key);
        return value instanceof Integer ? (Integer) value : def;
    }

    public boolean getBooleanExtra(String key, boolean def) {
        Object value = extras.get(key);
        return value instanceof Boolean ? (Boolean) value : def;
    }
}
