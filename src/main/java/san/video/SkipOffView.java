/*
 * Shows a seconds countdown and a close button for a video ad. Both are recomputed by update from
 * three inputs: the skip time set by bind, the duration from setDuration or updateProgress, and
 * the position from updateProgress. The skip time is the creative's reward seconds when they are
 * shorter than a known duration; otherwise it is the duration.
 */
package san.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivatix.R;
import com.brivatix.ads.AdFormat;

import san.ad.AdData;

/**
 * The countdown to a video's skip time (the creative's reward seconds, or the whole video) and
 * the close button. A rewarded video may be closed at any time; other formats only from the skip
 * time on.
 */
public class SkipOffView extends LinearLayout {

    private final TextView countView;
    private final ImageView closeView;
    private boolean rewarded;
    private int skipMs;
    private int durationMs;
    private int positionMs;

    public SkipOffView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        countView = new TextView(context);
        countView.setTextColor(0xFFFFFFFF);
        countView.setBackgroundColor(0x99000000);
        addView(countView);
        closeView = new ImageView(context);
        closeView.setImageResource(R.drawable.san_close);
        closeView.setContentDescription("Close");
        // The close button is a square four times the san_common_dimens_8dp dimension on each
        // side.
        int size = getResources().getDimensionPixelSize(R.dimen.san_common_dimens_8dp) * 4;
        addView(closeView, new LayoutParams(size, size));
        // With everything still zero, the countdown is (0 - 0 + 999) / 1000 = 0, so it starts
        // hidden, and so does the close button unless the format is rewarded.
        update();
    }

    public void setCloseClickListener(OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    public void setDuration(int durationMs) {
        this.durationMs = durationMs;
        update();
    }

    public void bind(AdData adData, AdFormat adFormat) {
        rewarded = adFormat == AdFormat.REWARDED_AD;
        // Reward seconds become the skip time in ms. Without a creative it is 0, so the skip time
        // falls back to the whole video.
        skipMs = adData.getCreative() == null ? 0 : adData.getCreative().getRewardSeconds() * 1000;
        update();
    }

    public void updateProgress(int position, int duration) {
        positionMs = position;
        // A duration of 0 or less keeps the last known one.
        if (duration > 0) {
            durationMs = duration;
        }
        update();
    }

    /**
     * The countdown goes; the close button stays for the end of the ad.
     */
    public void hide() {
        // update is not called here, so the next progress or duration call recomputes both views.
        countView.setVisibility(GONE);
        closeView.setVisibility(VISIBLE);
    }

    public boolean isSkipTimeReached() {
        int skipTime = getSkipTime();
        // A skip time of 0 (no reward seconds and no duration yet) is never reached.
        return skipTime > 0 && positionMs >= skipTime;
    }

    public boolean canClose() {
        return rewarded || isSkipTimeReached();
    }

    /**
     * Example: reward 5 s on a 30 s video gives 5000, and reward 40 s gives 30000. Reward 5 s with
     * no duration yet gives 5000.
     */
    private int getSkipTime() {
        return skipMs > 0 && (durationMs <= 0 || skipMs < durationMs) ? skipMs : durationMs;
    }

    private void update() {
        // Rounds the remaining ms up: skip 5000 at position 3200 gives 2. From the skip time on,
        // the value is 0 or less and the countdown hides.
        int seconds = (getSkipTime() - positionMs + 999) / 1000;
        countView.setVisibility(seconds > 0 ? VISIBLE : GONE);
        countView.setText(getContext().getString(rewarded ? R.string.san_countdown_rewarded
                : R.string.san_countdown_skip, String.valueOf(seconds)));
        closeView.setVisibility(canClose() ? VISIBLE : GONE);
    }
}
