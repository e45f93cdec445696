/*
 * Full-screen view for native creatives: createView inflates the layout, sizes a centered
 * foreground box from a fixed reference ratio at screen width, fills it with a video or an image,
 * and loads the creative image again into a background view. The foreground stays invisible until
 * that background load reports back, and the background appears only once a blurred copy is ready.
 * Taps on the content views become plain clicks, the action button reports typed actions, and the
 * close button is wired only when onShow runs.
 */
package san.fullscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivatix.R;
import com.brivatix.ads.AdFormat;
import com.brivatix.ads.SanImageLoader;

import san.util.BlurHelper;
import san.util.ContextHolder;
import san.video.MediaVideoView;

public class NativeFullScreen extends BaseFullScreen {

    private View llBg;
    private FrameLayout foreground;
    private ImageView backgroundView;
    private ImageView closeButton;
    private ImageView iconView;
    private TextView titleView;
    private TextView subTitleView;
    private san.widget.TextProgress actionButton;
    private TextView countdownText;
    private ImageView volumeView;
    private View divider;

    /**
     * Prefers a layout resource named san_full_screen_native_layout_ex when the lookup by name
     * finds one; a result of 0 means none exists, and the bundled layout is used.
     */
    public int getLayoutRes() {
        int res = com.brivatix.bridge.ResourceUtils.getLayoutId(ContextHolder.getContext(), "san_full_screen_native_layout_ex");
        if (res == 0) {
            res = R.layout.san_full_screen_native_layout;
        }
        return res;
    }

    @Override
    public View createView(Context context) {
        san.log.Logger.d("FullScreen.Native", "#initView");
        // Returns null without inflating anything when no ad is bound or it has no creative.
        if (getAd() == null || getAd().getCreative() == null) {
            return null;
        }

        View parent = View.inflate(context, getLayoutRes(), null);

        llBg = parent.findViewById(R.id.ll_bg);
        foreground = parent.findViewById(R.id.fl_foreground);
        backgroundView = parent.findViewById(R.id.iv_background);
        iconView = parent.findViewById(R.id.iv_icon);
        titleView = parent.findViewById(R.id.tv_title);
        subTitleView = parent.findViewById(R.id.tv_sub_title);
        closeButton = parent.findViewById(R.id.iv_close);
        countdownText = parent.findViewById(R.id.tv_count);
        actionButton = parent.findViewById(R.id.tp_button);

        divider = parent.findViewById(R.id.divider);
        volumeView = parent.findViewById(R.id.iv_volume);

        backgroundView.setDrawingCacheEnabled(true);

        adjustTopMargin(parent);

        san.ad.CreativeData creative = getAd().getCreative();

        // The creative width is passed as the source type, so only a width of 173 selects the
        // 660×346 reference size and any other width selects 660×371.
        setWidthByRatio(context, (int) creative.getWidth());
        RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(getAdSize().x, getAdSize().y);
        relLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        foreground.setLayoutParams(relLayoutParams);

        // Both start hidden; onBackgroundLoaded shows the foreground and showBackground shows the
        // background.
        foreground.setVisibility(View.INVISIBLE);
        backgroundView.setVisibility(View.INVISIBLE);

        // Clears the box so bindContent adds exactly one video or image.
        foreground.removeAllViews();

        bindContent(context, creative);

        setClickListeners(context);

        return parent;
    }

    private void bindContent(Context context, san.ad.CreativeData creative) {
        boolean hasVideo = san.ad.AdDataUtils.hasVideo(creative);

        titleView.setText(creative.getTitle());
        subTitleView.setText(creative.getSubTitle());
        actionButton.setText(creative.getButtonText());

        SanImageLoader.getInstance().loadUri(context, creative.getIconUrl(), iconView);
        if (hasVideo) {
            addVideo(foreground, foreground.getContext());
        } else {
            addImage(foreground, foreground.getContext());
        }

        // Guards against a cleared reference, since release sets backgroundView to null.
        if (backgroundView == null) {
            return;
        }

        SanImageLoader.getInstance().loadUri(context, creative.getImageUrl(), backgroundView, (isSuccess) -> {
            onBackgroundLoaded(isSuccess);
        });
    }

    private void setClickListeners(Context context) {
        View.OnClickListener listener = (v) -> {
            handleClick(context, v);
        };
        iconView.setOnClickListener(listener);
        titleView.setOnClickListener(listener);
        subTitleView.setOnClickListener(listener);
        foreground.setOnClickListener(listener);
        backgroundView.setOnClickListener(listener);
        // The button callback gets the clicked and completeDisplay flags, which ActionHelper turns
        // into an action type.
        actionButton.setCallback(getAd(), (clicked, completeDisplay) -> {
            handleCardAction(context, clicked, completeDisplay);
        });
        if (san.settings.AdSettings.getClickMode() == 0) {
            // Whole card is clickable in this mode.
            llBg.setOnClickListener(listener);
        }
    }

