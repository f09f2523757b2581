/*
 * Shows a list of Imagery items in a closable overlay built on BaseDialogFragment. newInstance
 * puts the list into the arguments Bundle under "key_assets". onCreateView inflates the overlay,
 * makes this fragment the close button's listener, reads the list back into mImages and then calls
 * displayContent.
 */
package com.qualadex.android.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.Imagery;

import java.util.ArrayList;

public class ImagesDialogFragment extends BaseDialogFragment {

    public ImagesDialogFragment() {
        //Empty Constructor
    }

    public static ImagesDialogFragment newInstance(ArrayList<? extends Imagery> imagesList) {
        Debug.v(imagesList);

        ImagesDialogFragment fragment = new ImagesDialogFragment();

        Bundle args = new Bundle();
        // The list goes in the arguments rather than a field so it outlives recreation of the
        // fragment by the system.
        args.putParcelableArrayList("key_assets", imagesList);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v("ImagesDialogFragment setup");

        mDialogLayout = inflater.inflate(R.layout.fragment_image_overlay, container, false);

        mDialogLayout.findViewById(R.id.btn_close).setOnClickListener(this);
        mMainImage = mDialogLayout.findViewById(R.id.main_image);

        // Get core data
        Bundle args = getArguments();
        // Without arguments, mImages is left unassigned here before displayContent runs.
        if (args != null) {
            mImages = args.getParcelableArrayList("key_assets");
        }

        displayContent();

        return mDialogLayout;
    }
}
