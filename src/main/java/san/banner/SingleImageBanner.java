/*
 * Shows one image creative in the container only when its size exactly matches the requested ad
 * size, and otherwise reports an error to the listener. It binds the ad and listener through the
 * base class first, then stacks the image and an ad logo in the container, reports the load, and
 * leaves the impression to fire once the container reaches a window.
 */
package san.banner;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivatix.R;
import com.brivatix.ads.AdError;
import com.brivatix.ads.AdSize;
import com.brivatix.ads.SanImageLoader;
import com.brivatix.mads.banner.BannerListener;
import com.brivatix.mads.banner.MadsBannerView;

import san.ad.AdData;
import san.ad.CreativeData;
import san.log.Logger;
import san.ab.AdLogoUtil;
import san.util.DensityUtils;

/**
 * Banner that shows a single image creative with an ad logo in the top right corner.
 */
public class SingleImageBanner extends AbsBaseBanner {

    /**
     * determine whether the creative size matches the requested ad size
     */
    protected boolean isSizeSuitable(AdSize adSize, AdData adData) {
        CreativeData creativeData = adData.getCreative();
        // The float creative sizes are truncated before comparing, so a creative of 320.7 by 50.2
        // matches a 320 by 50 ad size.
        return (int) creativeData.getWidth() == adSize.getWidth() &&
                (int) creativeData.getHeight() == adSize.getHeight();
    }

    @Override
    public void loadBanner(Context context, AdSize size, MadsBannerView container, AdData adData, BannerListener listener) {
        Logger.d("Banner.SingleImage", "#loadBanner");
        bindAd(adData, listener);
        // The listener is called directly here and below, so callers must pass a non-null one.
        if (adData == null || adData.getCreative() == null) {
            Logger.d("Banner.SingleImage", "#loadBanner : no CreativeData");
            listener.onAdError(AdError.DIS_CONDITION_ERROR);
            return;
        }

        boolean isSuit = isSizeSuitable(size, adData);
        if (isSuit) {
            container.removeAllViews();
            ImageView imageView = new ImageView(context);
            CreativeData creativeData = adData.getCreative();
            // Sizes are in dp and converted to pixels; the same params object sizes both the image
            // and the container, so the container takes exactly the creative's size.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    DensityUtils.dpToPx((int) creativeData.getWidth()),
                    DensityUtils.dpToPx((int) creativeData.getHeight()));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(params);
            container.setLayoutParams(params);
            SanImageLoader.getInstance().loadUri(context, adData.getCreative().getImageUrl(), imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks go through the base ActionTrigger, which exists only for ads that do
                    // not use web actions; otherwise only an error is logged.
                    performClick(view.getContext());
                }
            });

            // Index 0 keeps the image beneath the logo, which is added after it.
            container.addView(imageView, 0);

            ImageView adLogoView = new ImageView(context);
            FrameLayout.LayoutParams logoParam = new FrameLayout.LayoutParams(DensityUtils.dpToPx(18.0F), DensityUtils.dpToPx(12.0F));
            logoParam.gravity = Gravity.RIGHT | Gravity.TOP;
            adLogoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            adLogoView.setLayoutParams(logoParam);
            adLogoView.setImageResource(R.drawable.san_ad_logo);
            AdLogoUtil.setLogoVisibility(adData, adLogoView);
            container.addView(adLogoView);

            // The listener receives the image view, not the container.
            listener.onAdLoaded(imageView);
            reportImpressionOnShow(container);
        } else {
            Logger.w("Banner.SingleImage", "#loadBanner : ad size is not Suitable");
            listener.onAdError(AdError.DIS_CONDITION_ERROR);
        }
    }
}
