/*
 * Holds one process-wide IBeylaIdHelper that the static methods delegate to. Until setHelper
 * installs another helper, a no-op helper is created lazily, so getBeylaId returns an empty string
 * and forceInitBeylaId does nothing.
 */
package san.ab;

import com.brivatix.ads.base.IBeylaIdHelper;

public class BeylaIdManager {

    private static IBeylaIdHelper helper;

    private static IBeylaIdHelper getHelper() {
        if (helper == null) {
            helper = new NoopBeylaIdHelper();
        }
        return helper;
    }

    public static void forceInitBeylaId() {
        getHelper().forceInitBeylaId();
    }

    public static String getBeylaId() {
        return getHelper().getBeylaId();
    }

    /**
     * Passing null makes the next call fall back to a new no-op helper.
     */
    public static void setHelper(IBeylaIdHelper helper) {
        BeylaIdManager.helper = helper;
    }

    public static class NoopBeylaIdHelper implements IBeylaIdHelper {

        public NoopBeylaIdHelper() {
        }

        @Override
        public void forceInitBeylaId() {

        }

        @Override
        public String getBeylaId() {
            return "";
        }
    }

}
