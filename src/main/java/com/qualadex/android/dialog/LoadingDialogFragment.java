/*
 * Shows a modal progress dialog holding one line of text that the user cannot dismiss. newInstance
 * puts the text into the arguments, onCreate copies it into mText, and onCreateDialog later builds
 * an AlertDialog around it. Callers use show(Context) to add the fragment by tag and cancel() to
 * remove it. Both calls skip the state-loss check, so they also work after the activity has saved
 * its state.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

public class LoadingDialogFragment extends DialogFragment {

    private static final String ARGS_TEXT = "args_text";

    private String mText;

    /**
     * The text passes through the arguments Bundle, so it is restored if the fragment is
     * recreated.
     */
    public static LoadingDialogFragment newInstance(@NonNull String text) {
        Debug.v();
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    public void cancel() {
        Debug.v();
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle args = getArguments();
        if (args != null) {
            mText = args.getString(ARGS_TEXT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Debug.v();
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // No parent is passed because the AlertDialog takes the view through setView.
        ViewGroup layoutView = (ViewGroup) inflater.inflate(R.layout.dialog_loading_view, null);
        TextView textView = layoutView.findViewById(R.id.text);
        textView.setText(mText);

        builder.setView(layoutView);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The fragment's flag is set as well, since DialogFragment applies it to its dialog and
        // would otherwise leave it cancelable by back press.
        setCancelable(false);

        return dialog;
    }

    public void show(@NonNull Context context) {
        Debug.v();
        // The context must be a FragmentActivity, or the cast throws ClassCastException.
        FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The tag is the class's simple name, so every instance added this way shares the same
        // tag.
        transaction.add(this, LoadingDialogFragment.class.getSimpleName());
        transaction.commitAllowingStateLoss();
    }
}
