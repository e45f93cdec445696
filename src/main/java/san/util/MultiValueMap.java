package san.util;

import java.util.LinkedHashMap;

/**
 * Ordered map of string values where repeated keys accumulate.
 */
public class MultiValueMap<K> extends LinkedHashMap {
    public String appendValue(K key, String val) {
        // put("a","x") then put("a","y") stores "x-y" and returns "x".
        return (String) super.put(key, containsKey(key) ? (String) get(key) + "-" + val : val);
    }

    // every put appends to an existing value, joined with "-"
    @Override
    public Object put(Object key, Object val) {
        return appendValue((K) key, (String) val);
    }
}
