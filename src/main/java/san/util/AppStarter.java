package san.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import san.log.Logger;

/**
 * Opens an ad's store page or landing page outside the app.
 */
public class AppStarter {

    private static final String MARKET_PACKAGE = "com.android.vending";

    /**
     * The store app when it is installed, else the browser.
     */
    public static void startAppMarket(Context context, String url, String packageName, String adId) {
        Logger.d("Mads.AppStarter", "startAppMarket " + packageName + ", ad " + adId);
        Intent intent = viewIntent(url);
        intent.setPackage(MARKET_PACKAGE);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setPackage(null);
        }
        context.startActivity(intent);
    }

    /**
     * noChoice skips the chooser and lets the system's default browser take the URL.
     */
    public static void startBrowser(Context context, String url, boolean noChoice) {
        Intent intent = viewIntent(url);
        context.startActivity(noChoice ? intent : Intent.createChooser(intent, null)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static Intent viewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
