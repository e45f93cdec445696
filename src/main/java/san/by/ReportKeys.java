/*
 * Names the 29 fields of a report record, in a fixed order. They cover SDK and app identity,
 * device and OS details, locale, network, account and carrier.
 */
package san.by;

/**
 * Holds only a static constant and no instance state.
 */
public class ReportKeys {
    // Field names of a report record
    public static final String[] KEYS = {
            "_id",
            "sdk_ver",
            "time_zone",
            "commit_id",
            "pid",
            "app_token",
            "app_id",
            "device_id",
            "release_channel",
            "app_ver_name",
            "app_ver_code",
            "os_name",
            "os_ver",
            "language",
            "country",
            "manufacturer",
            "device_model",
            "resolution",
            "net_type",
            "account",
            "app_device_id",
            "mac_address",
            "android_id",
            "imei",
            "cid_sn",
            "build_num",
            "mobile_data_type",
            "promotion_channel",
            "carrier",
    };
}
