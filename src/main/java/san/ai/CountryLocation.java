/*
 * Maps a two-letter country code to a fixed latitude and longitude in degrees. Lookup goes by enum
 * constant name, so case does not matter, and a code that is not listed gives null.
 */
package san.ai;

import java.util.Locale;

/**
 * Rough centre of a country, by its two-letter code, for the test location.
 */
enum CountryLocation {
    US(37.09, -95.71), CA(56.13, -106.35), MX(23.63, -102.55), BR(-14.24, -51.93), AR(-38.42, -63.62),
    CO(4.57, -74.30), CL(-35.68, -71.54), PE(-9.19, -75.02), GB(55.38, -3.44), IE(53.41, -8.24),
    FR(46.23, 2.21), DE(51.17, 10.45), ES(40.46, -3.75), PT(39.40, -8.22), IT(41.87, 12.57),
    NL(52.13, 5.29), BE(50.50, 4.47), CH(46.82, 8.23), AT(47.52, 14.55), SE(60.13, 18.64),
    NO(60.47, 8.47), DK(56.26, 9.50), FI(61.92, 25.75), PL(51.92, 19.15), RU(61.52, 105.32),
    UA(48.38, 31.17), TR(38.96, 35.24), EG(26.82, 30.80), ZA(-30.56, 22.94), NG(9.08, 8.68),
    KE(-0.02, 37.91), SA(23.89, 45.08), AE(23.42, 53.85), IL(31.05, 34.85), IN(20.59, 78.96),
    PK(30.38, 69.35), BD(23.68, 90.36), ID(-0.79, 113.92), MY(4.21, 101.98), SG(1.35, 103.82),
    TH(15.87, 100.99), VN(14.06, 108.28), PH(12.88, 121.77), CN(35.86, 104.20), HK(22.40, 114.11),
    TW(23.70, 120.96), JP(36.20, 138.25), KR(35.91, 127.77), AU(-25.27, 133.78), NZ(-40.90, 174.89);

    /**
     * Degrees north, so values south of the equator are negative; lng is negative west of
     * Greenwich, as in US(37.09, -95.71).
     */
    final double lat;
    final double lng;

    CountryLocation(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Null for a code that is not in the table.
     */
    static CountryLocation forCode(String countryCode) {
        try {
            // Upper-casing turns "de" into DE; Locale.US keeps locale rules, such as Turkish
            // dotless i, from changing the letters.
            return valueOf(countryCode.toUpperCase(Locale.US));
        } catch (Exception e) {
            return null;
        }
    }
}
