// Stand-in for androidx.work (served only by Google's repository): a worker whose doWork runs on
// the WorkManager's executor.
package androidx.work;

import android.content.Context;

public abstract class Worker extends ListenableWorker {

    public Worker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract Result doWork();

    @Override
    Result run() {
        return doWork();
    }
}
