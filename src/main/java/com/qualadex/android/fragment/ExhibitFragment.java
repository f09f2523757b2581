/*
 * Shows the content of one asset in a ContentWebView. newInstance packs the navigation item and
 * the asset into the arguments, and onCreate reads the asset back. onCreateView then picks the
 * text to show by the asset's type and hands both the asset and the text to the web view.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.ExhibitAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.ContentWebView;

public class ExhibitFragment extends BaseFragment {

    /** The asset to display. */
    private BaseAsset mAsset;

    /** Key to fetch asset argument. */
    private static final String KEY_ASSET = "key_asset";

    public static ExhibitFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                              @NonNull BaseAsset asset) {
        Debug.v();
        ExhibitFragment fragment = new ExhibitFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable(KEY_ASSET, asset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The asset is read under the same KEY_ASSET that newInstance wrote it with.
            mAsset = bundle.getParcelable(KEY_ASSET);
        }

        Debug.v("asset: %s", mAsset);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_exhibit, container, false);

        ContentWebView contentWebView = mView.findViewById(R.id.content_web_view);

        String content = null;
        // An ExhibitAsset supplies its raw content and a TopicAsset its content. Any other asset
        // type is passed to the web view with null content.
        if (mAsset instanceof ExhibitAsset) {
            content = ((ExhibitAsset) mAsset).getRawContent();
        } else if (mAsset instanceof TopicAsset) {
            content = ((TopicAsset) mAsset).getContent();
        }

        contentWebView.setContent(mAsset, content);
        // Labels the view with the asset id, so an asset with id 42 becomes "exhibit_42".
        contentWebView.setContentDescription("exhibit_" + mAsset.getId());

        return mView;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void updateView(int status) {

    }
}
