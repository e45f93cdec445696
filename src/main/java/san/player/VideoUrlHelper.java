package san.player;

import java.io.File;

import san.ad.AdData;

public class VideoUrlHelper {

    /**
     * The ad's downloaded copy of its video when it exists, else "".
     */
    public static String getVideoUrl(AdData adData) {
        String path = adData == null ? "" : adData.getLocalVideoPath();
        return path.length() > 0 && new File(path).exists() ? "file://" + path : "";
    }
}
