// Stand-in for the mediation SDK's custom native view (an ad service, not rebuilt): a headline, an
// icon and a call-to-action button that an adapter fills from its network's ad.
package com.talvirio.sdk.ads.nativead.custom;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;

public class CustomNoxNativeView extends NoxNativeView {

    private final TextView headView;
    private final ImageView adIconView;
    private final Button callToAction;

    public CustomNoxNativeView(Context context) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        adIconView = new ImageView(context);
        headView = new TextView(context);
        callToAction = new Button(context);
        row.addView(adIconView, 96, 96);
        row.addView(headView);
        row.addView(callToAction);
        addView(row);
    }

    public TextView getHeadView() {
        return headView;
    }

    public ImageView getAdIconView() {
        return adIconView;
    }

    public Button getCallToAction() {
        return callToAction;
    }
}
