/*
 * Constants for gps file naming, computed once when the interface loads.
 */
package san.gps;

public interface GpsKeys {

    byte[] keyBytes = {};

    /**
     * gps 文件后缀
     */
    String gpsSuffix = new String(keyBytes) + ".gps";
}
