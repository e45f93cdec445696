package san.util;

import android.os.Build;

import java.util.Locale;

/**
 * Tells whether the build names the given ROM (for example "MIUI") in its display id or
 * fingerprint.
 */
class RomChecker {

    static boolean isRom(String rom) {
        String build = (Build.DISPLAY + ' ' + Build.FINGERPRINT).toUpperCase(Locale.US);
        return build.contains(rom.toUpperCase(Locale.US));
    }
}
