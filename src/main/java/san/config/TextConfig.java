package san.config;

/**
 * Text limits of the ad views, from the "mads_config" store.
 */
public class TextConfig {

    /**
     * The most characters a button shows before "..."; 20 when not configured.
     */
    public static int getMaxTextLength() {
        return AdConfig.madsConfig().optInt("max_text_length", 20);
    }
}
