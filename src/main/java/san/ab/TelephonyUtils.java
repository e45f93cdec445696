/*
 * Reads the operator name for slot 0 by calling getTelephonyProperty through reflection on a
 * multi-SIM telephony class that may not exist on the device. It returns null when it cannot.
 */
package san.ab;

import java.lang.reflect.Method;

public class TelephonyUtils {
    public TelephonyUtils() {
    }

    public static String getOperatorName() {
        try {
            Class managerClass = Class.forName("android.telephony.MSimTelephonyManager");
            Method method = managerClass.getDeclaredMethod("getTelephonyProperty", String.class, Integer.TYPE, String.class);
            // The receiver argument is ignored for a static method. Any Throwable, including a
            // failed String cast, gives null.
            Object result = method.invoke(managerClass, "gsm.operator.alpha", 0, null);
            return (String)result;
        } catch (Throwable e) {
            return null;
        }
    }
}
