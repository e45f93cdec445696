/*
 * Slides a ViewGroup vertically from startY into place, configured through chained setters and
 * then start(). The view is hidden and moved to startY at once. It is revealed only when the
 * delayed animation actually begins. No method assigns endY, so it stays 0 and the view ends at
 * its laid-out position.
 */
package san.c;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import san.u.AnimationSettings;

public class TranslationAnimator {

    /**
     * In milliseconds, passed to AnimatorSet.setDuration. It is used when duration() is never
     * called.
     */
    private long duration = 1000;
    private ViewGroup view;
    private int startY;
    private int endY;

    public TranslationAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    public TranslationAnimator view(ViewGroup view) {
        this.view = view;
        return this;
    }

    public TranslationAnimator startY(int startY) {
        this.startY = startY;
        return this;
    }

    public void start() {
        // Without a view, start() does nothing.
        if (this.view == null) {
            return;
        }
        // Hiding first keeps the view from showing at startY during the start delay.
        this.view.setVisibility(View.INVISIBLE);
        this.view.setTranslationY(this.startY);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.view, "translationY", startY, endY);
        AnimatorSet as = new AnimatorSet();
        as.play(animator);
        as.setDuration(duration);
        as.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Runs after the start delay, so the view appears only once it starts moving.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The delay comes from AnimationSettings.getCardAnimDelay each time start() runs.
        as.setStartDelay(AnimationSettings.getCardAnimDelay());
        as.start();
    }
}
