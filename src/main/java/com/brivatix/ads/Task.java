/*
 * Runnable wrapper that can name the running thread and wait a fixed delay before running
 * execute(), then always hands the outcome to callBack. UICallBackTask turns that callback into a
 * post to a UI Handler, so the work runs on the executing thread and the follow-up runs on the
 * handler's thread.
 */
package com.brivatix.ads;

import android.os.Handler;

import java.lang.ref.WeakReference;

import san.log.Logger;

public abstract class Task implements Runnable {
    private Exception error;
    private long delay;
    private String name;

    public Task() {
        this(0L);
    }

    public Task(long delay) {
        this.delay = delay;
    }

    public Task(String name) {
        this(name, 0L);
    }

    public Task(String name, long delay) {
        this.name = name;
        this.delay = delay;
    }

    private void runTask() {
        try {
            execute();
        } catch (Exception e) {
            error = e;
            Logger.logError("Task", e.toString(), e);
        } catch (Throwable t) {
            error = new RuntimeException(t);
            Logger.error("Task", t);
        }
        callBack(error);
    }

    public void callBack(Exception ex) {
    }

    public abstract void execute() throws Exception;

    @Override
    public void run() {
        if (name != null) {
            Thread.currentThread().setName(name);
        }
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ignored) {
            }
        }
        runTask();
    }

    public static abstract class UICallBackTask extends Task {
        private long callbackDelay;
        private WeakReference<Handler> handlerRef;

        public UICallBackTask() {
            this(0L);
        }

        public UICallBackTask(long delay) {
            // This delay applies to the UI callback; the Task run delay stays zero.
            this.callbackDelay = delay;
        }

        public abstract void callBackOnUIThread();

        @Override
        public final void callBack(Exception error) {
            // If no handler was set, or it has been garbage collected, the UI callback is dropped;
            // the error argument is not passed on.
            Handler handler = handlerRef != null ? handlerRef.get() : null;
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callBackOnUIThread();
                    }
                }, callbackDelay);
            }
        }

        @Override
        public void execute() {
        }

        public void setUIHandler(Handler handler) {
            handlerRef = new WeakReference<>(handler);
        }
    }
}
