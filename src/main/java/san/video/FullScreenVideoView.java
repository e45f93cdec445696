/*
 * Plays a full-screen video ad for the rewarded and interstitial formats on top of BaseVideoView.
 * setAdData stores the ad, resolves the video source, fills the icon card, texts and CTA buttons,
 * loads the companion and binds the skip view. Player callbacks then switch the loading, volume,
 * progress and reward state. On completion, error or skip, showEndState hides the in-play controls
 * and shows the companion, an inflated end card or nothing. handleClose chooses between finishing,
 * skipping to the end, ignoring the request, a confirm dialog (rewarded) or an immediate stop
 * (interstitial), and every click goes through reportClick.
 */
package san.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivatix.R;
import com.brivatix.ads.AdFormat;
import com.brivatix.ads.SanImageLoader;
import com.brivatix.bridge.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import san.dialog.RewardCloseDialog;
import san.helper.CompanionConfig;
import san.helper.ScreenUtils;
import san.log.Logger;
import san.ad.AdData;
import san.ad.CreativeData;
import san.ad.VideoTrackingInfo;
import san.c.TranslationAnimator;
import san.response.AdResponse;
import san.player.VideoUrlHelper;
import san.vast.TrackingEvent;
import san.vast.TrackingEventType;
import san.vast.VastAd;
import san.widget.TextProgress;

/**
 * 简介：激励视频布局类
 */
public class FullScreenVideoView extends BaseVideoView {
    /**
     * Assigned only in setAdData and only when the bound ad carries VAST data; setAdData never
     * clears it.
     */
    private VastAd vastAd;

    private TextProgress ctaBottom;
    private TextView titleView;
    private TextView messageView;
    private TextProgress ctaCard;
    private ImageView iconView;
    private RelativeLayout cardLayout;
    private FrameLayout companionContainer;
    private ProgressBar loadingBar;
    private ImageView volumeView;
    private View soundDivider;
    private TextProgress endButton;
    private SkipOffView skipView;
    /**
     * Holds the animator created in animateCard; nothing else writes it.
     */
    private TranslationAnimator cardAnimator;

    /**
     * Must be non-null before any view update: getCreative() is dereferenced without a check
     * in several methods.
     */
    private AdData adModel;
    private final AdFormat adFormat;
    private final Context context;

    /**
     * Kept at 0 or 1 by setCurrentOrientation and passed to getCompanionAd and loadCompanion to
     * pick the companion for that orientation.
     */
    private int orientation = 1;
    /**
     * Set when the companion view reports an error, so hasCompanionAd() turns false and the end
     * state falls back to the plain end card.
     */
    private boolean companionFailed = false;
    /**
     * Makes markRewarded notify the listener at most once for this view.
     */
    private boolean rewarded;
    /**
     * True while the reward close dialog is up, so the next close request cancels it instead of
     * opening another; the dialog's continue and close actions clear it.
     */
    private boolean dialogShowing;
    /**
     * Once set by showEndState, onProgress stops updating the skip view and checking the reward
     * threshold.
     */
    private boolean endStateShown = false;
    private RewardCloseDialog rewardDialog;
    private san.c.VideoViewListener rewardListener;
    /**
     * 播放完成
     */
    private boolean closing;
    private CompanionView companionView;
    /**
     * When set, finishAd leaves the card layout as it is.
     */
    private boolean playbackError;

    /**
     * Builds the widget tree right away with no attributes, so every view field is ready before
     * setAdData is called.
     */
    public FullScreenVideoView(Context context, AdFormat adFormat) {
        super(context, null);
        this.context = context;
        this.adFormat = adFormat;
        initView();
    }

