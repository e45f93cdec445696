/*
 * Reports whether a relative path exists under the external storage's Android/data directory.
 * Unless told to check the data directory only, it then also tries Android/obb. Any exception
 * during the lookup yields false.
 */
package san.util;

import android.os.Environment;

import java.io.File;

public class ExternalStorageChecker {
    public static boolean exists(String filePath, boolean checkOnlyDataPath) {
        try {
            String path = new File(Environment.getExternalStorageDirectory(),
                    "Android" + File.separator + "data").getAbsolutePath()
                    + File.separator + filePath;

            if (new File(path).exists()) {
                return true;
            }

            // With checkOnlyDataPath true, a miss under Android/data returns false and the obb
            // directory is never looked at.
            if (!checkOnlyDataPath) {
                // check obb directory
                path = new File(Environment.getExternalStorageDirectory(),
                        "Android" + File.separator + "obb").getAbsolutePath()
                        + File.separator + filePath;

                if (new File(path).exists()) {
                    return true;
                }
            }
        } catch (Exception ignored) {

        }
        return false;
    }
}
