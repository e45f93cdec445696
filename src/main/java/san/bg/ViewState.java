/*
 * Describes how a tracked view must be visible and receives the tracker's callbacks.
 */
package san.bg;

import android.view.View;

public interface ViewState {

    Integer getTimeoutMillis();

    int getMinVisiblePercent();

    int getMinVisibleTime();

    boolean isIgnored();

    void onViewRemoved(View view);

    void onViewAccepted();

}
