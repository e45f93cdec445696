/*
 * Queues ad resource downloads on one dispatcher and routes their lifecycle events back to
 * callers. Callers pass items and a DownloadCallback to submit or dispatch. processItems skips
 * urls that are empty, recently seen, already queued or cached, wraps the rest in AdDownloadTask
 * and adds them to the dispatcher, optionally with a timeout. The dispatcher reports back through
 * the listener, which updates the stored DownloadRecord and looks up the callback by record key,
 * falling back to the one stored under STATISTIC_KEY. Callbacks live in a static concurrent map
 * shared by all these paths.
 */
package san.ax;

import android.text.TextUtils;

import com.brivatix.ads.Task;
import com.brivatix.ads.TaskHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import san.ab.StatsHelper;

public class AdTaskManager {
    /**
     * Character table read by decode; initKeys sets it from the static initializer before any
     * decode call can run.
     */
    private static char[] keys;

    /**
     * Lazy holder: INSTANCE, and with it the dispatcher and listener wiring, is built on the first
     * getInstance call.
     */
    static class Holder {
        private static final AdTaskManager INSTANCE = new AdTaskManager();
    }

    /**
     * Window in milliseconds used by isRecentlyUsed; 60000 ms is one minute.
     */
    private static final long STATISTIC_TIME_OUT = 60000L;
    private static final String STATISTIC_KEY = "ad_statistic";
    /**
     * Keyed by DownloadCallback.getKey. A per-task entry is removed once its result is delivered,
     * while the STATISTIC_KEY entry is only read, so it stays as a catch-all.
     */
    private static final Map<String, DownloadCallback> callbacks;
    /**
     * Last time each url was accepted. It is a plain HashMap, reached only from processItems,
     * which runs under the synchronized dispatch.
     */
    private static final HashMap<String, Long> lastTimeMap;

