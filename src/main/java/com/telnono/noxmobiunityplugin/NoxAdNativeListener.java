package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.listener.OnNativeRequestListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;

/**
 * One native ad of the game, implemented on the C# side; it hears the SDK's load and show callbacks.
 */
public interface NoxAdNativeListener extends OnNativeRequestListener, OnNativeShowListener {

    String getNativeID();

    /** Position in pixels from the top left of the screen. */
    int getPoX();

    int getPoY();
}
