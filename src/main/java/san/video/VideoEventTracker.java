/*
 * Turns video ad lifecycle callbacks into tracking traffic. Each ad-bound handler reads the
 * matching URL list and placement id from the AdResponse and hands them to TrackingUrlReporter,
 * and several also log an event to VideoStats. The class keeps no state, so calls may arrive in
 * any order. A null response makes every ad-bound handler return without reporting anything.
 */
package san.video;

import san.response.AdResponse;
import san.stats.VideoStats;
import san.download.MaterialType;
import san.tracking.TrackingUrlReporter;

/**
 * Has no fields, so one instance can serve any number of ads; all per-call data comes from the
 * AdResponse argument.
 */
public class VideoEventTracker implements VideoTrackingListener{
    @Override
    public void onVideoPause(AdResponse abstractAdResponse){
        if(abstractAdResponse==null)return;
        // Pause, resume, mute, unmute, skip, click and close only fire their URLs, tagged
        // MaterialType.VIDEO. They record nothing in VideoStats.
        TrackingUrlReporter.report(abstractAdResponse.getPauseUrls(), MaterialType.VIDEO,abstractAdResponse.getPlacementId());
    }
    @Override
    public void onVideoStart(AdResponse abstractAdResponse, int time){
        if(abstractAdResponse==null)return;
        // Start, play and load success always report progress 0. The quartile, midpoint and
        // complete handlers pass the caller's percent as the progress value instead.
        TrackingUrlReporter.reportWithProgress(abstractAdResponse.getStartUrls(),0,abstractAdResponse.getPlacementId());
        // getAdId() fills two adjacent arguments here, as in every collectProgress call in this
        // class. The "item" tag and the stage name label the record, and time is passed through
        // unchanged.
        VideoStats.collectProgress(abstractAdResponse.getAdSource(),abstractAdResponse.getPlacementId(),abstractAdResponse.getAdId(),abstractAdResponse.getAdId(),abstractAdResponse.getCreativeId(),"item","start",time);

    }
    @Override
    public void onVideoMidpoint(AdResponse abstractAdResponse, int percent, int time){
        if(abstractAdResponse==null)return;
        TrackingUrlReporter.reportWithProgress(abstractAdResponse.getMidpointUrls(),percent,abstractAdResponse.getPlacementId());
        // The stats side gets the stage name "half", not the percent. Across this class the stage
        // names are "start", "play", "quarter", "half", "threequarter" and "complete".
        VideoStats.collectProgress(abstractAdResponse.getAdSource(),abstractAdResponse.getPlacementId(),abstractAdResponse.getAdId(),abstractAdResponse.getAdId(),abstractAdResponse.getCreativeId(),"item","half", time);
    }
    @Override
    public void onVideoResume(AdResponse abstractAdResponse){
        if(abstractAdResponse==null)return;
        TrackingUrlReporter.report(abstractAdResponse.getResumeUrls(), MaterialType.VIDEO,abstractAdResponse.getPlacementId());
    }
    @Override
    public void onVideoMute(AdResponse abstractAdResponse){
        if(abstractAdResponse==null)return;
        TrackingUrlReporter.report(abstractAdResponse.getMuteUrls(), MaterialType.VIDEO,abstractAdResponse.getPlacementId());

    }
    @Override
    public void onVideoPlay(AdResponse abstractAdResponse, int time){
        if(abstractAdResponse==null)return;
        TrackingUrlReporter.reportWithProgress(abstractAdResponse.getPlayUrls(),0,abstractAdResponse.getPlacementId());
        VideoStats.collectProgress(abstractAdResponse.getAdSource(),abstractAdResponse.getPlacementId(),abstractAdResponse.getAdId(),abstractAdResponse.getAdId(),abstractAdResponse.getCreativeId(),"item","play", time);

    }
    @Override
    public void onVideoThirdQuartile(AdResponse abstractAdResponse, int percent, int time){
        if(abstractAdResponse==null)return;
        // For example, a third-quartile callback with percent 75 sends 75 as the progress value
        // for these URLs, while the stats record only gets "threequarter" and time.
        TrackingUrlReporter.reportWithProgress(abstractAdResponse.getThirdQuartileUrls(),percent,abstractAdResponse.getPlacementId());
        VideoStats.collectProgress(abstractAdResponse.getAdSource(),abstractAdResponse.getPlacementId(),abstractAdResponse.getAdId(),abstractAdResponse.getAdId(),abstractAdResponse.getCreativeId(),"item","threequarter", time);

    }
    @Override
    public void onVideoLoadSuccess(AdResponse abstractAdResponse, String error, long loadTime){
        if(abstractAdResponse==null)return;
        TrackingUrlReporter.reportWithProgress(abstractAdResponse.getLoadSuccessUrls(),0,abstractAdResponse.getPlacementId());
        // Load success goes to collectLoadResult rather than collectProgress. The literal
        // "success" sits where onVideoError passes its errorCode, and loadTime sits where it
        // passes duration.
        VideoStats.collectLoadResult(abstractAdResponse.getAdId(),abstractAdResponse.getPlacementId(),abstractAdResponse.getCreativeId(),error,"success",loadTime);

    }
    /**
     * Does nothing: the callback carries no AdResponse to tie a report to.
     */
    @Override
    public void onVideoReady(){

    }
    @Override
    public void onVideoUnmute(AdResponse abstractAdResponse){
        if(abstractAdResponse==null)return;
        TrackingUrlReporter.report(abstractAdResponse.getUnmuteUrls(), MaterialType.VIDEO,abstractAdResponse.getPlacementId());
    }
    /**
     * Periodic progress is ignored here. Quartile, midpoint and complete thresholds arrive through
     * their own handlers, which carry a percent.
     */
    @Override
    public void onVideoProgress(int time){

    }
    @Override
    public void onVideoSkip(AdResponse abstractAdResponse){
        if(abstractAdResponse==null)return;
        TrackingUrlReporter.report(abstractAdResponse.getSkipUrls(), MaterialType.VIDEO,abstractAdResponse.getPlacementId());
    }
    @Override
    public void onVideoComplete(AdResponse abstractAdResponse, int percent, int time){
        if(abstractAdResponse==null)return;
        // For example, percent 100 goes out as the progress value for the complete URLs. The time
        // argument reaches only VideoStats.
        TrackingUrlReporter.reportWithProgress(abstractAdResponse.getCompleteUrls(),percent,abstractAdResponse.getPlacementId());
        VideoStats.collectProgress(abstractAdResponse.getAdSource(),abstractAdResponse.getPlacementId(),abstractAdResponse.getAdId(),abstractAdResponse.getAdId(),abstractAdResponse.getCreativeId(),"item","complete", time);

    }
    @Override
    public void onVideoReport(AdResponse abstractAdResponse, int action, int position, int duration, int width, int height){
        // A positive null test in place of the early return used elsewhere, with the same effect.
        // The raw player numbers go only to VideoStats; no tracking URLs are fired for this event.
        if(abstractAdResponse!=null){
            VideoStats.collectPlayerEvent(abstractAdResponse.getAdId(),abstractAdResponse.getPlacementId(), action, position, duration, width, height);
        }
    }
    @Override
    public void onVideoClick(AdResponse abstractAdResponse){
        if(abstractAdResponse==null)return;
        TrackingUrlReporter.report(abstractAdResponse.getClickUrls(), MaterialType.VIDEO,abstractAdResponse.getPlacementId());

    }
    @Override
    public void onVideoFirstQuartile(AdResponse abstractAdResponse, int percent, int time){
        if(abstractAdResponse==null)return;
        TrackingUrlReporter.reportWithProgress(abstractAdResponse.getFirstQuartileUrls(),percent,abstractAdResponse.getPlacementId());
        VideoStats.collectProgress(abstractAdResponse.getAdSource(),abstractAdResponse.getPlacementId(),abstractAdResponse.getAdId(),abstractAdResponse.getAdId(),abstractAdResponse.getCreativeId(),"item","quarter", time);
    }
    @Override
    public void onVideoError(AdResponse abstractAdResponse, String error, long duration, String errorCode){
        // Stats are recorded before the error URLs fire, so an exception thrown while reporting
        // the URLs cannot stop the stats record.
        if(abstractAdResponse!=null){
            // Unlike most handlers, this one records stats as well as firing URLs, and the same
            // errorCode string feeds both.
            VideoStats.collectLoadResult(abstractAdResponse.getAdId(),abstractAdResponse.getPlacementId(),abstractAdResponse.getCreativeId(),error,errorCode, duration);
            // the ERRORCODE macro in the error urls is replaced by the reported code
            TrackingUrlReporter.reportWithMacro(abstractAdResponse.getErrorUrls(), MaterialType.VIDEO,abstractAdResponse.getPlacementId(),"ERRORCODE",errorCode);
        }
    }
    @Override
    public void onVideoClose(AdResponse abstractAdResponse){
        if(abstractAdResponse==null)return;
        TrackingUrlReporter.report(abstractAdResponse.getCloseUrls(), MaterialType.VIDEO,abstractAdResponse.getPlacementId());

    }

}
