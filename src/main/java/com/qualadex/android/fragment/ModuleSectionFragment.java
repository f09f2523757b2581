/*
 * Shows one module section in a fragment. The factory packs the section and a completion-page flag
 * into the arguments bundle, onCreate reads them back, and onCreateView inflates the layout and
 * fills the title and HTML content from that section. The flag chooses between the completion HTML
 * with the complete view left showing, and the description with that view hidden.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.R;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.ui.ContentSmartView;

public class ModuleSectionFragment extends BaseFragment {

	private static final String KEY_MODULE_SECTION = "key_module_section";
	private static final String KEY_COMPLETION_PAGE = "key_completion_page";

	/**
	 * Arguments set here are restored by the framework when the fragment is recreated, so both
	 * values still reach onCreate after a configuration change.
	 */
	public static ModuleSectionFragment newInstance(@NonNull ModuleSectionAsset moduleSection, boolean showCompletionPage) {
		ModuleSectionFragment fragment = new ModuleSectionFragment();

		Bundle args = new Bundle();
		args.putParcelable(KEY_MODULE_SECTION, moduleSection);
		args.putBoolean(KEY_COMPLETION_PAGE, showCompletionPage);
		fragment.setArguments(args);

		return fragment;
	}

    private ModuleSectionAsset mModuleSectionAsset;
    private boolean mCompletionPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // With no arguments both fields keep their defaults, a null section and false.
        if (args != null) {
            mModuleSectionAsset = args.getParcelable(KEY_MODULE_SECTION);
            mCompletionPage = args.getBoolean(KEY_COMPLETION_PAGE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_module_section, container, false);

        View completeView = mView.findViewById(R.id.complete);
        TextView titleView = (TextView) mView.findViewById(R.id.title);
        ContentSmartView descriptionView = (ContentSmartView) mView.findViewById(R.id.description);

        if (mCompletionPage) {
            descriptionView.setContent(null, mModuleSectionAsset.getCompletionPageHtml());
        } else {
            completeView.setVisibility(View.GONE);
            descriptionView.setContent(null, mModuleSectionAsset.getDescription());
        }
        // The title is set in both cases.
        titleView.setText(mModuleSectionAsset.getTitle());

        return mView;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void updateView(int loaderId) {

    }
}
