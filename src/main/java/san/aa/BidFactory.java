/*
 * Builds bid configs from DSP JSON and bid ads from ids, choosing the subclass by DSP type or by
 * slot id.
 */
package san.aa;

import android.text.TextUtils;

import com.brivatix.ads.AdFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class BidFactory {

    public static BidConfig parseDspBid(JSONObject dsp) {
        String dspType;
        // optString gives an empty string for a missing key, so a missing type returns null.
        dspType = dsp.optString("hb_dsp_type");
        if (TextUtils.isEmpty(dspType)) {
            return null;
        }
        try {
            // Matches "fb" in any case, such as "FB", and other non-empty types get a plain
            // BidConfig. A JSONException from either constructor yields null.
            if ("fb".equalsIgnoreCase(dspType)) {
                return new FbBidConfig(dsp);
            } else {
                return new BidConfig(dsp);
            }
        } catch (JSONException e) {
            return null;
        }
    }

    public static BidAd createAd(String adId, String sid, String content, AdFormat adFormat) {
        if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(sid))
            return null;
        // The choice between CustomBidAd and BidAd depends on sid alone.
        if (CustomBidAd.accepts(sid)) {
            return new CustomBidAd(adId, sid, content, adFormat);
        } else {
            return new BidAd(adId, sid, content, adFormat);
        }
    }

    public static boolean hasDspType(JSONObject jsonObject) {
        String dspType = "";
        // A null object counts as having no DSP type.
        if(jsonObject != null) dspType = jsonObject.optString("hb_dsp_type");
        return !TextUtils.isEmpty(dspType);
    }
}
