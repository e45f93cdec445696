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
}
