/*
 * Declares a package-private contract with a single bind operation.
 */
package com.qualadex.android.adapter;

interface ViewHolderBinder {

    /**
     * No arguments or result, so implementers act on their own state.
     */
    void bind();

}
