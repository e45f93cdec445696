package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.listener.OnWaitListener;

/** Implemented on the C# side. */
public interface NoxOnWaitListener extends OnWaitListener {
}
