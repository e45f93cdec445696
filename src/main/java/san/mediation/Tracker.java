package san.mediation;

import org.json.JSONObject;

import san.tracking.TrackLevel;

public class Tracker {

    /**
     * Single shared sink. volatile makes a newly set sink visible to other threads without
     * locking.
     */
    private static volatile Sink instance;

    /**
     * Get the current {@link Sink} to use. A no-op sink is created on first use.
     */
    public static Sink getInstance() {
        // Lazy creation has no lock, so concurrent first calls may each build a NoOpSink. Both
        // ignore every call, so it makes no difference which one is kept.
        if (instance == null) {
            instance = new NoOpSink();
        }

        return instance;
    }

    /**
     * Convenience method to immediately dispatch an action to the current sink
     *
     * @param level   {@link TrackLevel} the level at which to track the action
     */
    public static void track(final JSONObject jsonObjectParam, final String jsonObjectValue, final TrackLevel level) {
        // Goes through getInstance() so that a sink always exists, even before any setup.
        getInstance().track(jsonObjectParam, jsonObjectValue, level);
    }

    public static void flush() {
        getInstance().flush();
    }

    /**
     * Describes the basic operations a tracking sink must be able to service
     */
    public interface Sink {
        /**
         * Dispatch an action to the sink for processing or consumption.
         *
         * @param level   {@link TrackLevel} the level at which to track the action
         */
        void track(final JSONObject jsonObjectParam, final String jsonObjectValue, final TrackLevel level);

        /**
         * Ensure that all actions have been consumed or processed
         */
        void flush();
    }

    /**
     * Default sink. The constructor is private, so only Tracker creates it, and tracking stays a
     * harmless call until another sink is in place.
     */
    static class NoOpSink implements Sink {

        private NoOpSink() {
        }

        @Override
        public void track(final JSONObject jsonObjectParam, final String jsonObjectValue, final TrackLevel level) {
            // Do Nothing!
        }

        @Override
        public void flush() {
            // Do Nothing!
        }
    }
}
