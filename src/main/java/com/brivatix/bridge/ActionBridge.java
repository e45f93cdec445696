/*
 * Contract for the action component that BridgeManager loads by class name: handling action
 * requests, sending and removing actions by event name, processing events and supplying WebView
 * download listeners.
 */
package com.brivatix.bridge;

import android.content.Context;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import san.action.ActionRequest;
import san.callback.ActionCallback;
import san.event.EventBase;

public interface ActionBridge {
    void clearActions();

    void removeAction(String event);

    DownloadListener createDownloadListener(String type, Context context, WebView webView);

    void sendAction(String event, String msg);

    void handleAction(ActionRequest types, String event, boolean largeSize, ActionCallback callback);

    void handleEvent(Context context, EventBase event);
}