    private void initView() {
        Logger.d("MediaView.FULL", "#initView");
        // A layout named with the _ex suffix overrides the default one whenever ResourceUtils
        // finds it (a non-zero id).
        int id = ResourceUtils.getLayoutId(context, "san_full_vast_layout_ex");
        if (id == 0) {
            id = R.layout.san_full_vast_layout;
        }
        // An override layout must define the same ids: the loading bar, companion container, card,
        // volume, divider and both CTA buttons are later used without null checks.
        View videoEndView = FrameLayout.inflate(context, id, null);
        loadingBar = videoEndView.findViewById(R.id.loading_progress);
        companionContainer = videoEndView.findViewById(R.id.fl_companion_container);
        cardLayout = videoEndView.findViewById(R.id.rl_card);

        iconView = videoEndView.findViewById(R.id.iv_icon);
        titleView = videoEndView.findViewById(R.id.tv_title);
        messageView = videoEndView.findViewById(R.id.tv_message);
        ctaCard = videoEndView.findViewById(R.id.btn_cta_card);
        ctaBottom = videoEndView.findViewById(R.id.btn_cta_bottom);

        volumeView = videoEndView.findViewById(R.id.iv_volume);
        // Stays hidden until onPlayStarted reads the creative's volume setting.
        volumeView.setVisibility(View.GONE);

        soundDivider = videoEndView.findViewById(R.id.v_sound_divide);
        skipView = videoEndView.findViewById(R.id.sov_skip_off);

        // The inflated tree replaces whatever the base class had put in its media frame.
        mediaViewFrameLayout.removeAllViews();
        mediaViewFrameLayout.addView(videoEndView);

        updateCtaVisibility();
        bindListeners();
    }

