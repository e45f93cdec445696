package san.video;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivatix.ads.SanImageLoader;

import san.ad.AdData;
import san.vast.VastAd;

/**
 * The companion ad of a VAST video for one orientation: its image, shown at the end of the video.
 * A click and a failed image load go to the listener.
 */
public class CompanionView extends FrameLayout {

    private CompanionViewListener listener;

    public CompanionView(Context context) {
        super(context);
    }

    public void setCompanionViewListener(CompanionViewListener listener) {
        this.listener = listener;
    }

    /**
     * Loads nothing when not enabled or when the ad has no companion for the orientation.
     */
    public void loadCompanion(boolean enabled, AdData adData, int orientation) {
        VastAd vastAd = adData.getVastAd();
        VastAd.Creative companion = vastAd == null ? null : vastAd.getCompanionAd(orientation);
        if (!enabled || companion == null) {
            return;
        }
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCompanionClick();
            }
        });
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        SanImageLoader.getInstance().loadUri(getContext(), companion.getStaticResource().getUrl(), imageView, success -> {
            if (!success && listener != null) {
                listener.onCompanionError();
            }
        });
    }

    public interface CompanionViewListener {
        void onCompanionClick();

        void onCompanionError();
    }
}
