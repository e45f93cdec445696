/*
 * Shared base for ads of this network, where each subclass supplies its AdData through getAdData.
 * The detail string, bid, database flag and stats fields are all derived from that AdData. The
 * network id is fixed and the track key is always empty.
 */
package com.brivatix.mads.base;

import android.content.Context;
import android.text.TextUtils;

import com.brivatix.ads.base.SANBaseAd;

import java.util.Map;

import san.ad.AdData;
import san.ad.CreativeData;
import san.runtime.SdkRuntime;
import san.util.ConfigStore;
import san.util.ContextHolder;

public abstract class BaseMadsAd extends SANBaseAd {
    private static final String TAG = "BaseMadsAd";
    public static final String NETWORK_ID = "Mads";

    public Context mContext;

    public BaseMadsAd(Context context, String placementId, Map<String, Object> extras) {
        super(context, placementId, extras);
        mContext = context;
    }

    @Override
    public String getNetworkId() {
        return NETWORK_ID;
    }

    @Override
    public String getTrackKey() {
        return "";
    }

    protected abstract AdData getAdData();

    @Override
    public String getAdDetail() {
        // Example: ad id "A1" with 150 characters of creative content gives "A1&&" followed by the
        // first 100 characters, and a missing creative gives "".
        CreativeData creative = getAdData() == null ? null : getAdData().getCreative();
        return creative == null ? "" : getAdData().getAdId() + "&&" + getSubString(creative.getContent(), 100);
    }

    @Override
    public long getBid() {
        // -1 marks an absent bid, so both missing ad data and a bid of -1 fall back to the base
        // class value.
        long bid = getAdData() == null ? -1L : getAdData().getBid();
        return bid == -1L ? super.getBid() : bid;
    }

    public boolean isOfflineAd() {
        return getAdData().isOffline();
    }

    public boolean isFromDB() {
        AdData ad = getAdData();
        return ad != null && ad.isFromDB();
    }


    /**
     * Nothing is written when msData is null or there is no ad data. extData is optional and
     * filled only when given.
     */
    public void genStatsInfo(Map<String, String> msData, Map<String, String> extData) {
        if (msData == null) {
            return;
        }
        AdData ad = getAdData();
        if (ad == null) {
            return ;
        }
        msData.put("dtp", String.valueOf(ad.getDtp()));
        msData.put("did", String.valueOf(ad.getDid()));
        msData.put("source", ad.getSource());
        msData.put("offline", ad.isOffline() ? "1" : "0");
        // s_rid is added only when non-empty, so consumers must treat it as possibly absent.
        if (!TextUtils.isEmpty(ad.getSRid())) {
            msData.put("s_rid", ad.getSRid());
        }

        if (extData != null) {
            int jumpMode = ad.getJumpType();
            // The "c_d" setting defaults to the opposite of SdkRuntime.isEnabled() and is stored
            // as the text "true" or "false".
            boolean isXZ = ConfigStore.getBoolean(ContextHolder.getContext(), "c_d", !SdkRuntime.isEnabled());
            extData.put("amp_app_id", ad.getAmpAppId());
            extData.put("jump_type", String.valueOf(jumpMode));
            extData.put("open_inner_xz", isXZ + "");
        }
    }

    /**
     * Returns at most the first length characters, for example "hello" with 3 gives "hel". Null or
     * empty input is returned as is, and any exception, such as from a negative length, also
     * returns the input unchanged.
     */
    protected String getSubString(String string, int length) {
        try {
            if (TextUtils.isEmpty(string)) {
                return string;
            }
            return string.substring(0, Math.min(string.length(), length));
        } catch (Exception ignored) {
        }
        return string;
    }
}
