/*
 * Builds a native banner in code. It binds the ad and listener, rejects unsupported ad types, then
 * fills the container with a row holding a square image and two single-line texts. It then reports
 * the banner loaded and asks for the impression on show. A tap on the row runs the base class's
 * click handling. An unsupported ad ends with an error before any view is touched.
 */
package san.banner;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivatix.ads.AdError;
import com.brivatix.ads.AdSize;
import com.brivatix.ads.SanImageLoader;
import com.brivatix.mads.banner.BannerListener;
import com.brivatix.mads.banner.MadsBannerView;

import san.ad.AdData;
import san.ad.AdDataUtils;
import san.ad.CreativeData;
import san.log.Logger;
import san.util.DensityUtils;

/**
 * Banner drawn from the creative's parts: its icon (or image) beside its title and sub title.
 */
public class GenericBanner extends AbsBaseBanner {

    @Override
    public void loadBanner(Context context, AdSize size, MadsBannerView container, AdData adData, BannerListener listener) {
        Logger.d("Banner.Generic", "#loadBanner");
        // bindAd runs before the type check, so it also runs for ads that are then rejected.
        bindAd(adData, listener);
        if (AdDataUtils.isUnsupportedType(adData)) {
            Logger.d("Banner.Generic", "#loadBanner : no native CreativeData");
            listener.onAdError(AdError.DIS_CONDITION_ERROR);
            return;
        }

        CreativeData creativeData = adData.getCreative();
        // Clears any earlier banner so a reload does not stack rows in the container.
        container.removeAllViews();
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Width and height come from the AdSize in dp and are turned into pixels; the same params
        // size both the row and the container.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                DensityUtils.dpToPx(size.getWidth()), DensityUtils.dpToPx(size.getHeight()));
        layout.setLayoutParams(params);
        container.setLayoutParams(params);

        ImageView iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String iconUrl = creativeData.getIconUrl();
        // A null or empty icon URL falls back to the creative's image URL.
        SanImageLoader.getInstance().loadUri(context, TextUtils.isEmpty(iconUrl) ? creativeData.getImageUrl() : iconUrl, iconView);
        // The image is a square as tall as the banner: a 50 dp high banner gets a 50 by 50 dp
        // image.
        int iconSize = DensityUtils.dpToPx(size.getHeight());
        layout.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setText(creativeData.getTitle());
        TextView subTitleView = new TextView(context);
        subTitleView.setSingleLine(true);
        subTitleView.setText(creativeData.getSubTitle());
        texts.addView(titleView);
        texts.addView(subTitleView);
        // Width 0 with weight 1 gives the texts all the width left after the image.
        layout.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        // The texts are not clickable, so a tap anywhere on the banner reaches the layout.
        layout.setOnClickListener(view -> performClick(view.getContext()));
        container.addView(layout);

        // The row is reported loaded before the impression is asked for.
        listener.onAdLoaded(layout);
        reportImpressionOnShow(container);
    }
}
