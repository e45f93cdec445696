/*
 * Requests ads for the AdInfo's spot id, with its request id and bidder params, and handles the
 * answer in onResponse. A ret_code other than SUCCESS_CODE, a parse failure or an empty list
 * becomes an error for onAdLoadError. Otherwise the first ad becomes mAdData, is inserted into
 * MadsDatabase, and onAdLoaded runs. Subclasses supply the two callbacks, and destroy removes the
 * stored ad by its placement id.
 */
package com.brivatix.mads.base;

import android.content.Context;
import android.util.Pair;

import com.brivatix.ads.AdError;
import com.brivatix.ads.AdInfo;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import san.ad.AdData;
import san.adload.AdLoadCallback;
import san.adload.AdRequest;
import san.common.AdFilters;
import san.db.MadsDatabase;
import san.log.Logger;

/**
 * Loads the first-party ad of one spot: sends the ad request for the spot id, reads the first ad
 * of the server's answer into mAdData and tells the subclass. The ad database holds the ad until the
 * loader is destroyed, so later ad requests name it.
 */
public abstract class AdLoader {
    private static final String TAG = "Mads.AdLoader";
    /**
     * The server's ret_code for an answer that carries the ads.
     */
    public static final int SUCCESS_CODE = 10000;

    protected final Context mContext;
    protected final AdInfo mAdInfo;
    protected AdData mAdData;

    public AdLoader(Context context, AdInfo adInfo) {
        mContext = context;
        mAdInfo = adInfo;
    }

    public boolean isNativeAd() {
        return false;
    }

    public AdData getAdData() {
        return mAdData;
    }

    /**
     * False before any ad is loaded; true only once AdFilters no longer finds the loaded ad
     * available.
     */
    public boolean isExpired() {
        return mAdData != null && !AdFilters.isAvailable(mAdData);
    }

    public void load() {
        final String posId = mAdInfo.getSpotId();
        new AdRequest.Builder(mContext, posId).requestId(mAdInfo.getRid())
                .bidders(mAdInfo.getPassengerHBParams()).build().load(new AdLoadCallback() {
            @Override
            public void onSuccess(String response) {
                onResponse(posId, response);
            }

            @Override
            public void onError(String errorType, String message) {
                // A request failure keeps the unknown-error code but carries the text as "type:
                // message".
                onAdLoadError(new AdError(AdError.UNKNOWN_ERROR.getErrorCode(), errorType + ": " + message));
            }
        });
    }

    private void onResponse(String posId, String response) {
        List<AdData> ads;
        try {
            JSONObject answer = new JSONObject(response);
            // optInt returns 0 when ret_code is missing, so such an answer is treated as a server
            // failure.
            int retCode = answer.optInt("ret_code");
            if (retCode != SUCCESS_CODE) {
                Logger.d(TAG, "#onResponse ret_code = " + retCode);
                onAdLoadError(new AdError(AdError.UNKNOWN_ERROR.getErrorCode(), "Server: ret_code = " + retCode));
                return;
            }
            ads = AdData.parseAds(answer, posId);
        } catch (Exception e) {
            onAdLoadError(new AdError(AdError.UNKNOWN_ERROR.getErrorCode(), "Server: " + e.getMessage()));
            return;
        }
        if (ads.isEmpty()) {
            onAdLoadError(AdError.NO_FILL);
            return;
        }
        // Only the first ad is kept, even when the answer carries more.
        mAdData = ads.get(0);
        // The ad is stored together with its toString form; destroy later removes it by placement
        // id.
        MadsDatabase.getInstance().insertAds(Collections.singletonList(Pair.create(mAdData, mAdData.toString())));
        onAdLoaded();
    }

    public void destroy() {
        if (mAdData != null) {
            MadsDatabase.getInstance().removeAd(mAdData.getPlacementId());
        }
    }

    public abstract void onAdLoaded();

    public abstract void onAdLoadError(AdError adError);
}