    /**
     * Executor handed to TaskHelper for the delayed timeout checks in scheduleTask.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Registered with the dispatcher in the constructor; it keeps DownloadRecordStore in step with
     * each task and forwards start and result events to the callbacks.
     */
    private final san.f.DownloadListener listener = new san.f.DownloadListener() {
        // Hands the final result to the callback registered for the record, or to the statistic callback.
        private void notifyResult(boolean success, san.ao.DownloadRecord record, Exception e) {
            // Only ErrorCodeException carries a code, so other exceptions and a null e give 0; a
            // null e also gives an empty message.
            int errorCode = e instanceof san.f.ErrorCodeException ? ((san.f.ErrorCodeException) e).getErrorCode() : 0;
            String errorMessage = e == null ? "" : e.getMessage();
            TaskHelper.getInstance().run(new Task() {
                @Override
                public void execute() {
                    // remove rather than get, so a per-task callback hears one result and is then
                    // dropped; the statistic callback is read without removing it.
                    DownloadCallback callback = callbacks.remove(record.getKey());
                    if (callback == null) {
                        callback = callbacks.get(STATISTIC_KEY);
                    }
                    if (callback != null) {
                        callback.onResult(success, record, errorCode, errorMessage);
                    }
                }
            });
        }

        @Override
        public void onComplete(san.f.DownloadTask task, int code) {
            // The record is re-read from the store and handed to the task, and its size is taken
            // from the cache file of the finished download.
            san.ao.DownloadRecord record = san.aj.DownloadRecordStore.getInstance().getRecord(task.getKey());
            record.setFileSize(AdCache.getCacheFile(record.getKey()).getLength());
            ((AdDownloadTask) task).setRecord(record);
            record.setStatus(san.ao.DownloadRecord.Status.COMPLETED);
            notifyResult(true, record, null);
            san.aj.DownloadRecordStore.getInstance().saveRecord(record);
        }

        @Override
        public void onProgress(san.f.DownloadTask task, long current, long total) {}

        @Override
        public boolean onStart(san.f.DownloadTask task) {
            // Only AdDownloadTask carries the item and record this listener needs; any other task
            // gets false.
            if (!(task instanceof AdDownloadTask)) {
                return false;
            }
            san.ao.DownloadRecord record = san.aj.DownloadRecordStore.getInstance().getRecord(task.getKey());
            // A task with no stored record gets a new WAITING record built from its item, so the
            // WAITING branch below then starts it.
            if (record == null) {
                AdDownloadTask adTask = (AdDownloadTask) task;
                if (adTask.getAdItem() != null) {
                    record = new san.ao.DownloadRecord(adTask.getAdItem());
                    record.setStatus(san.ao.DownloadRecord.Status.WAITING);
                    san.aj.DownloadRecordStore.getInstance().saveRecord(record);
                }
            }
            if (record == null) {
                return false;
            }
            // A retry count above the configured maximum is reset to 0, so a record exhausted
            // earlier can be tried again.
            if (record.getRetryCount() > san.al.AdConfig.getMaxRetryCount()) {
                record.setRetryCount(0);
                san.aj.DownloadRecordStore.getInstance().saveRecord(record);
            }
            AdDownloadTask adTask = (AdDownloadTask) task;
            adTask.setRecord(record);
            // An errored record with at most 3 retries returns to PROCESSING and keeps its start
            // time; a WAITING record gets a start time and file size. Other states keep their
            // status: for example ERROR with retry count 4 and a maximum of 5 is not reset and
            // stays ERROR.
            if (record.getStatus() == san.ao.DownloadRecord.Status.ERROR && record.getRetryCount() <= 3) {
                record.setStatus(san.ao.DownloadRecord.Status.PROCESSING);
                san.aj.DownloadRecordStore.getInstance().saveRecord(record);
            } else if (record.getStatus() == san.ao.DownloadRecord.Status.WAITING) {
                record.setStartTime(System.currentTimeMillis());
                record.setStatus(san.ao.DownloadRecord.Status.PROCESSING);
                record.setFileSize(adTask.getFile().getLength());
                san.aj.DownloadRecordStore.getInstance().saveRecord(record);
            }
            // get, not remove: the callback must stay registered to receive the final result.
            DownloadCallback callback = callbacks.get(record.getKey());
            if (callback == null) {
                callback = callbacks.get(STATISTIC_KEY);
            }
            if (callback != null) {
                callback.onStart(adTask.getRecord());
            }
            return true;
        }

        @Override
        public boolean onError(san.f.DownloadTask task, Exception e) {
            // Statistics note only whether the error was a DownloadException.
            StatsHelper.recordError(e instanceof san.f.DownloadException);
            san.ao.DownloadRecord record = san.aj.DownloadRecordStore.getInstance().getRecord(task.getKey());
            boolean retry;
            // Uses the task's own retry count against the configured maximum; a cancelled task
            // never retries.
            if (!task.isCancelled() && task.getRetryCount() < san.al.AdConfig.getMaxRetryCount()) {
                retry = true;
            } else {
                retry = false;
            }
            // The record is saved as ERROR before its retry count is raised, so the raised count
            // is not saved in this method.
            record.setStatus(san.ao.DownloadRecord.Status.ERROR);
            san.aj.DownloadRecordStore.getInstance().saveRecord(record);
            if (retry) {
                record.setRetryCount(record.getRetryCount() + 1);
                if (task instanceof AdDownloadTask) {
                    ((AdDownloadTask) task).setRecord(record);
                }
            } else {
                // Final failure reports the record held by the task, and notifyResult removes the
                // per-task callback.
                notifyResult(false, ((AdDownloadTask) task).getRecord(), e);
            }
            return retry;
        }
    };

    /**
     * PIC dispatcher fetched in the constructor; every submission goes to it.
     */
    private final DownloadDispatcher dispatcher;

    static {
        // initKeys runs first so keys is set before callbacks and lastTimeMap exist.
        initKeys();
        callbacks = new ConcurrentHashMap<>();
        lastTimeMap = new HashMap<>();
    }

