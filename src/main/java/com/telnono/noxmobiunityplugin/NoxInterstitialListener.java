package com.telnono.noxmobiunityplugin;

/** Implemented on the C# side. */
public interface NoxInterstitialListener {
}
