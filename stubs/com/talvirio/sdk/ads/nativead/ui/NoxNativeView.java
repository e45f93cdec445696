// Stand-in for the mediation SDK's native ad container (an ad service, not rebuilt): the view that a
// shown native ad is placed in.
package com.talvirio.sdk.ads.nativead.ui;

import android.content.Context;
import android.widget.RelativeLayout;

public class NoxNativeView extends RelativeLayout {

    public NoxNativeView(Context context) {
        super(context);
    }
}