    /**
     * The tapped view is ignored; every listed view triggers the same click.
     */
    private void handleClick(Context context, View view) {
        performClick(context);
    }

    private void handleCardAction(Context context, boolean adClicked, boolean completeDisplay) {
        performTypedAction(context, "cardbutton", san.action.ActionHelper.getActionType(adClicked, completeDisplay));
    }

    /**
     * The divider and volume icon are visible only while a video plays and hide on completion.
     * Playback starts once the surface texture exists, and the window-focus check is switched on
     * only after that start.
     */
    private void addVideo(final FrameLayout foreground, Context context) {
        final MediaVideoView sanVideoView = new MediaVideoView(context);
        divider.setVisibility(View.VISIBLE);
        volumeView.setVisibility(View.VISIBLE);
        sanVideoView.setAdData(getAd());
        sanVideoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        sanVideoView.setCheckWindowFocus(false);
        sanVideoView.setMediaViewListener(new san.c.VideoViewListener() {
            @Override
            public void onComplete() {
                divider.setVisibility(View.GONE);
                volumeView.setVisibility(View.GONE);
            }

            @Override
            public void onSurfaceTextureAvailable() {
                sanVideoView.start();
                sanVideoView.setCheckWindowFocus(true);
            }
        });
        sanVideoView.setSoundView(volumeView, true);
        foreground.addView(sanVideoView);
    }

    /**
     * Inserted at index 0 and scaled with CENTER_CROP, so the image fills the ratio-sized box and
     * is cropped where its shape differs.
     */
    private void addImage(FrameLayout foreground, Context context) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        SanImageLoader.getInstance().loadUri(context.getApplicationContext(), getAd()
                .getCreative().getImageUrl(), iv);
        foreground.addView(iv, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The foreground becomes visible whether or not the background image loaded; blurring is
     * posted to the view's queue and runs only on success.
     */
    private void onBackgroundLoaded(boolean success) {
        if (success && backgroundView != null) {
            backgroundView.post(() -> {
                loadBackgroundBlur();
            });
        }
        foreground.setVisibility(View.VISIBLE);
    }

    private void loadBackgroundBlur() {
        BlurHelper.blur(backgroundView, (bitmap) -> {
            showBackground(bitmap);
        });
    }

    /**
     * Checks for null again because release may have cleared the reference before the blur
     * callback arrives.
     */
    private void showBackground(Bitmap bitmap) {
        if (backgroundView != null) {
            backgroundView.setImageBitmap(bitmap);
            backgroundView.setVisibility(View.VISIBLE);
        }
    }

    private void onCloseClicked(View v) {
        if (closeHandler != null) {
            closeHandler.onClose();
        }
    }

    /**
     * The REWARDED_AD format uses the rewarded string and every other format, including an unset
     * one, uses the skip string; text fills the string's argument.
     */
    @Override
    public void setCountdownText(String text) {
        Context context = countdownText.getContext();
        final String countdown = adFormat == AdFormat.REWARDED_AD ?
                context.getString(R.string.san_countdown_rewarded, text) :
                context.getString(R.string.san_countdown_skip, text);
        countdownText.setText(countdown);
    }

    @Override
    protected Point getAdSizeFor(int adSourceType) {
        Point point;
        if (adSourceType == 173) {
            point = new Point(660, 346);
        } else {
            point = new Point(660, 371);
        }
        return point;
    }

    /**
     * Shows the raw text without the countdown format and hides the close button until onShow.
     */
    @Override
    public void showText(final String text) {
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
        countdownText.setVisibility(View.VISIBLE);
        countdownText.setText(text);
    }

    /**
     * Reverses showText and only now attaches the close click, so closeHandler cannot be reached
     * through the button earlier.
     */
    @Override
    public void onShow() {
        countdownText.setVisibility(View.GONE);
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(this::onCloseClicked);
        }
    }

    /**
     * Clears drawables and references so later callbacks hit the null checks; the foreground and
     * text views are kept.
     */
    @Override
    public void release() {
        if (actionButton != null) {
            actionButton.reset();
        }
        if (backgroundView != null) {
            backgroundView.setBackground(null);
            backgroundView = null;
        }
        if (closeButton != null) {
            closeButton.setBackground(null);
            closeButton = null;
        }
    }
}
