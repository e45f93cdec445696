package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.listener.OnAdRevenueListener;

/** Implemented on the C# side. */
public interface NoxOnAdRevenueListener extends OnAdRevenueListener {
}
