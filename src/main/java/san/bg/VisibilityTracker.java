/*
 * Reports views that stay visible long enough. track registers a view with the scanner using its
 * minimum visible percent and timeout. The scanner's listener stamps each reported visible view
 * with a TimedEntry and drops entries for invisible views. ScanTask then runs on the main looper
 * every 250 ms and compares each entry's age with the state's minimum visible time. When that time
 * has passed it calls onViewRemoved and then onViewAccepted, and the view stops being tracked.
 * Views are held in weak maps. destroy ends tracking.
 */
package san.bg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class VisibilityTracker {

    private final Map<View, TimedEntry<ViewState>> entries;
    private final Map<View, ViewState> views;
    private final san.bm.VisibilityScanner.VisibilityChecker checker;
    private final ScanTask scanTask;
    private final san.bm.VisibilityScanner scanner;
    private san.bm.VisibilityScanner.VisibilityListener listener;

    public VisibilityTracker(Context context) {
        this(
                new WeakHashMap<>(),
                new WeakHashMap<>(),
                new san.bm.VisibilityScanner.VisibilityChecker(),
                new san.bm.VisibilityScanner(context),
                new Handler(Looper.getMainLooper())
        );
    }

    /**
     * Takes its maps, checker, scanner and handler as arguments so they can be supplied from
     * outside; the public constructor uses weak maps and a main-looper handler.
     */
    VisibilityTracker(
            Map<View, ViewState> views,
            Map<View, TimedEntry<ViewState>> entries,
            san.bm.VisibilityScanner.VisibilityChecker visibilityChecker,
            san.bm.VisibilityScanner visibilityScanner,
            Handler handler) {
        this.views = views;
        this.entries = entries;
        this.checker = visibilityChecker;
        this.scanner = visibilityScanner;
        this.listener = new san.bm.VisibilityScanner.VisibilityListener() {
            @Override
            public void onVisibilityChanged(List<View> visibleViews, List<View> invisibleViews) {
                for (View visibleView : visibleViews) {
                    ViewState viewState = VisibilityTracker.this.views.get(visibleView);
                    // A view the scanner reports but that has no state here is removed from the
                    // scanner too.
                    if (viewState == null) {
                        VisibilityTracker.this.untrack(visibleView);
                        continue;
                    }

                    TimedEntry<ViewState> entry = VisibilityTracker.this.entries.get(visibleView);
                    // An existing entry keeps its timestamp while the same state stays visible, so
                    // visible time is counted from the first report. A new state restarts the
                    // clock.
                    if (entry == null || !viewState.equals(entry.value)) {
                        VisibilityTracker.this.entries.put(visibleView, new TimedEntry<>(viewState));
                    }
                }

                for (View invisibleView : invisibleViews) {
                    VisibilityTracker.this.removeEntry(invisibleView);
                }
                // Each scanner report makes sure a scan is pending.
                VisibilityTracker.this.scheduleScan();
            }
        };
        this.scanner.setVisibilityListener(this.listener);

        this.handler = handler;
        this.scanTask = new ScanTask();
    }

    private void removeEntry(View view) {
        entries.remove(view);
    }

    public void destroy() {
        clear();
        scanner.destroy();
        this.listener = null;
    }

    void scheduleScan() {
        // A Runnable posted to a Handler is sent as a message with what 0. Checking for what 0
        // therefore keeps at most one ScanTask pending, and clear removes it the same way.
        if (handler.hasMessages(0)) {
            return;
        }
        handler.postDelayed(scanTask, ScanTask.SCAN_INTERVAL_MILLIS);
    }

    private final Handler handler;

    public void clear() {
        views.clear();
        entries.clear();
        scanner.clear();
        handler.removeMessages(0);
    }

    public void untrack(View view) {
        views.remove(view);
        removeEntry(view);
        scanner.removeView(view);
    }


    public void track(View view, ViewState viewState) {
        // Compares by identity, so passing the same state object again keeps the current timing,
        // while any other object replaces the tracking.
        if (views.get(view) == viewState) {
            return;
        }

        untrack(view);
        // An ignored state still removes any earlier tracking of the view.
        if (viewState.isIgnored()) {
            return;
        }

        views.put(view, viewState);
        scanner.addView(view, viewState.getMinVisiblePercent(), viewState.getTimeoutMillis());
    }

    // Notifies and stops tracking views that stayed visible long enough
    class ScanTask implements Runnable {
        static final int SCAN_INTERVAL_MILLIS = 250;

        private final ArrayList<View> expired = new ArrayList<>();

        @Override
        public void run() {
            for (Map.Entry<View, TimedEntry<ViewState>> entry : entries.entrySet()) {
                View view = entry.getKey();
                TimedEntry<ViewState> timedViewState = entry.getValue();
                // The entry's wrap time and the state's minimum visible time go to the checker;
                // views that have not waited long enough are looked at again on the next scan.
                if (!checker.hasRequiredTimeElapsed(timedViewState.timestamp, timedViewState.value.getMinVisibleTime())) {
                    continue;
                }
                timedViewState.value.onViewRemoved(view);
                timedViewState.value.onViewAccepted();
                // Views are only collected here, because untracking changes entries, and changing
                // it inside this loop would break the iteration.
                expired.add(view);
            }

            for (View view : expired) {
                VisibilityTracker.this.untrack(view);
            }

            expired.clear();

            // With no entries left, scanning stops until the scanner reports visibility again.
            if (!entries.isEmpty()) {
                scheduleScan();
            }
        }
    }
}
