package com.brivatix.mads.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.brivatix.ads.AdError;

public class MadsBannerView extends FrameLayout {

    /**
     * Set on the loader; every event passes the view it concerns, including failures.
     */
    public interface BannerEventListener {
        void onBannerLoaded(MadsBannerView bannerView);

        void onBannerClicked(MadsBannerView bannerView);

        void onImpression(MadsBannerView bannerView);

        void onBannerFailed(MadsBannerView bannerView, AdError error);
    }

    // The banner holds its listener only weakly; the view keeps it for as long as it shows the banner.
    BannerListener mBannerListener;

    public MadsBannerView(Context context) {
        super(context);
    }

}
