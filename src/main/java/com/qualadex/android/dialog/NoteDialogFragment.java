/*
 * Lets the user create, view, edit or delete a note attached to an asset. newInstance packs the
 * navigation item, optional note state and assets into the arguments, and onCreate restores them
 * before onCreateView runs. onCreateView then picks create or view mode depending on whether a
 * note state exists. Saving either builds a new note through AssetHelper or updates the existing
 * one. Deleting asks for confirmation and marks the note as deleted. Both paths persist through
 * AssetHelper.saveState, record an analytics event and end in close(), which hands the note state
 * to the optional listener and dismisses the dialog.
 */
package com.qualadex.android.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.Syncable;

import java.util.HashMap;

/**
 * Note Dialog Fragment.
 */
public class NoteDialogFragment extends SuperDialogFragment implements View.OnClickListener {

    /**
     * Callback that close() invokes just before dismissing; register it with setOnUpdateListener.
     */
    public interface OnUpdateListener {
        void onUpdate(@NonNull NoteState noteState);
    }

    /**
     * Argument keys read back in onCreate; the navigation item uses a literal key that must match
     * in both newInstance and onCreate.
     */
    private static final String KEY_NOTE_STATE = "key_note_state";
    private static final String KEY_NOTABLE_ASSET = "key_notable_asset";
    private static final String KEY_CONTEXT_ASSET = "key_context_asset";

    /**
     * Null means no note exists yet; this decides create versus update in save() and the title and
     * delete button in onCreateView.
     */
    private NoteState mNoteState;
    private Syncable mNotableAsset;
    private Syncable mContextAsset;
    private TextView mTitleText;
    private Button mSubmitButton;
    private EditText mInputText;
    private ImageView mCloseButton;
    private ImageView mDeleteButton;
    private OnUpdateListener mOnUpdateListener;

    public NoteDialogFragment() {
        //Empty Constructor
    }

