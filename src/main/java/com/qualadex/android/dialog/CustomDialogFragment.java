/*
 * Builds an AlertDialog from texts, resource ids and click listeners kept in the fields of a
 * DialogFragment. Builder writes straight into one fragment instance, create hands out that same
 * instance, and show adds it to the activity's fragment manager. onCreateDialog then reads the
 * fields to assemble the dialog. onSaveInstanceState and onCreate carry the texts and resource ids
 * across a recreation, while the listeners live only in memory.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.Debug;

/**
 * The app's alert dialog: an icon, a title, a subtitle, a graphic and up to three buttons.
 * Made with {@link Builder}.
 */
public class CustomDialogFragment extends DialogFragment {

    /**
     * Set only by Builder and used by show, which casts it to FragmentActivity, so the Builder
     * must be given a FragmentActivity for show to work.
     */
    private Context mContext;
    /**
     * Drawable id of the icon; 0, the int default, means no icon is set.
     */
    @DrawableRes
    private int mIcon;
    /**
     * Layout id of the graphic; 0 means no view is added to the dialog.
     */
    @LayoutRes
    private int mGraphicLayout;
    private CharSequence mTitle;
    private CharSequence mSubTitle;
    /**
     * A null text leaves its button out of the dialog, and the listener beside it is only used
     * when the text is set.
     */
    private CharSequence mPositiveText;
    private CharSequence mNegativeText;
    private CharSequence mNeutralText;
    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;
    private DialogInterface.OnClickListener mNeutralListener;

    public static class Builder {

        private final Context mContext;
        /**
         * The fragment is made together with the Builder and every setter writes into it at once,
         * so create returns this very object and setters called after create still change it.
         */
        private final CustomDialogFragment mFragment = new CustomDialogFragment();

        public Builder(@NonNull Context context) {
            mContext = context;
            mFragment.mContext = context;
        }

        public Builder setIcon(@DrawableRes int icon) {
            mFragment.mIcon = icon;
            return this;
        }

        /**
         * @param graphicLayout a layout (a graphic) shown in the dialog below the subtitle
         */
        public Builder setGraphicLayout(@LayoutRes int graphicLayout) {
            mFragment.mGraphicLayout = graphicLayout;
            return this;
        }

        public Builder setTitle(@StringRes int title) {
            // The resource is resolved to text now, with the Builder's context, so the fragment
            // holds plain text that can go into the saved state.
            return setTitle(mContext.getString(title));
        }

        public Builder setTitle(@Nullable CharSequence title) {
            mFragment.mTitle = title;
            return this;
        }

        public Builder setSubTitle(@StringRes int subTitle) {
            return setSubTitle(mContext.getString(subTitle));
        }

        public Builder setSubTitle(@Nullable CharSequence subTitle) {
            mFragment.mSubTitle = subTitle;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            // Sets the flag on the DialogFragment itself, which passes it on to the dialog it
            // creates.
            mFragment.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(@StringRes int text, @Nullable DialogInterface.OnClickListener listener) {
            // The listener may be null; the button is still shown, and a click then only closes
            // the dialog.
            mFragment.mPositiveText = mContext.getString(text);
            mFragment.mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(@StringRes int text, @Nullable DialogInterface.OnClickListener listener) {
            mFragment.mNegativeText = mContext.getString(text);
            mFragment.mNegativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(@StringRes int text, @Nullable DialogInterface.OnClickListener listener) {
            mFragment.mNeutralText = mContext.getString(text);
            mFragment.mNeutralListener = listener;
            return this;
        }

        @NonNull
        public CustomDialogFragment create() {
            return mFragment;
        }
    }

    /**
     * Made anew with its activity (the phone turned): the texts come back from the saved state. The listeners
     * cannot; they belonged to the screen that is gone, so a dialog whose buttons acted on it closes.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mIcon = savedInstanceState.getInt("icon");
            mGraphicLayout = savedInstanceState.getInt("graphicLayout");
            mTitle = savedInstanceState.getCharSequence("title");
            mSubTitle = savedInstanceState.getCharSequence("subTitle");
            mPositiveText = savedInstanceState.getCharSequence("positiveText");
            mNegativeText = savedInstanceState.getCharSequence("negativeText");
            mNeutralText = savedInstanceState.getCharSequence("neutralText");
            if (savedInstanceState.getBoolean("hadListeners")) {
                // Turning the dialog off first keeps the recreated fragment from building a window
                // for it, and dismiss then removes the fragment.
                setShowsDialog(false);
                dismiss();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("icon", mIcon);
        outState.putInt("graphicLayout", mGraphicLayout);
        outState.putCharSequence("title", mTitle);
        outState.putCharSequence("subTitle", mSubTitle);
        outState.putCharSequence("positiveText", mPositiveText);
        outState.putCharSequence("negativeText", mNegativeText);
        outState.putCharSequence("neutralText", mNeutralText);
        // One flag covers all three listeners: a dialog whose buttons only close it, such as an OK
        // button with a null listener, saves false and is shown again after recreation.
        outState.putBoolean("hadListeners", mPositiveListener != null || mNegativeListener != null || mNeutralListener != null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Debug.v("title: %s", mTitle);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(mTitle)
                .setMessage(mSubTitle);
        if (mIcon != 0) {
            builder.setIcon(mIcon);
        }
        if (mGraphicLayout != 0) {
            // Inflated with no parent, so the root's layout parameters from the file are not
            // applied and the dialog places the view itself.
            builder.setView(LayoutInflater.from(requireActivity()).inflate(mGraphicLayout, null));
        }
        if (mPositiveText != null) {
            builder.setPositiveButton(mPositiveText, mPositiveListener);
        }
        if (mNegativeText != null) {
            builder.setNegativeButton(mNegativeText, mNegativeListener);
        }
        if (mNeutralText != null) {
            builder.setNeutralButton(mNeutralText, mNeutralListener);
        }
        return builder.create();
    }

    /**
     * Shows the dialog in the activity of the context it was built with.
     */
    public void show() {
        Debug.v();
        // The tag is the class's simple name, the same for every dialog shown this way.
        show(((FragmentActivity) mContext).getSupportFragmentManager(), CustomDialogFragment.class.getSimpleName());
    }
}
