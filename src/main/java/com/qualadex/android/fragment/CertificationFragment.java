/*
 * Displays one certification, loaded in the background by the navigation item's resource id. Its
 * name, certificate number and description go into three views. onCreateView looks the views up,
 * and onActivityCreated, which runs after the view exists, starts the loader, so the views are set
 * before onLoadFinished writes to them. The toolbar shows the navigation item's name on each
 * resume.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.loader.CertificationLoader;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentSmartView;

/**
 * The details of a certification: its name, number and description.
 */
public class CertificationFragment extends BaseFragment {

    private static final int LOADER_CERTIFICATION = 100;

    private TextView mTitleView;
    private TextView mSubtitleView;
    private ContentSmartView mDescriptionView;

    public static CertificationFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItem: %s", navigationItemAsset);

        CertificationFragment fragment = new CertificationFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader keeps the loader across recreation, so the certification is loaded once and
        // delivered again to the new views. No args are needed because onCreateLoader reads the
        // navigation item field.
        mLoaderManager.initLoader(LOADER_CERTIFICATION, null, this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v(id);

        if (id == LOADER_CERTIFICATION) {
            // Keyed by the navigation item's resource id rather than by anything in the args
            // bundle.
            return new CertificationLoader(mContext, mNavigationItemAsset.getResourceId());
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_certification, container, false);

        mTitleView = mView.findViewById(R.id.title);
        mSubtitleView = mView.findViewById(R.id.subtitle);
        mDescriptionView = mView.findViewById(R.id.content);

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v(data);

        if (loader.getId() == LOADER_CERTIFICATION) {
            // A null or other result leaves the views unchanged.
            if (data instanceof CertificationAsset) {
                CertificationAsset certification = (CertificationAsset) data;
                // The display name comes already styled as Spanned text.
                mTitleView.setText(certification.getDisplayNameAsSpanned());
                mSubtitleView.setText(certification.getCertificateNumber());
                // The description is HTML and goes to the content view together with the
                // certification itself.
                mDescriptionView.setContent(certification, certification.getDescriptionHtml());
            }
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        setToolbarTitle(mNavigationItemAsset.getName());
    }

    @Override
    public void updateView(int loaderId) {
    }

    @Override
    public void onClick(View view) {
    }
}
