// Stand-in for the mediation SDK's banner container (an ad service, not rebuilt): the view that a
// shown banner is placed in.
package com.talvirio.sdk.ads.banner.ui;

import android.content.Context;
import android.widget.RelativeLayout;

public class NoxBannerView extends RelativeLayout {

    public NoxBannerView(Context context) {
        super(context);
    }
}
