package san.video;

import san.response.AdResponse;

/**
 * Callbacks for one ad's video lifecycle. Quartile, midpoint and complete events carry a percent and a
 * playback time. onVideoReady and onVideoProgress take no ad response, so an implementation cannot
 * tie them to an ad.
 */
public interface VideoTrackingListener {
    void onVideoPause(AdResponse abstractAdResponse);
    void onVideoStart(AdResponse abstractAdResponse, int time);
    void onVideoMidpoint(AdResponse abstractAdResponse, int percent, int time);
    void onVideoResume(AdResponse abstractAdResponse);
    void onVideoMute(AdResponse abstractAdResponse);
    void onVideoPlay(AdResponse abstractAdResponse, int time);
    void onVideoThirdQuartile(AdResponse abstractAdResponse, int percent, int time);
    void onVideoLoadSuccess(AdResponse abstractAdResponse, String error, long loadTime);
    void onVideoReady();
    void onVideoUnmute(AdResponse abstractAdResponse);
    void onVideoProgress(int time);
    void onVideoSkip(AdResponse abstractAdResponse);
    void onVideoComplete(AdResponse abstractAdResponse, int percent, int time);
    void onVideoReport(AdResponse abstractAdResponse, int action, int position, int duration, int width, int height);
    void onVideoClick(AdResponse abstractAdResponse);
    void onVideoFirstQuartile(AdResponse abstractAdResponse, int percent, int time);
    void onVideoError(AdResponse abstractAdResponse, String error, long duration, String errorCode);
    void onVideoClose(AdResponse abstractAdResponse);
}
