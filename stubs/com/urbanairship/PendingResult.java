// Stand-in for Airship's PendingResult (com.urbanairship, see UAirship): a result that callbacks get
// once it is set.
package com.urbanairship;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class PendingResult<T> {

    private final List<ResultCallback<T>> mCallbacks = new ArrayList<>();
    private boolean mHasResult;
    private T mResult;

    public void addResultCallback(@NonNull ResultCallback<T> callback) {
        synchronized (this) {
            if (!mHasResult) {
                mCallbacks.add(callback);
                return;
            }
        }
        // In this stub, callbacks run on the calling thread; Airship's PendingResult posts them
        // through a Looper.
        callback.onResult(mResult);
    }

    public void setResult(@Nullable T result) {
        List<ResultCallback<T>> callbacks;
        synchronized (this) {
            if (mHasResult) {
                return;
            }
            mHasResult = true;
            mResult = result;
            callbacks = new ArrayList<>(mCallbacks);
            mCallbacks.clear();
        }
        for (ResultCallback<T> callback : callbacks) {
            callback.onResult(result);
        }
    }
}
