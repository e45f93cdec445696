/*
 * Holds the tracking URL lists of one video play, one list for each event. Each setter stores its
 * list, and the matching getter returns that same list object. The id getters pass through to the
 * wrapped AdData. A list that was never set stays null, so callers must check for null. The play,
 * load-success, error and close getters return an immutable empty list instead.
 */
package san.response;

import java.util.Collections;
import java.util.List;

import san.ad.AdData;

/**
 * The tracking URLs of one video play, and the ids of its ad. A list that the play's view does not
 * fill is null.
 */
public class AdResponse {
    /**
     * Never null after construction, so the id getters need no null check.
     */
    private final AdData ad;
    private List<String> firstQuartileUrls;
    private List<String> midpointUrls;
    private List<String> thirdQuartileUrls;
    private List<String> completeUrls;
    private List<String> clickUrls;
    /**
     * Written only through setIndex.
     */
    private int index;
    private List<String> startUrls;
    private List<String> pauseUrls;
    private List<String> resumeUrls;
    private List<String> muteUrls;
    private List<String> unmuteUrls;
    private List<String> skipUrls;
    private List<String> creativeViewUrls;

    /**
     * An ad that is null gives empty ids.
     */
    public AdResponse(AdData ad) {
        // A null ad is replaced with new AdData(null), so the id getters read from that object
        // instead of throwing.
        this.ad = ad == null ? new AdData(null) : ad;
    }

    public String getPlacementId() {
        return ad.getPlacementId();
    }

    public String getAdId() {
        return ad.getAdId();
    }

    public String getCreativeId() {
        return ad.getCreativeId();
    }

    public String getAdSource() {
        return ad.getSource();
    }

    public List<String> getFirstQuartileUrls() {
        return firstQuartileUrls;
    }

    public List<String> getMidpointUrls() {
        return midpointUrls;
    }

    public List<String> getThirdQuartileUrls() {
        return thirdQuartileUrls;
    }

    public List<String> getCompleteUrls() {
        return completeUrls;
    }

    public List<String> getClickUrls() {
        return clickUrls;
    }

    public List<String> getStartUrls() {
        return startUrls;
    }

    public List<String> getPauseUrls() {
        return pauseUrls;
    }

    public List<String> getResumeUrls() {
        return resumeUrls;
    }

    public List<String> getMuteUrls() {
        return muteUrls;
    }

    public List<String> getUnmuteUrls() {
        return unmuteUrls;
    }

    public List<String> getSkipUrls() {
        return skipUrls;
    }

    /**
     * Neither an ad nor its VAST block carries play, load-success, error or close URLs: these
     * lists are empty.
     */
    public List<String> getPlayUrls() {
        // Collections.emptyList is immutable, so a caller that adds to it gets
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    public List<String> getLoadSuccessUrls() {
        return Collections.emptyList();
    }

    public List<String> getErrorUrls() {
        return Collections.emptyList();
    }

    public List<String> getCloseUrls() {
        return Collections.emptyList();
    }

    /**
     * The list is stored as passed, not copied, so later changes the caller makes to it show
     * through the getter.
     */
    public void setFirstQuartileUrls(List<String> urls) {
        this.firstQuartileUrls = urls;
    }

    public void setMidpointUrls(List<String> urls) {
        this.midpointUrls = urls;
    }

    public void setThirdQuartileUrls(List<String> urls) {
        this.thirdQuartileUrls = urls;
    }

    public void setCompleteUrls(List<String> urls) {
        this.completeUrls = urls;
    }

    public void setClickUrls(List<String> urls) {
        this.clickUrls = urls;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setStartUrls(List<String> urls) {
        this.startUrls = urls;
    }

    public void setPauseUrls(List<String> urls) {
        this.pauseUrls = urls;
    }

    public void setResumeUrls(List<String> urls) {
        this.resumeUrls = urls;
    }

    public void setMuteUrls(List<String> urls) {
        this.muteUrls = urls;
    }

    public void setUnmuteUrls(List<String> urls) {
        this.unmuteUrls = urls;
    }

    public void setSkipUrls(List<String> urls) {
        this.skipUrls = urls;
    }

    public void setCreativeViewUrls(List<String> urls) {
        this.creativeViewUrls = urls;
    }
}
