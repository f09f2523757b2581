package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A unit of background work that a {@link BaseTaskExecutor} runs on its executor.
 */
public abstract class BaseTask implements Runnable {

    protected final Context mContext;

    protected BaseTask(@NonNull Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The work of the task, run on the executor's thread.
     */
    protected abstract void processTask();

    @Override
    public void run() {
        try {
            processTask();
        } catch (Exception e) {
            // A failing task must not take the executor's thread (and the app) down with it.
            Debug.e(e);
        }
    }
}
