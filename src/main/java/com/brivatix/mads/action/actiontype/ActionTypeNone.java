/*
 * Handles action type 0. It matches only that number, resolves to the landing page unchanged, and
 * builds an ActionResult with false from both perform methods, online and offline alike.
 */
package com.brivatix.mads.action.actiontype;

import android.content.Context;

import san.ad.AdData;
import san.bg.ActionParams;
import san.bg.ActionType;
import san.bg.ActionResult;

/**
 * Action type 0: the ad asks for no action, so nothing is done.
 */
public class ActionTypeNone implements ActionType {

    @Override
    public int getActionType() {
        return 0;
    }

    @Override
    public boolean shouldTryHandlingAction(AdData adData, int actionType) {
        // Matching uses the type number alone; the ad data is not consulted.
        return getActionType() == actionType;
    }

    @Override
    public void resolveUrl(String deepLink, String landingPage, UrlCallback callback) {
        // The deep link is ignored and resolution always reports success with the landing page, so
        // the caller still receives a URL.
        callback.onUrlResolved(true, landingPage);
    }

    @Override
    public ActionResult performAction(Context context, AdData adData, String url, ActionParams params) {
        return new ActionResult.Builder(false).build();
    }

    @Override
    public ActionResult performActionWhenOffline(Context context, AdData adData, String url, ActionParams params) {
        return new ActionResult.Builder(false).build();
    }
}
