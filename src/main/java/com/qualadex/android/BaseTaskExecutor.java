package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs {@link BaseTask}s one after the other, in the order they were queued, on a background thread.
 */
public abstract class BaseTaskExecutor {

    protected final Context mContext;
    protected final ExecutorService mExecutorService;

    protected BaseTaskExecutor(@NonNull Context context) {
        mContext = context.getApplicationContext();
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    /**
     * @return the executor the tasks run on, e.g. for listeners that must run after the queued tasks.
     */
    @NonNull
    public Executor getExecutor() {
        return mExecutorService;
    }
}
