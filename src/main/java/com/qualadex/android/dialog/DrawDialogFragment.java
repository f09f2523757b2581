/*
 * Shows a drawing surface over a flashcard's image and saves the drawing back to that flashcard.
 * newInstance stores the flashcard state and an edit flag in the arguments, onCreate reads them
 * back, and onCreateView uses them to load the current image through Picasso and to lock the
 * controls when editing is off. On Save the drawing is written to the flashcard's local image
 * path, the state is pointed at that path and Picasso's cached copy is dropped so later loads show
 * the new file.
 */
package com.qualadex.android.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.ui.DrawView;
import com.squareup.picasso.Picasso;

public class DrawDialogFragment extends SuperDialogFragment implements View.OnClickListener {

    /**
     * Argument keys shared by newInstance and onCreate; both sides must use the same constant.
     */
    private static final String FLASHCARD_STATE = "flashcard_state";
    private static final String EDIT_ENABLED = "edit_enabled";

    private FlashcardState mFlashcardState;
    private boolean mEditEnabled;
    private DrawView mDrawView;
    private TextView mClearButton;
    private Button mSaveButton;
    private ImageView mCloseButton;

    public DrawDialogFragment() {
        //Empty Constructor
    }

    /**
     * Arguments go into a Bundle so they survive the system recreating the fragment; a null
     * flashcard state means no image is loaded and Save only closes the dialog.
     */
    public static DrawDialogFragment newInstance(@Nullable FlashcardState flashcardState, boolean isEditEnabled) {
        DrawDialogFragment fragment = new DrawDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(FLASHCARD_STATE, flashcardState);
        args.putBoolean(EDIT_ENABLED, isEditEnabled);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onClick(View v) {
        Debug.v(v);
        int id = v.getId();

        if (id == R.id.btn_close) {
            dismissAllowingStateLoss();

        } else if (id == R.id.clear) {
            mDrawView.clear();

        } else if (id == R.id.save) {
            // Without a flashcard there is no path to write to, so the dialog closes without
            // saving.
            if (mFlashcardState == null) {
                dismissAllowingStateLoss();
                return;
            }
            String imagePath = mFlashcardState.getLocalImageUrl();
            // saveDrawing reports success as a boolean; only on success does the state's image URL
            // switch to the local path.
            if (mDrawView.saveDrawing(imagePath)) {
                mFlashcardState.setImageUrl(imagePath);
                String imageFile = Utils.getImagePathIfExists(mContext, imagePath, true);
                if (!TextUtils.isEmpty(imageFile)) {
                    // Picasso caches by path, so without this a later load of the same path could
                    // show the old bitmap instead of the new drawing.
                    Picasso.get().invalidate(imageFile);
                }
            } else {
                ((BaseActivity)mContext).showMessage(R.string.cannot_write_external_storage);
            }

            // Reached after both success and failure, so a failed save shows its message and still
            // closes the dialog.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            mFlashcardState = args.getParcelable(FLASHCARD_STATE);
            mEditEnabled = args.getBoolean(EDIT_ENABLED);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDialogLayout = inflater.inflate(R.layout.fragment_scratchpad, container, false);

        mDrawView = mDialogLayout.findViewById(R.id.draw_view);

        mCloseButton = mDialogLayout.findViewById(R.id.btn_close);
        mCloseButton.setOnClickListener(this);

        mClearButton = mDialogLayout.findViewById(R.id.clear);
        mClearButton.setOnClickListener(this);

        mSaveButton = mDialogLayout.findViewById(R.id.save);
        mSaveButton.setOnClickListener(this);

        // Read-only mode: the image is still shown, but drawing, Clear and Save are all turned
        // off.
        if (!mEditEnabled) {
            mDrawView.setDrawingEnabled(false);
            mClearButton.setEnabled(false);
            mSaveButton.setEnabled(false);
        }

        if (mFlashcardState != null) {
            String imageUrl = mFlashcardState.getImageUrl();

            // The stored image URL wins; the local path is used only when the URL is empty. For
            // example, an empty URL with a non-empty local path loads the local path.
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = mFlashcardState.getLocalImageUrl();
            }

            if (!TextUtils.isEmpty(imageUrl)) {
                String imagePath = Utils.getImagePathWithUrlAsDefault(mContext, imageUrl);
                Debug.v("Loading path: %s", imagePath);

                Picasso.get()
                        .load(imagePath)
                        .resize(getResources().getDisplayMetrics().widthPixels, 0)
                        .into(mDrawView);
            }
        }

        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            // Clears the window's default background so only the inflated layout is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return mDialogLayout;
    }
}
