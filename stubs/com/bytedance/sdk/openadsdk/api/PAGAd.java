// Stand-in for Pangle's ads (an ad network, not rebuilt): what its ads share. A load answers with an ad
// for the slot id it was given; an ad shows as a solid placeholder that a tap clicks.
package com.bytedance.sdk.openadsdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

import java.util.function.Function;

public abstract class PAGAd<L extends PAGAdInteractionListener> {

    protected final String slotId;

    protected L listener;

    protected PAGAd(String slotId) {
        this.slotId = slotId;
    }

    public void setAdInteractionListener(L listener) {
        this.listener = listener;
    }

    protected static <A> void load(String slotId, Function<String, A> newAd, PAGLoadListener<A> listener) {
        if (PAGSdk.getContext() == null) {
            listener.onError(400, "sdk not initialized");
        } else if (slotId == null || slotId.isEmpty()) {
            listener.onError(400, "slot id is empty");
        } else {
            listener.onAdLoaded(newAd.apply(slotId));
        }
    }

    protected TextView adView(Context context) {
        TextView view = new TextView(context);
        view.setId(android.R.id.button1);
        view.setText("Ad " + slotId);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0, 110, 190));
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> listener.onAdClicked());
        return view;
    }

    // An impression is counted once the view is on a screen.
    protected void onShown(View view) {
        if (view.isAttachedToWindow()) {
            listener.onAdShowed();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                listener.onAdShowed();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    // A full-screen ad: a dialog over the activity with a close button above the ad.
    protected void showFullScreen(Activity activity) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(activity);
        close.setId(android.R.id.closeButton);
        close.setText("Close");
        close.setOnClickListener(v -> {
            dialog.dismiss();
            onClose();
        });
        layout.addView(close);
        layout.addView(adView(activity), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        dialog.show();
        listener.onAdShowed();
    }

    protected void onClose() {
        listener.onAdDismissed();
    }
}
