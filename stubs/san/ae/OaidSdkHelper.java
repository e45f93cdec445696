// Stand-in for the OAID vendor SDK (a device service, not rebuilt): this device offers no OAID,
// so it is not supported and a fetch reports an error.
package san.ae;

import android.content.Context;

import san.ah.OaidCallback;
import san.ah.OaidException;

public class OaidSdkHelper {

    public OaidSdkHelper(Context context) {
    }

    public boolean isSupported() {
        return false;
    }

    public void fetchOaid(OaidCallback callback) {
        callback.onError(new OaidException("no OAID service on this device"));
    }
}
