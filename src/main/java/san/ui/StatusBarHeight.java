/*
 * Finds the status bar height in pixels and caches it in a static field once nonzero, trying an
 * Activity's visible frame first and then the system status_bar_height dimension.
 */
package san.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Window;

import san.util.ContextHolder;

public class StatusBarHeight {
    private static volatile int statusBarHeight;

    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight != 0) {
            return statusBarHeight;
        }
        if (context instanceof Activity) {
            Rect rectangle = new Rect();
            Window window = ((Activity) context).getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            // A zero top is not cached and falls through to the resource lookup.
            statusBarHeight = rectangle.top;
            if (statusBarHeight != 0) {
                return statusBarHeight;
            }
        }

        // fall back to the system dimension resource
        final Context application = ContextHolder.getContext();

        int resourceId = application.getResources().getIdentifier("status_bar_height", "dimen", "android");

        // If the resource is missing, 0 is returned and the next call tries again.
        if (resourceId > 0) {
            statusBarHeight = ContextHolder.getContext().getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
}
