/*
 * Builds the view for a single-image full-screen ad on top of BaseFullScreen. createView inflates
 * the layout, keeps the close and countdown views, sizes and centres the foreground frame and
 * loads the creative image into it. While the countdown runs, showText and setCountdownText write
 * into the countdown view with the close button hidden; onShow then swaps the two and attaches the
 * close listener. createView must return a view before onShow, showText or setCountdownText are
 * called, since they use the cached views without null checks.
 */
package san.fullscreen;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivatix.R;
import com.brivatix.ads.AdFormat;
import com.brivatix.ads.SanImageLoader;

import san.log.Logger;

public class SingleImageFullScreenView extends BaseFullScreen {

    private ImageView closeView;
    private TextView countView;

    /**
     * Index 0 puts the image below every other child of the container.
     */
    private void addImageView(FrameLayout container, Context context) {
        ImageView imageView = new ImageView(context);
        // CENTER_CROP fills the whole frame, cropping the image edges rather than leaving bars.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        SanImageLoader.getInstance()
                      .loadUri(context, getAd().getCreative().getImageUrl(), imageView);
        container.addView(imageView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void onCloseClick(View view) {
        // With no close handler set, the tap is ignored.
        if (closeHandler != null) {
            closeHandler.onClose();
        }
    }

    private void onImageClick(View v) {
        Context context = v.getContext();
        // The click is handled by BaseFullScreen's performClick, using the tapped view's context.
        performClick(context);
    }

    // Display type 1 lets the image fill the whole screen.
    private boolean isFullScreenImage(san.ad.AdData data) {
        return data.getDisplayType() == 1;
    }

    private static void onCountClick(View view) {
        // A tap on the countdown is only logged.
        Logger.d("FullScreen.SingleImage", "click countView");
    }

    @Override
    public void release() {
        // The null check lets release run more than once; later calls do nothing.
        if (closeView != null) {
            closeView.setBackground(null);
            closeView = null;
        }
    }

    @Override
    public void onShow() {
        // The close listener is attached only here, so the close view does nothing when tapped
        // before onShow.
        closeView.setVisibility(View.VISIBLE);
        countView.setVisibility(View.GONE);
        closeView.setOnClickListener(v -> onCloseClick(v));
    }

    public int getLayoutId() {
        return R.layout.san_full_screen_layout;
    }

    @Override
    public View createView(Context context) {
        Logger.d("FullScreen.SingleImage", "#initView");
        if (getAd() == null) {
            // Returning early leaves closeView and countView null, so later calls that use them
            // would fail.
            return null;
        }
        View view = View.inflate(context, getLayoutId(), null);
        FrameLayout adImageLayout = view.findViewById(R.id.fl_foreground);
        closeView = view.findViewById(R.id.iv_close);
        countView = view.findViewById(R.id.tv_count);
        countView.setOnClickListener(v -> onCountClick(v));

        adjustTopMargin(view);
        san.ad.AdData data = getAd();
        // Runs before getAdSize is read for the frame height below.
        setWidthByRatio(context, data.getOrientation());
        RelativeLayout.LayoutParams layoutParams;
        // Display type 1 fills both dimensions; any other type fills the width and takes its
        // height from getAdSize().y, centred by the rule below.
        if (isFullScreenImage(data)) {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        } else {
            Logger.d("FullScreen.SingleImage", "layoutParams : x = " + getAdSize().x + "  y = " + getAdSize().y);
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getAdSize().y);
        }
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adImageLayout.setLayoutParams(layoutParams);
        adImageLayout.setOnClickListener(v -> onImageClick(v));
        addImageView(adImageLayout, adImageLayout.getContext());
        return view;
    }

    @Override
    public void setCountdownText(String seconds) {
        Context context = countView.getContext();
        // Rewarded ads get the rewarded countdown string, every other format the skip string, each
        // with the seconds as its format argument.
        String skipText = adFormat == AdFormat.REWARDED_AD ?
                context.getString(R.string.san_countdown_rewarded, seconds) :
                context.getString(R.string.san_countdown_skip, seconds);
        countView.setText(skipText);
    }

    @Override
    protected Point getAdSizeFor(int orientation) {
        // Returns a fixed 720 by 1067 size whatever the orientation.
        return new Point(720, 1067);
    }

    @Override
    public void showText(String seconds) {
        closeView.setVisibility(View.GONE);
        countView.setVisibility(View.VISIBLE);
        // Unlike setCountdownText, the seconds text is shown as given, with no surrounding string.
        countView.setText(seconds);
    }

}
