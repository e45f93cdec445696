package san.player;

import java.util.List;

/**
 * The tracking URLs of one video play.
 */
public class PlayTrackInfo {
    private List<String> firstQuartileUrls;
    private List<String> midpointUrls;
    private List<String> thirdQuartileUrls;
    private List<String> completeUrls;
    private List<String> clickUrls;
    private int index;
    private List<String> startUrls;
    private List<String> pauseUrls;
    private List<String> resumeUrls;
    private List<String> muteUrls;
    private List<String> unmuteUrls;
    private List<String> skipUrls;
    private List<String> creativeViewUrls;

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
