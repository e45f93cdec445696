/*
 * Decodes Base64 text with one retry. If the first decode fails, every '=' is stripped, the
 * stripped input is reported as a decode_err stats event on a background task, and decoding is
 * tried again. If that also fails, the stripped input itself is returned.
 */
package san.ab;

import android.util.Base64;

import com.brivatix.ads.Task;
import com.brivatix.ads.TaskHelper;

import java.util.LinkedHashMap;

import san.stats.StatsManager;
import san.util.ContextHolder;

public class Base64Helper {

    private static void reportDecodeError(String str) {
        TaskHelper.getInstance().run(new Task() {
            @Override
            public void execute() throws Exception {
                LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                map.put("str", str);
                StatsManager.onEvent(ContextHolder.getContext(), "decode_err", map);
            }
        });
    }

    public static String decodeBase64(String s) {
        try {
            // new String here uses the platform default charset.
            return new String(Base64.decode(s, Base64.DEFAULT));
        } catch (Throwable e) {
            try {
                s = s.replaceAll("=", "");
                reportDecodeError(s);
                return new String(Base64.decode(s, Base64.DEFAULT));
            } catch (Throwable e2) {
                // A null input reaches this point, because both decode and replaceAll throw on it,
                // and comes back as null.
                return s;
            }
        }
    }


}
