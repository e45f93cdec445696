package san.consent;

/**
 * Run after the bridge's sync work. Consent is stored at once by SanAdSdk.notifyConsentStatus,
 * so there is nothing to sync.
 */
public class ConsentSync {

    public static void sync() {
    }
}
