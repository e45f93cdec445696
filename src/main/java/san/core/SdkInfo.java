package san.core;

/**
 * Version of this SDK. The code is the one InitManager hands to the runtime; the name is its
 * dotted form (3120709 -> 3.12.7.9).
 */
public class SdkInfo {

    private static final int VERSION_CODE = 3120709;

    public static int getSdkVersionCode() {
        return VERSION_CODE;
    }

    public static String getSdkVersion() {
        return (VERSION_CODE / 1000000) + "." + (VERSION_CODE / 10000 % 100) + "."
                + (VERSION_CODE / 100 % 100) + "." + (VERSION_CODE % 100);
    }
}
