package san.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import san.ad.AdData;

/**
 * The SDK's full-screen ad screen: the Mads full-screen loaders hand it one ad and its listener.
 */
public class FullScreenAdActivity extends Activity {

    private static AdData pendingAd;
    private static FullScreenAdListener pendingListener;

    protected AdData adData;
    protected FullScreenAdListener listener;

    public static void show(Context context, AdData adData, FullScreenAdListener listener) {
        pendingAd = adData;
        pendingListener = listener;
        Intent intent = new Intent(context, FullScreenAdActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adData = pendingAd;
        listener = pendingListener;
        pendingAd = null;
        pendingListener = null;
        if (adData == null || listener == null) {
            finish();
            return;
        }
        listener.onAdShown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
