// Stand-in for androidx.work (served only by Google's repository): a worker class to run every
// interval, with its tags and input.
package androidx.work;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class PeriodicWorkRequest {

    final Class<? extends ListenableWorker> workerClass;
    final long intervalMillis;
    final Set<String> tags;
    final Data inputData;

    PeriodicWorkRequest(Builder builder) {
        workerClass = builder.workerClass;
        intervalMillis = builder.intervalMillis;
        tags = builder.tags;
        inputData = builder.inputData;
    }

    public static final class Builder {
        private final Class<? extends ListenableWorker> workerClass;
        private final long intervalMillis;
        /**
         * Starts empty, unlike WorkManager's builder, which also adds the worker class name as a
         * tag.
         */
        private final Set<String> tags = new HashSet<>();
        private Data inputData = new Data.Builder().build();

        public Builder(Class<? extends ListenableWorker> workerClass, long repeatInterval, TimeUnit unit) {
            this.workerClass = workerClass;
            // WorkManager's shortest period is 15 minutes.
            this.intervalMillis = Math.max(unit.toMillis(repeatInterval), TimeUnit.MINUTES.toMillis(15));
        }

        public Builder addTag(String tag) {
            tags.add(tag);
            return this;
        }

        public Builder setInputData(Data data) {
            inputData = data;
            return this;
        }

        public PeriodicWorkRequest build() {
            return new PeriodicWorkRequest(this);
        }
    }
}
