// Stand-in for androidx.work (served only by Google's repository): the executor work runs on.
package androidx.work;

import java.util.concurrent.Executor;

public final class Configuration {

    final Executor executor;

    Configuration(Executor executor) {
        this.executor = executor;
    }

    public static final class Builder {
        private Executor executor;

        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder setTaskExecutor(Executor executor) {
            return this;
        }

        public Builder setJobSchedulerJobIdRange(int minJobId, int maxJobId) {
            return this;
        }

        /**
         * An unset executor stays null here, while WorkManager supplies a default.
         */
        public Configuration build() {
            return new Configuration(executor);
        }
    }
}
