package com.qualadex.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Super dialog fragment with common functionality.
 */
public abstract class SuperDialogFragment extends DialogFragment {

    public interface OnDismissListener {

        /**
         * Will be called when the dialog is dismissed.
         *
         * @param result result of the dismissal, can be null.
         */
        void onDismiss(String result);
    }

    protected static final String KEY_NAVIGATION_ITEM = "key_navigation_item";

    protected Context mContext;
    protected LoaderManager mLoaderManager;

    protected NavigationItemAsset mNavigationItemAsset;

    private String mDismissResult;
    private OnDismissListener mOnDismissListener;
    protected View mDialogLayout;

    /**
     * Dismiss the dialog with a specific result.
     *
     * @param result the desired result.
     */
    void dismissWithResult(@NonNull String result) {
        mDismissResult = result;

        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        mContext = getActivity();
        mLoaderManager = LoaderManager.getInstance(this);
        setStyle(STYLE_NO_FRAME, R.style.HLT_NoActionBar);
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);

        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(mDismissResult);
        }
    }

    /**
     * Set a dismiss listener to respond to appropriate result interactions with the user.
     *
     * @param onDismissListener the listener to set. Null to remove current listener.
     */
    public void setOnDismissListener(@Nullable OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }
}
