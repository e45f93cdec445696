package san.c;

/**
 * Callbacks from a video view; only onSurfaceTextureAvailable and onComplete must be implemented.
 */
public interface VideoViewListener {
    default void onPerformClick(String element, boolean performAction, boolean direct) {
    }
    void onSurfaceTextureAvailable();
    void onComplete();
    default void onFinish() {
    }

    default void onAdRewarded() {
    }
}
