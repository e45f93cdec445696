package san.ab;

import android.text.TextUtils;

/**
 * The position an ad is shown or clicked in ("ad" when the caller names none).
 */
public class AdPosUtils {

    /**
     * A named position counts; an empty one does not.
     */
    public static boolean isCountable(String adPos) {
        return !TextUtils.isEmpty(adPos);
    }
}