    public static AdTaskManager getInstance() {
        return Holder.INSTANCE;
    }

    // Decodes an obfuscated string from the key table.
    private static String decode(int[] params, String mask, boolean reverse) {
        try {
            byte[] maskBytes = mask != null ? mask.getBytes("ISO-8859-1") : null;
            String result;
            // Every loop below counts with the shared static StringCipher.index, so the steps must
            // hold that lock or another thread would corrupt the count.
            synchronized (san.a.StringCipher.lock) {
                int offset = params[0];
                int length = params[1];
                int shift = params[2];
                int rotation = params[3];
                char[] chars = new char[length];
                System.arraycopy(keys, offset, chars, 0, length);
                if (maskBytes != null) {
                    char[] mixed = new char[length];
                    san.a.StringCipher.index = 0;
                    char previous = '\0';
                    while (san.a.StringCipher.index < length) {
                        if (maskBytes[san.a.StringCipher.index] == 1) {
                            // Each output char is twice the key char, plus 1 where the mask byte
                            // is 1, minus the previous output char.
                            mixed[san.a.StringCipher.index] = (char) ((chars[san.a.StringCipher.index] << 1) + 1 - previous);
                        } else {
                            mixed[san.a.StringCipher.index] = (char) ((chars[san.a.StringCipher.index] << 1) - previous);
                        }
                        previous = mixed[san.a.StringCipher.index];
                        san.a.StringCipher.index++;
                    }
                    chars = mixed;
                }
                // Left rotation: the first rotation chars move to the end, so length 5 with
                // rotation 2 turns abcde into cdeab.
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    int rest = length - rotation;
                    System.arraycopy(copy, 0, chars, rest, rotation);
                    System.arraycopy(copy, rotation, chars, 0, rest);
                }
                if (reverse) {
                    char[] reversed = new char[length];
                    san.a.StringCipher.index = 0;
                    while (san.a.StringCipher.index < length) {
                        reversed[san.a.StringCipher.index] = chars[length - san.a.StringCipher.index - 1];
                        san.a.StringCipher.index++;
                    }
                    chars = reversed;
                }
                if (shift > 0) {
                    san.a.StringCipher.index = 0;
                    while (san.a.StringCipher.index < length) {
                        chars[san.a.StringCipher.index] = (char) (chars[san.a.StringCipher.index] - params[2]);
                        san.a.StringCipher.index++;
                    }
                }
                result = new String(chars);
            }
            return result;
        } catch (Throwable thrown) {
            // Rethrows any Throwable, including the checked UnsupportedEncodingException from
            // getBytes, without wrapping or declaring it.
            throw sneakyThrow(thrown);
        }
    }

    private AdTaskManager() {
        // The listener is set right after the dispatcher is fetched, before Holder publishes the
        // instance.
        this.dispatcher = (DownloadDispatcher) DispatcherFactory.getDispatcher(san.ao.ResourceType.PIC);
        this.dispatcher.setListener(this.listener);
    }

    private void processItems(List<san.ao.DownloadItem> list, DownloadDispatcher processHandler, long delayMillis) {
        try {
            for (san.ao.DownloadItem adItem : list) {
                if (TextUtils.isEmpty(adItem.getUrl())) {
                    continue;
                }
                // isRecentlyUsed runs first and stamps the url, so a url skipped here as already
                // queued, or below as cached, stays blocked for the next minute. The queued check
                // looks up the url's hashCode as a decimal string.
                if (isRecentlyUsed(adItem.getUrl())
                        || processHandler.findTask("" + adItem.getUrl().hashCode()) != null) {
                    continue;
                }
                if (AdCache.isCached(adItem.getUrl())) {
                    continue;
                }
                AdDownloadTask item = new AdDownloadTask(adItem);
                // With a positive delay the timeout is scheduled before the task is added; the
                // list submit passes -1, meaning no timeout.
                if (delayMillis > 0L) {
                    scheduleTask(processHandler, delayMillis, item);
                }
                processHandler.addTask(item);
            }
        } catch (Exception e) {
            // Any exception ends the loop, so items after the failing one are not queued.
            String message = e.getMessage();
            san.am.Logger.e(decode(new int[]{}, null, true).intern(), message);
        }
    }

    static void initKeys() {
        keys = new char[]{};
    }

    // True when the url was already seen within the last STATISTIC_TIME_OUT milliseconds.
    private static boolean isRecentlyUsed(String str) {
        // Empty strings are never treated as recent and are not recorded.
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        if (!lastTimeMap.containsKey(str)) {
            lastTimeMap.put(str, System.currentTimeMillis());
            return false;
        }
        Long l = lastTimeMap.get(str);
        long lastTime = l != null ? l : 0L;
        // A recent hit does not restamp, so the window counts from the last accepted time: seen at
        // 0, a call at 30000 returns true, and a call at 60001 returns false and restamps.
        if (System.currentTimeMillis() - lastTime > STATISTIC_TIME_OUT) {
            lastTimeMap.put(str, System.currentTimeMillis());
            return false;
        }
        return true;
    }

    // Cancels the task with a timeout error if it is still running after the delay.
    private void scheduleTask(DownloadDispatcher dispatcher, long delayMillis, AdDownloadTask item) {
        TaskHelper.getInstance().run(new Task(delayMillis) {
            @Override
            public void execute() {
                // Skips tasks already cancelled or whose record is COMPLETED; a task with no
                // record yet counts as unfinished.
                if (dispatcher != null && !item.isCancelled() && (item.getRecord() == null
                        || item.getRecord().getStatus() != san.ao.DownloadRecord.Status.COMPLETED)) {
                    try {
                        dispatcher.cancelTask(item);
                        if (AdTaskManager.this.listener != null) {
                            // Error 19 goes through onError like a real failure, which then
                            // decides between retry and a final result.
                            AdTaskManager.this.listener.onError(item, new san.f.DownloadException(19));
                        }
                    } catch (Exception ignored) {
                        // the timeout is best effort
                    }
                }
            }
        }, this.executor);
    }

    public synchronized void submit(List<san.ao.DownloadItem> list, DownloadCallback callback) {
        // -1 means processItems schedules no timeout.
        dispatch(list, callback, -1L);
    }

    public synchronized void submit(san.ao.DownloadItem adItem, DownloadCallback callback, long delayMillis) {
        // One item is wrapped in a list so it takes the same dispatch path.
        List<san.ao.DownloadItem> list = new ArrayList<>();
        list.add(adItem);
        dispatch(list, callback, delayMillis);
    }

    public synchronized void dispatch(List<san.ao.DownloadItem> list, DownloadCallback callback, long delayMillis) {
        if (list != null && !list.isEmpty()) {
            // An unready environment reports code 12 and an empty or null list reports code 0;
            // both pass a null record and register no callback.
            if (!AdEnvironment.isReady()) {
                if (callback != null) {
                    callback.onResult(false, null, 12, san.f.DownloadException.messageFor(12));
                }
                return;
            }
            if (callback != null && !TextUtils.isEmpty(callback.getKey())) {
                // The statistic callback is always replaced by the newest one, while a per-task
                // key already present keeps its first callback. A callback with a null or empty
                // key is not registered, so its events go to the statistic callback if there is
                // one.
                if (callback.getKey().equals(STATISTIC_KEY)) {
                    callbacks.put(callback.getKey(), callback);
                    processItems(list, dispatcher, delayMillis);
                    return;
                }
                if (!callbacks.containsKey(callback.getKey())) {
                    callbacks.put(callback.getKey(), callback);
                }
            }
            processItems(list, dispatcher, delayMillis);
            return;
        }
        if (callback != null) {
            callback.onResult(false, null, 0, san.f.DownloadException.messageFor(0));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
