package com.brivatix.common.offline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import san.ad.AdData;
import san.log.Logger;
import san.util.ContextHolder;

public class OfflineNetGuide {

    public static boolean start(Context context, AdData adData) {
        return start(context, adData, false);
    }

    /**
     * Opens the offline network guide page for the given ad.
     *
     * @param context context
     * @param adData ad data
     * @param isGp    whether the action jumps to GP
     * @return result
     */
    public static boolean start(Context context, AdData adData, boolean isGp) {
        try {
            Intent intent = new Intent(context, OfflineNetGuideActivity.class);
            // Ad data and the GP flag go through ContextHolder under these keys, not Intent
            // extras. They stay stored even if the launch below fails.
            ContextHolder.putObject("key_offline_net_nativeAd", adData);
            ContextHolder.putObject("key_offline_net_isJumpGp", isGp);
            if (!(context instanceof Activity)) {
                // Starting an activity from a non-Activity context needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.d("start_noNet_activity", "exception="+e.getMessage());
            return false;
        }
    }

}