    private void updateCtaVisibility() {
        // Runs from initView before setAdData, so vastAd is still null here and a non-rewarded
        // format starts with the card CTA hidden.
        setMuteState(false);
        if (isRewardedAd()) {
            return;
        }

        if (vastAd != null) {
            ctaCard.setVisibility(View.VISIBLE);
        } else {
            ctaCard.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        // A tap on the video surface counts as a "video" click and is tracked like any other
        // click.
        textureView.setOnClickListener(this::onMediaViewClick);
        volumeView.setOnClickListener(muteClickListener);
        if (skipView != null) {
            // The skip view can be absent from an override layout and is nulled by release, so it
            // is checked everywhere it is used.
            skipView.setCloseClickListener(this::onCloseClick);
        }
    }

    @Override
    public void onPlayStarted() {
        loadingBar.setVisibility(GONE);
        // Reads adModel without a check, so setAdData must run before playback starts.
        volumeView.setVisibility(adModel.getCreative() != null && adModel.getCreative().isShowVolume() ? VISIBLE : GONE);
        soundDivider.setVisibility(adModel.getCreative() != null && adModel.getCreative().isShowVolume() ? VISIBLE : GONE);
        // Turned on while the video plays and off again in onPlayCompleted.
        setCheckWindowFocus(true);
    }

    @Override
    public void onBufferingEnd() {
        loadingBar.setVisibility(GONE);
    }

    @Override
    public void onPreparing() {
        loadingBar.setVisibility(VISIBLE);
    }

    @Override
    public void onPlayPaused() {

    }

    @Override
    public void onBufferUpdate(int secondaryProgress) {

    }

    /**
     * Also reached from onPlayError and from a skip in handleClose. Setting closing makes the next
     * close request finish the ad, and markRewarded then grants the reward only for the rewarded
     * format and only if it was not already granted.
     */
    @Override
    public void onPlayCompleted() {
        setCheckWindowFocus(false);
        closing = true;
        showEndState();
        markRewarded();
    }

    @Override
    public void onProgressUpdate(int progress, int duration) {
        onProgress(progress, duration);
    }

    @Override
    public void onPlayError(String error, Throwable throwable) {
        Logger.d("MediaView.FULL", "#onPlayStatusError reason:" + error);
        closing = true;
        playbackError = true;
        loadingBar.setVisibility(View.GONE);
        // Reuses the completion path, so a failed video still shows the end state and, for a
        // rewarded ad, grants the reward.
        onPlayCompleted();
    }

    @Override
    public void onDurationReady(int duration) {
        if (skipView != null) {
            // The skip view takes the duration from the base class's getDuration(), not from the
            // argument.
            skipView.setDuration(getDuration());
        }
    }

    @Override
    protected void onSurfaceDestroyed() {

    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    protected void onSurfaceAvailable() {
        if (rewardListener != null) {
            rewardListener.onSurfaceTextureAvailable();
        }
    }

    @Override
    protected void onSurfaceUpdated() {

    }

    @Override
    protected void onMuteStateChanged(boolean muted) {
        if (volumeView != null) {
            volumeView.setSelected(muted);
        }
    }

    @Override
    protected AdResponse createPlayTrackInfo() {
        AdResponse model = new AdResponse(adModel);
        // A VAST ad with no companion for the current orientation takes neither branch, because
        // the else branch requires vastAd to be null. It then gets only the ad-level trackers set
        // below.
        if (vastAd != null && vastAd.getCompanionAd(orientation) != null) {
            List<String> firstQuartileUrls = new ArrayList<>();
            List<String> midpointUrls = new ArrayList<>();
            List<String> thirdQuartileUrls = new ArrayList<>();
            List<TrackingEvent> trackingEvents = vastAd.getTrackingEvents();

            // Null events are skipped. Events are sorted by name into the three quartile lists,
            // and any other event name is dropped here because the remaining types come from their
            // own getters below. For example, two firstQuartile events give a two-entry list.
            for (TrackingEvent item : trackingEvents) {
                if (item == null) {
                    continue;
                }
                if (TrackingEventType.FIRST_QUARTILE.getName().equals(item.getEvent())) {
                    firstQuartileUrls.add(item.getUrl());
                }

                if (TrackingEventType.MIDPOINT.getName().equals(item.getEvent())) {
                    midpointUrls.add(item.getUrl());
                }

                if (TrackingEventType.THIRD_QUARTILE.getName().equals(item.getEvent())) {
                    thirdQuartileUrls.add(item.getUrl());
                }

            }
            model.setFirstQuartileUrls(firstQuartileUrls);
            model.setMidpointUrls(midpointUrls);
            model.setThirdQuartileUrls(thirdQuartileUrls);

            model.setCompleteUrls(toUrlList(vastAd.getCompleteTrackings()));
            model.setStartUrls(toUrlList(vastAd.getStartTrackings()));
            model.setPauseUrls(toUrlList(vastAd.getPauseTrackings()));
            // Creative-view URLs come from the companion for this orientation, not from the linear
            // ad.
            model.setCreativeViewUrls(toUrlList(vastAd.getCompanionAd(orientation).getCreativeViewTrackings()));
            model.setResumeUrls(toUrlList(vastAd.getResumeTrackings()));
            model.setMuteUrls(toUrlList(vastAd.getMuteTrackings()));
            model.setUnmuteUrls(toUrlList(vastAd.getUnmuteTrackings()));
            model.setSkipUrls(toUrlList(vastAd.getSkipTrackings()));
        } else {
            if (vastAd == null && adModel != null && adModel.getVideoTrackingInfo() != null) {
                VideoTrackingInfo customVideoInfo = adModel.getVideoTrackingInfo();
                model.setFirstQuartileUrls(customVideoInfo.getFirstQuartileUrls());
                model.setMidpointUrls(customVideoInfo.getMidpointUrls());
                model.setThirdQuartileUrls(customVideoInfo.getThirdQuartileUrls());
                model.setCompleteUrls(customVideoInfo.getCompleteUrls());
                model.setIndex(customVideoInfo.getIndex());
                model.setClickUrls(customVideoInfo.getClickUrls());
            }
        }

        // Applied after both branches, so these values win over the custom tracking info for
        // first quartile, click, midpoint and index; the VAST branch's first quartile and midpoint
        // URLs stay and the ad's own join them.
        if (adModel != null) {
            if (vastAd != null && model.getFirstQuartileUrls() != null) {
                model.getFirstQuartileUrls().addAll(adModel.getFirstQuartileTrackers());
                model.getMidpointUrls().addAll(adModel.getMidpointTrackers());
            } else {
                model.setFirstQuartileUrls(adModel.getFirstQuartileTrackers());
                model.setMidpointUrls(adModel.getMidpointTrackers());
            }
            model.setClickUrls(adModel.getClickTrackers());
            model.setIndex(adModel.getIndex());
        }
        return model;
    }

    /**
     * adData must be non-null and must have creative data, because getVideoUrl, updateViews and
     * updateCta read getCreative() without a check. The calls below run in a fixed order: video
     * URL, views, bottom CTA, companion, then skip view.
     */
    public void setAdData(AdData adData) {
        this.adModel = adData;

        // vastAd must be set before the calls below: the video URL, the views and the companion
        // all read it.
        VastAd vastAd = adData.getVastAd();
        if (vastAd != null) {
            this.vastAd = vastAd;
        }

        setVideoUrl(getVideoUrl());
        updateViews();
        updateCta();
        setupCompanion();
        if (skipView != null) {
            skipView.bind(adModel, adFormat);
        }
    }

    public void setRewardVideoListener(san.c.VideoViewListener rewardVideoListener) {
        this.rewardListener = rewardVideoListener;
    }

    /**
     * A fresh CompanionView replaces any earlier one on every call. Loading is enabled only when
     * the config allows it and the ad is rewarded or has VAST data.
     */
    private void setupCompanion() {
        companionContainer.removeAllViews();
        boolean isEnableCompanion = CompanionConfig.isCompanionEnabled(context);
        boolean isSupportRequest = isRewardedAd() || vastAd != null;
        isEnableCompanion = isSupportRequest && isEnableCompanion;
        companionView = new CompanionView(context);
        companionView.setCompanionViewListener(new CompanionView.CompanionViewListener() {
            @Override
            public void onCompanionClick() {
                // Companion taps are tracked as "companionView" clicks with both action flags
                // false.
                reportClick("companionView", false, false);
            }

            @Override
            public void onCompanionError() {
                // Marking the failure makes hasCompanionAd return false, so showEndState falls
                // back to the plain end card.
                companionFailed = true;
                reportPlayError("603");
            }
        });
        // The enable flag goes to loadCompanion; if it loads nothing, showCompanionView later
        // treats the empty view as failed.
        companionView.loadCompanion(isEnableCompanion, adModel, orientation);
        companionContainer.addView(companionView);
    }

    /**
     * True only when the VAST ad has a companion for the current orientation, the view still
     * exists (release nulls it) and no error was reported.
     */
    private boolean hasCompanionAd() {
        if (vastAd == null) return false;
        if (vastAd.getCompanionAd(orientation) == null) return false;
        if (companionView == null) return false;

        return !companionFailed;
    }

    private void onProgress(int pos, int total) {
        if (endStateShown) return;
        // The skip view is updated before the creative check, so its progress moves even when the
        // ad has no creative data.
        if (skipView != null) skipView.updateProgress(pos, total);
        final CreativeData creative = adModel.getCreative();
        if (null == creative) return;

        int rewardSeconds = creative.getRewardSeconds();
        // A missing creative or a reward time of zero or less turns off the early reward, leaving
        // completion as the only way to earn it.
        if (rewardSeconds <= 0) return;
        // The reward comes once the position passes the reward seconds in milliseconds: 15 gives
        // a 15000 threshold.
        if (pos > rewardSeconds * 1000) {
            markRewarded();
        }
    }

    /**
     * The flag is set only after a successful notification. If no listener is set yet, a later
     * call can still grant the reward.
     */
    private void markRewarded() {
        if (rewarded || !isRewardedAd() || rewardListener == null) return;
        rewardListener.onAdRewarded();
        rewarded = true;
        Logger.d("MediaView.FULL", "#onAdRewarded");
    }

    private boolean isRewardedAd() {
        return adFormat == AdFormat.REWARDED_AD;
    }

    /**
     * The VAST icon is read from adModel rather than the vastAd field and wins when present.
     * Otherwise the creative's icon URL is used, so the creative must then be non-null.
     */
    private String getIconUrl() {
        CreativeData creative = adModel.getCreative();
        VastAd video = adModel.getVastAd();
        if (video != null && video.getIcon() != null) {
            return video.getIcon().getStaticResource().getUrl();
        }
        return creative.getIconUrl();
    }

    /**
     * For VAST, the local cached file is preferred over the remote media file URL. Otherwise
     * VideoUrlHelper is tried first and the creative's video URL is the fallback when it returns
     * empty.
     */
    private String getVideoUrl() {
        String videoUrl;
        if (vastAd != null) {
            if (TextUtils.isEmpty(vastAd.getLocalVideoPath())) {
                videoUrl = vastAd.getMediaFileUrl();
            } else {
                videoUrl = vastAd.getLocalVideoPath();
            }
        } else {
            videoUrl = VideoUrlHelper.getVideoUrl(adModel);
            if (TextUtils.isEmpty(videoUrl)) {
                CreativeData creative = adModel.getCreative();
                videoUrl = creative.getVideoUrl();
            }
        }
        return videoUrl;
    }

    /**
     * On close the card leaves the screen with the ad.
     */
    private void adjustCardLayout() {
        cardLayout.setVisibility(GONE);
    }

    /**
     * The companion ad is the end card. One that loaded nothing (switched off) counts as failed, so
     * the end state falls back to the plain end card.
     */
    private void showCompanionView() {
        if (companionView.getChildCount() == 0) {
            companionFailed = true;
            showEndState();
        }
    }

    /**
     * Used by handleClose once playback has completed or failed; it does not stop the player.
     */
    private void finishAd() {
        if (!playbackError) {
            adjustCardLayout();
        }
        if (rewardListener != null) {
            rewardListener.onFinish();
        }
    }

    /**
     * The events list must be non-null; null entries are skipped and the order is kept.
     */
    private List<String> toUrlList(List<TrackingEvent> events) {
        List<String> urls = new ArrayList<>();
        for (TrackingEvent event : events) {
            if (event == null) {
                continue;
            }
            urls.add(event.getUrl());
        }
        return urls;
    }

    /**
     * With an icon URL, the rounded icon loads into the card and the bottom CTA hides. Without
     * one, the card hides and the bottom CTA shows. The title prefers the VAST ad title over the
     * creative title, and an empty title or message becomes INVISIBLE so the layout keeps its
     * space.
     */
    private void updateViews() {
        if (iconView != null) {
            String iconUrl = getIconUrl();
            if (TextUtils.isEmpty(iconUrl)) {
                cardLayout.setVisibility(View.GONE);
                ctaBottom.setVisibility(View.VISIBLE);
            } else {
                SanImageLoader.getInstance().loadLandingRoundCornerUrl(getContext(), iconUrl, iconView, R.drawable.san_icon_bg, getContext().getResources().getDimensionPixelSize(R.dimen.san_common_dimens_8dp));
                // Posted so animateCard runs after layout, when the card's measured height is
                // known.
                cardLayout.post(this::animateCard);
                ctaBottom.setVisibility(View.GONE);
            }

        }
        CreativeData creative = adModel.getCreative();
        if (titleView != null) {
            VastAd video = adModel.getVastAd();
            if (video != null && !TextUtils.isEmpty(video.getAdTitle())) {
                titleView.setText(video.getAdTitle());
            } else if (!TextUtils.isEmpty(creative.getTitle())) {
                titleView.setText(creative.getTitle());
            } else {
                titleView.setVisibility(View.INVISIBLE);
            }
        }
        if (messageView != null) {
            String text = creative.getSubTitle();
            if (!TextUtils.isEmpty(text)) {
                messageView.setText(text);
            } else {
                messageView.setVisibility(View.INVISIBLE);
            }
        }

        // An empty button text leaves the layout's default text on the button, but the callback is
        // still attached.
        String cta = adModel.getCreative().getButtonText();
        if (ctaCard != null) {
            if (!TextUtils.isEmpty(cta)) {
                ctaCard.setText(cta);
            }
            ctaCard.setCallback(adModel, (performAction, clickAction) -> onCtaCardClick(performAction, clickAction));
        }
    }

    /**
     * Same text rule as the card CTA; both buttons report as "cardbutton".
     */
    private void updateCta() {
        String ctaText = adModel.getCreative().getButtonText();
        if (ctaBottom != null) {
            if (!TextUtils.isEmpty(ctaText)) {
                ctaBottom.setText(ctaText);
            }
            ctaBottom.setCallback(adModel, (performAction, clickAction) -> onCtaBottomClick(performAction, clickAction));
        }
    }

    /**
     * The start Y is the screen height minus the card height. For example, a 1920 px screen and a
     * 240 px card give 1680, and the animation runs 500 ms.
     */
    private void animateCard() {
        (cardAnimator = new TranslationAnimator()
                .view(cardLayout)
                .startY(ScreenUtils.getScreenHeight(getContext()) - cardLayout.getMeasuredHeight())
                .duration(500L))
                .start();
    }

    private void onCtaCardClick(boolean performAction, boolean clickAction) {
        reportClick("cardbutton", performAction, clickAction);
    }

    private void onCtaBottomClick(boolean performAction, boolean clickAction) {
        reportClick("cardbutton", performAction, clickAction);
    }

    private void onEndButtonClick(boolean performAction, boolean clickAction) {
        reportClick("cardbutton", performAction, clickAction);
    }

    public void setCurrentOrientation(int orientation) {
        // Any value other than 0 maps to 1, so 2 becomes 1.
        this.orientation = orientation == 0 ? 0 : 1;
    }

    private void onCloseClick(View view) {
        Logger.d("MediaView.FULL", "#RemainCloseView click close");
        handleClose();
    }

    private void onEndClick(View view) {
        reportClick("tailnonbutton", false, false);
    }

    private void onMediaViewClick(View view) {
        Logger.d("MediaView.FULL", "#TextureView click close");
        reportClick("video", false, false);
    }

    /**
     * Every click is tracked through the base class's trackClick before the listener hears it. The
     * element name tells the source: "video", "cardbutton", "tailnonbutton" or "companionView".
     */
    private void reportClick(String element, boolean performAction, boolean direct) {
        Logger.d("MediaView.FULL", "click CTA");
        trackClick();
        if (rewardListener != null) {
            rewardListener.onPerformClick(element, performAction, direct);
        }
    }

    /**
     * Copies the icon drawable, title, message and bottom CTA text from the in-play views as they
     * are at this moment, so updateViews must have run first. Taps on the icon, title or message
     * report "tailnonbutton", and the end button reports "cardbutton".
     */
    private void showVideoEndCard() {
        Logger.d("MediaView.FULL", "#showVideoEndCard");
        int layoutId = ResourceUtils.getLayoutId(context, "san_full_screen_video_end_layout_ex");
        if (layoutId == 0) {
            layoutId = R.layout.san_full_screen_video_end_layout;
        }
        View endView = FrameLayout.inflate(context, layoutId, null);

        ImageView iconImage = endView.findViewById(R.id.iv_end_icon);
        View.OnClickListener clickListener = this::onEndClick;
        iconImage.setImageDrawable(iconView.getDrawable());
        iconImage.setOnClickListener(clickListener);

        TextView titleText = endView.findViewById(R.id.tv_end_title);
        titleText.setText(titleView.getText());
        titleText.setOnClickListener(clickListener);

        TextView messageText = endView.findViewById(R.id.tv_end_message);
        messageText.setText(messageView.getText());
        messageText.setOnClickListener(clickListener);

        endButton = endView.findViewById(R.id.tp_end_btn);
        endButton.setText(ctaBottom.getText());
        endButton.setCallback(adModel, (performAction, clickAction) -> onEndButtonClick(performAction, clickAction));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        companionContainer.addView(endView, lp);

        // The end card's own button takes over from the bottom CTA, which showEndState had just
        // made visible.
        ctaBottom.setVisibility(View.GONE);
    }

    /**
     * Works as a toggle and always returns true. The first call shows the dialog. A call while it
     * is showing cancels it and drops the instance, so the next call builds a new one through
     * getRewardCloseDialog.
     */
    private synchronized boolean handleRewardedClose() {
        Logger.d("MediaView.FULL", "#handleRewardedClose");
        if (rewardDialog != null && dialogShowing) {
            rewardDialog.cancel();
            rewardDialog = null;
        } else {
            dialogShowing = true;
            getRewardCloseDialog().show();
            Logger.d("MediaView.FULL", "#show RewardCloseDialog");
        }
        return true;
    }

    private void resetDialogShowing() {
        dialogShowing = false;
    }

    /**
     * Hides the in-play controls and then picks the end view: the companion if available,
     * otherwise the end card when an icon URL exists, otherwise an empty hidden container.
     * showCompanionView can re-enter this method with companionFailed set, which then takes the
     * end card branch.
     */
    private void showEndState() {
        endStateShown = true;
        volumeView.setVisibility(GONE);
        soundDivider.setVisibility(GONE);
        cardLayout.setVisibility(GONE);
        if (skipView != null) {
            skipView.hide();
        }
        ctaBottom.setVisibility(VISIBLE);
        if (hasCompanionAd()) {
            Logger.d("MediaView.FULL", "#showCompanionAdView");
            companionView.setVisibility(VISIBLE);
            companionContainer.setVisibility(VISIBLE);
            showCompanionView();
        } else {
            if (!TextUtils.isEmpty(getIconUrl())) {
                // Clearing the container drops the companion view before the end card is added.
                companionContainer.removeAllViews();
                companionContainer.setVisibility(VISIBLE);
                showVideoEndCard();
            } else {
                companionContainer.setVisibility(GONE);
            }
        }
    }

    /**
     * After this call the companion and skip views are null, so hasCompanionAd returns false and
     * the skip view's null-checked uses are skipped; the player is released last.
     */
    public void release() {
        if (ctaBottom != null) {
            ctaBottom.reset();
        }
        if (ctaCard != null) {
            ctaCard.reset();
        }
        if (endButton != null) {
            endButton.reset();
        }

        if (companionView != null) {
            companionView.removeAllViews();
            companionView = null;
        }

        if (skipView != null) {
            skipView.removeAllViews();
            skipView = null;
        }
        releasePlayer();
    }

    /**
     * Built once and reused until handleRewardedClose drops it. Because it is not cancelable, only
     * its actions close it: close goes to dismissRewardDialog, and continue only clears
     * dialogShowing.
     */
    private RewardCloseDialog getRewardCloseDialog() {
        if (null != rewardDialog) return rewardDialog;
        (rewardDialog = new RewardCloseDialog(context))
                .setOnCloseListener(this::dismissRewardDialog)
                .setOnContinueListener(this::resetDialogShowing)
                .setCancelable(false);
        return rewardDialog;
    }

    /**
     * Stops playback and finishes the ad without granting a reward; any reward already earned
     * through progress stands.
     */
    private void dismissRewardDialog() {
        dialogShowing = false;
        rewardDialog.dismiss();
        stopPlayback();
        adjustCardLayout();
        if (rewardListener != null) {
            rewardListener.onFinish();
        }
    }

    /**
     * Stops playback and finishes at once, returning false, unlike the rewarded path.
     */
    private boolean handleInterstitialClose() {
        Logger.d("MediaView.FULL", "handleInterstitialClose");
        stopPlayback();
        adjustCardLayout();
        if (rewardListener != null) {
            rewardListener.onFinish();
        }
        return false;
    }

    /**
     * Checks run in this order: already completed means finish and return false; a context that is
     * not a live Activity means stop and finish; a reached skip time jumps to the end state; a
     * skip view that forbids closing ignores the request; otherwise the format decides. A null
     * skip view skips both skip checks.
     */
    public boolean handleClose() {
        Logger.d("MediaView.FULL", "#handleClose");
        if (closing) {
            finishAd();
            return false;
        }

        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            stopPlayback();
            adjustCardLayout();
            if (rewardListener != null) {
                rewardListener.onFinish();
            }
            return true;
        }

        if (null != skipView && skipView.isSkipTimeReached()) {
            skipPlay();
            onPlayCompleted();
            Logger.d("MediaView.FULL", "#SkipTimeReached Completed");
            return true;
        }

        if (null != skipView && !skipView.canClose()) {
            return true;
        }
        if (isRewardedAd()) {
            return handleRewardedClose();
        }
        return handleInterstitialClose();
    }
}
