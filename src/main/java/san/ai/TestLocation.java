/*
 * Stores a test geolocation and test IP address in preferences. The location is saved as a
 * "lat,lng" string, and getTestLocation parses it into a pair of strings held in a static cache.
 * Each location setter clears that cache so the next read picks up the new value.
 */
package san.ai;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import san.util.ContextHolder;
import san.settings.PrefsHelper;

/**
 * 测试用的地理位置定位
 */
public class TestLocation {

    private static Pair<String, String> cachedLocation;

    public static Pair<String, String> getTestLocation() {
        if (cachedLocation != null) {
            return cachedLocation;
        }
        String gps = new PrefsHelper(ContextHolder.getContext())
                .getString("test_location_gps", "");
        if (!TextUtils.isEmpty(gps)) {
            try {
                // For "31.5,121" the split gives two parts, which are re-rendered as "31.5" and
                // "121.0". Any other number of parts, or a non-number, leaves the cache null, so
                // the next call reads preferences again.
                String[] array = gps.split(",");
                if (array != null && array.length == 2) {
                    double lat = Double.parseDouble(array[0]);
                    double lng = Double.parseDouble(array[1]);
                    cachedLocation = Pair.create(String.valueOf(lat), String.valueOf(lng));
                }
            } catch (Exception ex) {
                // malformed value, no test location
            }
        }
        return cachedLocation;
    }

    public static void setTestLocation(String countryCode) {
        // "NUL" maps to (0,0), which the numeric setter treats as clearing the location.
        if (TextUtils.equals(countryCode, "NUL")) {
            setTestLocation(0,0);
            return;
        }
        CountryLocation country = CountryLocation.forCode(countryCode);
        if (country == null) {
            Log.w("SAN", "countryCode not found, pls use #setTestLocation(double lat, double lng)");
            return;
        }
        setTestLocation(country.lat, country.lng);
    }

    /**
     * A test IP address for the requests; an empty one clears it.
     */
    public static void setIpAddress(String ipAddress) {
        new PrefsHelper(ContextHolder.getContext()).putString("test_location_ip", ipAddress);
    }

    public static String getIpAddress() {
        return new PrefsHelper(ContextHolder.getContext()).getString("test_location_ip", "");
    }

    public static void setTestLocation(double lat, double lng) {
        cachedLocation = null;
        // (0,0) stores an empty string, so a point at exactly zero latitude and zero longitude
        // cannot be set.
        if (lat == 0 && lng == 0) {
            new PrefsHelper(ContextHolder.getContext()).putString("test_location_gps", "");
            return;
        }
        new PrefsHelper(ContextHolder.getContext()).putString("test_location_gps", lat + "," + lng);
    }
}
