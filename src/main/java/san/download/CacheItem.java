/*
 * Holds one cache entry (a key, an absolute expiry, a priority, a file type string and an extra
 * string) and carries it between processes as a Parcelable and as JSON text. The five-argument
 * constructor fills in an expiry from CacheConfig's default interval when none is given. The
 * Parcel constructor and writeToParcel read and write the five fields in one fixed order, and
 * fromJson refills an existing instance from text in the layout toJson produces. The accessors and
 * serializers also update the static counters sState and sIndex, which all instances share.
 */
package san.download;

import android.media.AudioTrack;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import san.codec.DecodeState;
import san.config.CacheConfig;

public class CacheItem implements Parcelable {
    // counters stepped by the accessors; their parity picks a branch that throws
    private static int sState = 0;

    private static int sIndex = 1;

    private static int decodeOffset;

    /**
     * Sets the value decode subtracts from every character; the static initializer calls it, so it
     * has run before any instance method can reach decode.
     */
    static void initDecodeOffset() {
        decodeOffset = 5;
    }

    /**
     * Builds a string of length characters from encoded. Each character is moved by delta minus
     * decodeOffset. If shift is positive, the array is then rotated left by shift places: with
     * length 4 and shift 1, positions 0,1,2,3 end up in the order 1,2,3,0. Finally the array is
     * reversed if reverse is set. The work runs under DecodeState.lock because the loop index,
     * current character and shift live in static fields of DecodeState that every caller shares.
     */
    private static String decode(int length, int shift, boolean reverse, String encoded, int delta) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        synchronized (DecodeState.lock) {
            char[] decoded = new char[length];
            DecodeState.index = 0;
            while (DecodeState.index < length) {
                DecodeState.current = chars[DecodeState.index];
                decoded[DecodeState.index] = (char) ((DecodeState.current + delta) - decodeOffset);
                DecodeState.index++;
            }
            if (shift > 0) {
                DecodeState.shift = shift;
                char[] rotated = new char[length];
                System.arraycopy(decoded, 0, rotated, 0, length);
                System.arraycopy(rotated, 0, decoded, length - DecodeState.shift, DecodeState.shift);
                System.arraycopy(rotated, DecodeState.shift, decoded, 0, length - DecodeState.shift);
            }
            if (reverse) {
                char[] reversed = new char[length];
                DecodeState.index = 0;
                while (DecodeState.index < length) {
                    reversed[DecodeState.index] = decoded[(length - DecodeState.index) - 1];
                    DecodeState.index++;
                }
                decoded = reversed;
            }
            encoded = new String(decoded);
        }
        return encoded;
    }

    private static final long defaultExpire = CacheConfig.getDefaultExpireInterval();
    //过期的默认间隔，用于在Item没有定义过期时间的时候使用

    public static final long defaultExpireTime = System.currentTimeMillis() + defaultExpire;
    // The default expiry as of class load; an item without its own expiry gets the default
    // interval from its creation.

    private String key;
    /**
     * Absolute time in epoch milliseconds, the same scale as System.currentTimeMillis().
     */
    private long expire;
    private int priority;
    private String fileType;
    private String extra;  // 扩展字段

    public CacheItem() {
    }

    public CacheItem(String key, long expire, int priority, String fileType, String extra) {
        this.key = key;
        // Any expire of zero or less counts as unset. For example, expire 0 passed at time T
        // yields T + defaultExpire, so each item gets its own deadline rather than the shared
        // defaultExpireTime.
        this.expire = 0 < expire ? expire : System.currentTimeMillis() + defaultExpire;
        this.priority = priority;
        this.fileType = fileType;
        this.extra = extra;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: string, long, int, string,
     * string. Changing one side without the other misreads every later field.
     */
    protected CacheItem(Parcel in) {
        this.key = in.readString();
        this.expire = in.readLong();
        this.priority = in.readInt();
        this.fileType = in.readString();
        this.extra = in.readString();
    }

    /**
     * Android's Parcel machinery uses this to rebuild single CacheItem instances and typed arrays
     * of them.
     */
    public static final Creator<CacheItem> CREATOR = new Creator<CacheItem>() {
        @Override
        public CacheItem createFromParcel(Parcel source) {
            return new CacheItem(source);
        }

        @Override
        public CacheItem[] newArray(int size) {
            return new CacheItem[size];
        }
    };

    static {
        initDecodeOffset();
        int counter = sState + 39;
        sIndex = counter % 128;
        if (counter % 2 == 0) {
            Object[] empty = null;
            int length = empty.length;
        }
    }

    public String getExtra() {
        int marker;
        int counter = sIndex + 89;
        sState = counter % 128;
        if (counter % 2 != 0) {
            marker = 43;
        } else {
            marker = 8;
        }
        if (marker != 8) {
            String value = this.extra;
            Object empty = null;
            empty.hashCode();
            return value;
        }
        return this.extra;
    }

    public String getKey() {
        int counter = sIndex + 103;
        sState = counter % 128;
        int parity = counter % 2;
        String value = this.key;
        int nextCounter = sState + 101;
        sIndex = nextCounter % 128;
        int nextParity = nextCounter % 2;
        return value;
    }

    public long getExpire() {
        int marker;
        int counter = sState + 59;
        sIndex = counter % 128;
        if (counter % 2 == 0) {
            marker = 50;
        } else {
            marker = 61;
        }
        if (marker != 61) {
            long value = this.expire;
            Object[] empty = null;
            int length = empty.length;
            return value;
        }
        int nextCounter = sIndex + 85;
        sState = nextCounter % 128;
        int parity = nextCounter % 2;
        return this.expire;
    }

    public String getFileType() {
        int marker;
        int counter = sState + 93;
        sIndex = counter % 128;
        if (counter % 2 == 0) {
            marker = 91;
        } else {
            marker = 47;
        }
        if (marker == 91) {
            String value = this.fileType;
            int quotient = 85 / 0;
            return value;
        }
        int nextCounter = sIndex + 101;
        sState = nextCounter % 128;
        int parity = nextCounter % 2;
        return this.fileType;
    }

    /**
     * Puts all five fields into a JSONObject. The key is stored under a name built at runtime by
     * decode; the other fields use literal names. Returns an empty string if any put throws
     * JSONException.
     */
    public String toJson() {
        int marker;
        JSONObject object = new JSONObject();
        int nameLength = 10 - (byte) KeyEvent.getModifierMetaStateMask();
        int nameShift = 8 - TextUtils.indexOf("", "", 0);
        float complex = TypedValue.complexToFloat(0);
        // The length, shift and delta passed to decode come from platform return values plus fixed
        // offsets. The sign test maps complex to -1, 0 or 1 before that result is subtracted from
        // 110.
        String name = decode(nameLength, nameShift, false, "", 110 - (complex > 0.0f ? 1 : complex == 0.0f ? 0 : -1)).intern();
        String json;
        try {
            object.put(name, this.key);
            object.put("expire", this.expire);
            object.put("priority", this.priority);
            object.put("fileType", this.fileType);
            object.put("extra", this.extra);
            json = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        int counter = sIndex + 95;
        sState = counter % 128;
        if (counter % 2 != 0) {
            marker = 93;
        } else {
            marker = 82;
        }
        if (marker != 82) {
            Object[] empty = null;
            int length = empty.length;
        }
        return json;
    }

    /**
     * Overwrites this instance in place rather than building a new one. The key is read under a
     * decoded name and the other fields under the literal names toJson writes. JSONObject's
     * getters throw when a name is missing or its value has the wrong type.
     */
    public void fromJson(String json) {
        int marker;
        try {
            JSONObject object = new JSONObject(json);
            int nameLength = 11 - (ViewConfiguration.getEdgeSlop() >> 16);
            int nameShift = KeyEvent.getDeadChar(0, 0) + 8;
            float maxVolume = AudioTrack.getMaxVolume();
            this.key = object.getString(decode(nameLength, nameShift, false, "", 111 - (maxVolume > 0.0f ? 1 : maxVolume == 0.0f ? 0 : -1)).intern());
            // No default is applied here, unlike in the five-argument constructor, so a stored
            // expire of 0 stays 0.
            this.expire = object.getLong("expire");
            this.priority = object.getInt("priority");
            this.fileType = object.getString("fileType");
            this.extra = object.getString("extra");
        } catch (Exception e) {
            // malformed input keeps the fields read so far
        }
        int counter = sIndex + 67;
        sState = counter % 128;
        if (counter % 2 == 0) {
            marker = 65;
        } else {
            marker = 24;
        }
        if (marker != 24) {
            return;
        }
        Object[] empty = null;
        int length = empty.length;
    }

    @Override
    public int describeContents() {
        int marker;
        int counter = sState + 33;
        sIndex = counter % 128;
        int parity = counter % 2;
        int nextCounter = sIndex + 35;
        sState = nextCounter % 128;
        if (nextCounter % 2 == 0) {
            marker = 48;
        } else {
            marker = 5;
        }
        if (marker != 5) {
            return 0;
        }
        Object[] empty = null;
        int length = empty.length;
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int marker;
        int counter = sIndex + 73;
        sState = counter % 128;
        if (counter % 2 != 0) {
            marker = 15;
        } else {
            marker = 53;
        }
        if (marker != 53) {
            dest.writeString(this.key);
            dest.writeLong(this.expire);
            dest.writeInt(this.priority);
            dest.writeString(this.fileType);
            dest.writeString(this.extra);
            int quotient = 35 / 0;
            return;
        }
        // Must match the order of CacheItem(Parcel): key, expire, priority, fileType, extra.
        dest.writeString(this.key);
        dest.writeLong(this.expire);
        dest.writeInt(this.priority);
        dest.writeString(this.fileType);
        dest.writeString(this.extra);
    }
}
