package san.c;

/**
 * Callbacks for clicks, surface readiness, playback completion, finish and reward.
 */
public interface AdFormat {
    void onPerformClick(String url, boolean checkUnreached, boolean isClickByAuto);
    void onSurfaceTextureAvailable();
    void onComplete();
    void onFinish();

    void onAdRewarded();
}
