/*
 * Shows one exam or study strategy, loaded in the background, inside the pager screen it shares
 * with its base class. onActivityCreated starts the strategy loader, and onCreateLoader and
 * onLoadFinished handle only that loader's id, passing any other id to the base class.
 * onCreateView builds the page and its previous and flip buttons, and both it and the load
 * callback call updateView.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.R;
import com.qualadex.android.loader.StrategyAssetLoader;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.ui.ContentSmartView;

public abstract class BaseStrategiesFragment extends BasePagerLoaderFragment {

    /**
     * Loader id used to tell this loader apart from any the base class runs, so it must not clash
     * with theirs.
     */
    private static final int STRATEGY_LOADER = 150;

    protected ContentSmartView mContent;

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);

        mLoaderManager.initLoader(STRATEGY_LOADER, null, this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == STRATEGY_LOADER) {
            // The loader is keyed by the navigation item and the current asset's id as a string,
            // so mAsset must already be set here.
            return new StrategyAssetLoader(mContext, mNavigationItemAsset, String.valueOf(mAsset.getId()));
        } else {
            return super.onCreateLoader(id, args);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The layout is inflated with an inflater built from mContext, not with the one passed in.
        LayoutInflater myInflater = LayoutInflater.from(mContext);
        mView = myInflater.inflate(R.layout.fragment_strategy, parent, false);

        mContent = mView.findViewById(R.id.content);

        Button viewFlipper = mView.findViewById(R.id.lbl_flip);
        viewFlipper.setOnClickListener(this);

        View previous = mView.findViewById(R.id.btn_previous);
        previous.setOnClickListener(this);
        // The dedicated next button is always hidden; moving forward goes through the flip button,
        // which reads Next or Done depending on bHasNext.
        mView.findViewById(R.id.btn_next).setVisibility(View.INVISIBLE);

        if (!bHasPrevious) previous.setVisibility(View.INVISIBLE);
        viewFlipper.setText(bHasNext ? R.string.next : R.string.done);

        updateView(0);
        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (loader.getId() == STRATEGY_LOADER) {
            // The result is cast according to the navigation destination; if it is neither
            // strategy type, mAsset is left unchanged but the view is still updated.
            if (NavigationDestination.isExamStrategy(mNavigationItemAsset.getNavigationDestination())) {
                mAsset = (ExamStrategyAsset) data;
            } else if (NavigationDestination.isStudyStrategy(mNavigationItemAsset.getNavigationDestination())) {
                mAsset = (StudyStrategyAsset) data;
            }
            updateView(STRATEGY_LOADER);
        } else {
            super.onLoadFinished(loader, data);
        }
    }
}
