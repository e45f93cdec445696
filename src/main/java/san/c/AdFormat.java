package san.c;

/**
 * Callbacks for clicks, surface readiness, playback completion, finish and reward.
 */
public interface AdFormat {
    default void onPerformClick(String url, boolean checkUnreached, boolean isClickByAuto) {
    }
    void onSurfaceTextureAvailable();
    void onComplete();
    default void onFinish() {
    }

    default void onAdRewarded() {
    }
}
