/*
 * Shows one mnemonic's title and content in a closable overlay built on BaseDialogFragment.
 * newInstance stores the mnemonic list under "key_assets". onCreateView takes the id of the first
 * entry and loads the full mnemonic through AssetHelper. It puts the title into its TextView and
 * the raw content into mContent, then calls displayContent. When the load gives nothing or leaves
 * a value empty, a string resource is shown in its place.
 */
package com.qualadex.android.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.MnemonicAsset;

import java.util.ArrayList;

public class MnemonicsDialogFragment extends BaseDialogFragment {

    public MnemonicsDialogFragment() {
        //Empty Constructor
    }

    public static MnemonicsDialogFragment newInstance(ArrayList<MnemonicAsset> mnemonicList) {
        Debug.v(mnemonicList);
        MnemonicsDialogFragment fragment = new MnemonicsDialogFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("key_assets", mnemonicList);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v("MnemonicsDialogFragment setup");

        mDialogLayout = inflater.inflate(R.layout.fragment_mnemonics_overlay, container, false);

        mDialogLayout.findViewById(R.id.btn_close).setOnClickListener(this);
        mContentView = mDialogLayout.findViewById(R.id.content);

        // Get core data
        String mnemonicTitle = null;
        Bundle args = getArguments();
        if (args != null) {
            ArrayList<MnemonicAsset> mnemonics = args.getParcelableArrayList("key_assets");
            if (mnemonics != null) {
                // Only the first entry is used, and only for its id, so the list must hold at
                // least one item.
                MnemonicAsset mnemonicPreview = mnemonics.get(0);
                // The id is passed as a String, so for example id 42 is looked up as "42".
                MnemonicAsset mnemonicAsset = AssetHelper.loadMnemonic(mContext.getContentResolver(), String.valueOf(mnemonicPreview.getId()));
                if (mnemonicAsset != null) {
                    Debug.v("Get content");
                    mnemonicTitle = mnemonicAsset.getTitle();
                    mContent = mnemonicAsset.getRawContent();
                }
            }
        }

        // The title falls back when the arguments, the list or the loaded asset are missing, or
        // when the title is empty.
        if (TextUtils.isEmpty(mnemonicTitle)) {
            mnemonicTitle = getString(R.string.could_not_retrieve_mnemonic_title);
        }

        // The same fallback applies to the content, so mContent is never empty when displayContent
        // runs.
        if (TextUtils.isEmpty(mContent)) {
            mContent = getString(R.string.could_not_retrieve_mnemonic_content);
        }

        TextView titleTextView = mDialogLayout.findViewById(R.id.mnemonics_title);
        titleTextView.setText(mnemonicTitle);

        displayContent();

        return mDialogLayout;
    }
}
