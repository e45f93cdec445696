package san.mediation;

import san.settings.SettingsStore;
import san.util.ConfigStore;
import san.util.ContextHolder;

public class Consent {
    /**
     * null means the stored consent has not been read yet.
     */
    private static Boolean cachedConsent;

    /**
     * Check if user has consented on data collection.
     */
    public static boolean isConsentGiven() {
        if (cachedConsent == null) {
            // The store is read once. Later changes to it are only seen through setConsentGiven.
            cachedConsent = SettingsStore.getGdprConsent(ConfigStore
                    .getBoolean(ContextHolder.getContext(), "consent_status", true));
        }
        return cachedConsent;
    }

    /**
     * Provides consent status for data collection.
     *
     * @param consentGiven If user has consent
     */
    public static void setConsentGiven(boolean consentGiven) {
        // The cache is updated first, so isConsentGiven reflects the new value without reading the
        // store again.
        Consent.cachedConsent = consentGiven;
        SettingsStore.setGdprConsent(consentGiven);
    }
}
