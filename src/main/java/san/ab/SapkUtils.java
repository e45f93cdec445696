/*
 * Decides whether a path names a ".sapk" file by a case-sensitive suffix check, so ".SAPK" gives
 * false. A null or empty path also gives false.
 */
package san.ab;

import android.text.TextUtils;

public class SapkUtils {
    public SapkUtils() {
    }

     public static boolean isSapkFile(String path) {
         if (TextUtils.isEmpty(path)) {
             return false;
         } else {
             return path.endsWith(".sapk");
         }
     }
}
