// Stand-in for androidx.work (served only by Google's repository): base of a worker and its result.
package androidx.work;

import android.content.Context;

import java.util.Set;

public abstract class ListenableWorker {

    private final Context appContext;
    private final WorkerParameters params;

    public ListenableWorker(Context appContext, WorkerParameters params) {
        this.appContext = appContext;
        this.params = params;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    public final Data getInputData() {
        return params.inputData;
    }

    public final Set<String> getTags() {
        return params.tags;
    }

    abstract Result run();

    /**
     * Only success exists here; WorkManager's Result also has failure and retry.
     */
    public abstract static class Result {
        public static Result success() {
            return new Success();
        }

        static final class Success extends Result {
        }
    }
}
