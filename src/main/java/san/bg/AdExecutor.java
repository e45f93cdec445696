/*
 * Runs an ad click through a chain of action handlers and reports to a Callback which stage
 * handled it. When a deep-link handler is set it runs first and asynchronously; on failure the
 * chain goes to the backup, then the primary, then the fallback. Without a deep-link handler only
 * the backup and then the fallback are tried, so the primary is skipped. The int passed to
 * onResult names the stage: 2 deep link, 1 backup, 4 primary, 3 fallback. lastExecuteTime and
 * clickInProgress are shared across calls and reject repeated or overlapping executions.
 */
package san.bg;

import android.content.Context;

public class AdExecutor {

    private ActionHandler primary;
    private long lastExecuteTime = 0;
    private boolean clickInProgress;

    /**
     * The fallback is the last stage, so its result clears clickInProgress whatever the outcome
     * and is reported with stage code 3.
     */
    private void executeFallback(final Context context, ActionParams actionContext, final Callback callback) {
        fallback.handleAction(context, actionContext, new ActionHandler.ResultCallback() {
            @Override
            public void onResult(boolean success, boolean actionSuccess, String finalUrl) {
                clickInProgress = false;
                if (callback != null) {
                    callback.onResult(success, actionSuccess, finalUrl, 3);
                }
            }
        });
    }

    /**
     * Returns null when ActionTypeLookup has no ActionType for the type, so callers must check
     * before setting it as a handler.
     */
    public static ActionHandler createHandler(int type) {
        ActionType actionType = ActionTypeLookup.getActionTypeByType(type);
        if (actionType == null) {
            return null;
        } else {
            return new ActionHandler.Builder().setAction(actionType).build();
        }
    }

    /**
     * On failure clickInProgress stays set and nothing is reported, which lets the caller go on to
     * the next stage. On success it reports code 1 with actionSuccess false and no URL.
     */
    private boolean tryBackup(Context context, ActionParams actionContext, final Callback callback) {
        if (backup != null && !actionContext.backupDisabled) {
            boolean success = runBackup(context, actionContext);
            if (success) {
                clickInProgress = false;
                if (callback != null) {
                    callback.onResult(true, false, null, 1);
                }
            }
            return success;
        }
        return false;
    }

    /**
     * Uses the extended action types, types 1, 2, 3 and 7.
     */
    public static ActionHandler createDefaultHandler() {
        return new ActionHandler.Builder()
                .setActions(ActionTypeLookup.getExtendedActionTypes()).build();
    }

    private boolean runPrimary(final Context context, ActionParams actionContext) {
        return primary == null ? false : primary.executeAction(context, actionContext).performed;
    }

    /**
     * Mirrors tryBackup but reports stage code 4; a missing primary counts as failure.
     */
    private boolean tryPrimary(final Context context, ActionParams actionContext, final Callback callback) {
        if (primary == null) {
            return false;
        } else {
            boolean success = this.runPrimary(context, actionContext);
            if (success) {
                this.clickInProgress = false;
                if (callback != null) {
                    callback.onResult(true, false, null, 4);
                }
            }
            return success;
        }
    }

    private boolean runBackup(final Context context, ActionParams actionContext) {
        return backup == null ? false : backup.getResult(context, actionContext).performed;
    }

    private ActionHandler deepLinkHandler;

    public void setDeepLinkHandler(ActionHandler deepLinkHandler) {
        this.deepLinkHandler = deepLinkHandler;
    }

    /**
     * Leaves the primary handler, the busy flag and the last execute time untouched.
     */
    public void reset() {
        this.deepLinkHandler = null;
        this.backup = null;
        this.fallback = null;
    }

    private ActionHandler fallback;

    public void setFallbackHandler(ActionHandler fallback) {
        this.fallback = fallback;
    }

    public void setPrimaryHandler(ActionHandler primary) {
        this.primary = primary;
    }

    public void execute(final Context context, ActionParams actionContext, final Callback callback) {
        String errorMsg;
        // The first call always passes because lastExecuteTime starts at 0. Example: with the last
        // accepted call at 5000 ms, a call at 5600 ms is dropped and one at 6000 ms is accepted.
        // Dropped calls neither update the time nor reach the callback.
        if (lastExecuteTime == 0 || System.currentTimeMillis() - lastExecuteTime >= 1000) {
            lastExecuteTime = System.currentTimeMillis();
        } else {
            errorMsg = "execute is frequently ";
            san.log.Logger.d("AD.Mads.Executor", errorMsg);
            return;
        }

        if (clickInProgress) {
            errorMsg = "execute is clickInProgress ";
            san.log.Logger.d("AD.Mads.Executor", errorMsg);
            return;
        }

        // Set before any handler runs, so a second execute arriving while the asynchronous
        // deep-link result is pending is refused.
        clickInProgress = true;
        if (callback != null) {
            callback.onStart();
        }

        if (deepLinkHandler != null) {
            deepLinkHandler.runActions(context, actionContext, new ActionHandler.ResultCallback() {
                @Override
                public void onResult(boolean success, boolean actionSuccess, String finalUrl) {
                    san.log.Logger.d("AD.Mads.Executor", "execute handle deepLinkAction success :" + success);
                    if (success) {
                        clickInProgress = false;
                        if (callback != null) {
                            callback.onResult(true, actionSuccess, finalUrl, 2);
                            callback.onFinished(true, actionSuccess, finalUrl);
                        }
                    } else {
                        // onFinished(false) is sent before the remaining stages run, so a later
                        // onResult from backup, primary or fallback follows it.
                        if (callback != null) {
                            callback.onFinished(false, actionSuccess, finalUrl);
                        }
                        if (tryBackup(context, actionContext, callback)) {
                            return;
                        }
                        if (tryPrimary(context, actionContext, callback)) {
                            return;
                        }
                        executeFallback(context, actionContext, callback);
                    }
                }
            });
        } else {
            // This branch never tries the primary handler.
            if (tryBackup(context, actionContext, callback)) {
                return;
            }
            executeFallback(context, actionContext, callback);
        }
    }

    private ActionHandler backup;

    public void setBackupHandler(ActionHandler backup) {
        this.backup = backup;
    }

    /**
     * onStart is sent once per accepted execute; the last argument of onResult is the stage code
     * described above.
     */
    public interface Callback {

        void onStart();

        void onResult(boolean success, boolean actionSuccess, String finalUrl, int type);

        void onFinished(boolean success, boolean actionSuccess, String finalUrl);
    }
}
