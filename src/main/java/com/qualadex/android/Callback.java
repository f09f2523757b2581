package com.qualadex.android;

/**
 * Tells the caller of a background operation (e.g. a state upload) whether it succeeded.
 */
public interface Callback {
    void onCompleted(boolean success);
}
