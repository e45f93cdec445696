package san.mediation;

/**
 * Whether this app can mediate: true once the adapter of some mediation network has been found.
 */
public class MediationSupport {

    public static boolean isSupported() {
        for (AdNetwork network : AdNetwork.values()) {
            if (network.isSupport) {
                return true;
            }
        }
        return false;
    }
}