    /**
     * Create new instance of NoteDialogFragment preloaded with some data.
     *
     * @param navigationItem The navigation item that will house the note.
     * @param noteState The note's current state.
     * @param notableAsset The notable asset that the note will be attached to.
     * @param contextAsset The context asset.
     * @return A NoteDialogFragment instance.
     */
    public static <T extends Syncable> NoteDialogFragment newInstance(@NonNull NavigationItemAsset navigationItem,
                                                                      @Nullable NoteState noteState,
                                                                      @Nullable T notableAsset,
                                                                      @Nullable T contextAsset) {
        Debug.v();
        // Assets are cast to Parcelable for the Bundle, so a non-null Syncable that is not
        // Parcelable throws ClassCastException here; null assets pass through the cast unchanged.
        NoteDialogFragment fragment = new NoteDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item", navigationItem);
        args.putParcelable(KEY_NOTE_STATE, noteState);
        args.putParcelable(KEY_NOTABLE_ASSET, (Parcelable) notableAsset);
        args.putParcelable(KEY_CONTEXT_ASSET, (Parcelable) contextAsset);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Invoked when a save note is submitted.
     */
    private void save() {
        Debug.v();
        String content = mInputText.getText().toString();

        HashMap<String, String> properties = new HashMap<>();
        // The same asset id and type properties are attached to both the created and the edited
        // event.
        properties.put(getString(R.string.property_asset_id), String.valueOf(mNotableAsset.getId()));
        properties.put(getString(R.string.property_asset_type), mNotableAsset.getType());

        // A missing state means this save creates the note; otherwise the existing note is changed
        // in place.
        if (mNoteState == null) {
            // Create a note.
            mNoteState = AssetHelper.createNoteState(mNotableAsset, mContextAsset, content);

            Analytics.getInstance().trackEvent(R.string.event_created_note, properties);

        } else {
            // Update the existing note.
            long updateTime = System.currentTimeMillis();

            // The update time is taken from the wall clock at save, and the content is replaced
            // with the whole current input text.
            mNoteState.setUpdatedAt(updateTime);
            mNoteState.setContent(content);

            Analytics.getInstance().trackEvent(R.string.event_edited_note, properties);

        }

        // Save current State to database.
        AssetHelper.saveState(mContext, mNoteState);

        // UX
        close();
    }

    private void delete() {
        Debug.v();
        // Delete sits on the negative button of the confirmation dialog; Cancel has no listener,
        // so it only closes the confirmation and leaves the note untouched.
        new CustomDialogFragment.Builder(mContext)
                .setIcon(R.drawable.ic_alert)
                .setSubTitle(R.string.delete_note_confirmation)
                .setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Debug.v();
                        long updateTime = System.currentTimeMillis();
                        // A soft delete: the note is flagged as deleted and timestamped, then
                        // saved through the same saveState path rather than being removed.
                        mNoteState.setUpdatedAt(updateTime);
                        mNoteState.setDeleted(true);

                        // Save current State to database.
                        AssetHelper.saveState(mContext, mNoteState);

                        // Cleared after the deleted state is saved, so this fragment no longer
                        // holds the deleted note.
                        mNoteState = null;

                        HashMap<String, String> properties = new HashMap<>();
                        properties.put(getString(R.string.property_asset_id), String.valueOf(mNotableAsset.getId()));
                        properties.put(getString(R.string.property_asset_type), mNotableAsset.getType());
                        Analytics.getInstance().trackEvent(R.string.event_deleted_note, properties);

                        // UX
                        close();
                    }
                })
                .setNeutralButton(android.R.string.cancel, null)
                .create()
                .show(getParentFragmentManager(), CustomDialogFragment.class.getSimpleName());
    }

    /**
     * Invoked when the note should close.
     */
    private void close() {
        Debug.v();

        // The listener is optional; without one, closing only dismisses the dialog.
        if (mOnUpdateListener != null) {
            mOnUpdateListener.onUpdate(mNoteState);
        }

        // Allowing state loss lets the dialog close even after the host has saved its state,
        // instead of throwing.
        dismissAllowingStateLoss();
    }

    /**
     * Makes the dialog window resize for the soft keyboard.
     */
    private void setSoftInputModeResize() {
        Debug.v();
        // Both the dialog and its window are checked for null before use.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // The window resizes for the soft keyboard so the input and bottom bar stay
                // visible above it.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Debug.v();

        // Hide keyboard on any button click
        Utils.hideKeyboard(mContext, mInputText);

        int id = v.getId();
        if (id == R.id.button_submit) {
            save();

        } else if (id == R.id.button_delete) {
            delete();

        } else if (id == R.id.close) {
            // Only the close button records a dismissal event; save and delete record their own
            // events before closing.
            Analytics.getInstance().trackEvent(R.string.event_dismissed_notes_screen);
            close();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle args = getArguments();
        if (args != null) {
            // These fields must be filled here, because onCreateView reads the navigation item and
            // note state to build its title.
            mNavigationItemAsset = args.getParcelable("key_navigation_item");
            mNoteState = args.getParcelable(KEY_NOTE_STATE);
            mNotableAsset = (Syncable) args.getParcelable(KEY_NOTABLE_ASSET);
            mContextAsset = (Syncable) args.getParcelable(KEY_CONTEXT_ASSET);
        }

        // Logged every time onCreate runs, which includes when the fragment is recreated.
        Analytics.getInstance().trackEvent(R.string.event_viewed_notes_screen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        mDialogLayout = inflater.inflate(R.layout.fragment_note, container, false);

        // Give initial focus to the bottom bar instead of the text input.
        View bottomBar = mDialogLayout.findViewById(R.id.bottom_bar);
        bottomBar.requestFocus();

        mCloseButton = mDialogLayout.findViewById(R.id.close);
        mCloseButton.setOnClickListener(this);

        mTitleText = mDialogLayout.findViewById(R.id.title);

        mSubmitButton = mDialogLayout.findViewById(R.id.button_submit);
        mSubmitButton.setOnClickListener(this);

        mDeleteButton = mDialogLayout.findViewById(R.id.button_delete);
        mDeleteButton.setOnClickListener(this);

        mInputText = mDialogLayout.findViewById(R.id.text_input);
        // The cursor shows only while the input has focus; this pairs with the
        // setCursorVisible(false) call further down.
        mInputText.setOnFocusChangeListener((v, hasFocus) -> {
            // Toggle cursor.
            mInputText.setCursorVisible(hasFocus);
        });
        mInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Submit is enabled only for non-empty text. For an existing note, setText below
                // fires this watcher and enables Submit, but the later setEnabled(false) turns it
                // off again, so Submit unlocks only after the user edits the text.
                mSubmitButton.setEnabled(!TextUtils.isEmpty(editable.toString()));
            }
        });

        // Initialize fragment based on current state.
        if (mNoteState == null) {
            // In create mode there is nothing to delete, so the delete button is removed from the
            // layout.
            mTitleText.setText(mContext.getString(R.string.create_a_note_for_x, mNavigationItemAsset.getName()));
            mDeleteButton.setVisibility(View.GONE);
        } else {
            // In view mode the delete button is shown and the input is filled with the stored
            // content.
            mTitleText.setText(mContext.getString(R.string.view_note_for_x, mNavigationItemAsset.getName()));
            mDeleteButton.setVisibility(View.VISIBLE);
            mInputText.setText(mNoteState.getContent());
        }

        // Enable keyboard resize.
        setSoftInputModeResize();

        // Hide cursor until textField is focused on.
        mInputText.setCursorVisible(false);

        // By default, this button should initially be disabled.
        mSubmitButton.setEnabled(false);

        return mDialogLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        // Posted to the layout's queue so it runs after onResume returns, which applies the resize
        // mode again on every resume.
        mDialogLayout.post(this::setSoftInputModeResize);
    }

    /**
     * Set listener that receives the note state when the dialog closes.
     *
     * @param onUpdateListener The listener.
     */
    public void setOnUpdateListener(@NonNull OnUpdateListener onUpdateListener) {
        // The listener lives only in a field, not in the arguments, so a recreated fragment has no
        // listener until it is set again.
        Debug.v();
        mOnUpdateListener = onUpdateListener;
    }
}
