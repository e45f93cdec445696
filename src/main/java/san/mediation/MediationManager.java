package san.mediation;

/**
 * Told when the cloud config changed or failed to load. No mediation state outside the config
 * store depends on it here, so refresh does nothing.
 */
public class MediationManager {

    private static final MediationManager INSTANCE = new MediationManager();

    public static MediationManager getInstance() {
        return INSTANCE;
    }

    public void refresh() {
    }
}
