/*
 * Shows a searchable list of drugs and opens a drug's detail screen when one is tapped, or the
 * upgrade screen if the user lacks access. Each change to the search text runs a drug search whose
 * results replace the adapter's data. The inner adapter reads the fragment's mHasAccess at tap
 * time, so the access check refreshed in onResume governs every row click. onCreateView must run
 * before onResume, which uses the search and recycler views it creates.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.fdb.FdbData;
import com.qualadex.android.fdb.model.DrugSearch;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;

import io.realm.RealmResults;

public class DrugListFragment extends BaseFragment implements SearchView.OnQueryTextListener {

    private DrugRecycleAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SearchView mSearchView;
    /**
     * Set by updateAccess on each resume and read by the row click handlers.
     */
    private boolean mHasAccess;

    public DrugListFragment() {
        // Required empty public constructor
    }

    /**
     * The asset goes into the arguments under the same key the other fragment factory below uses
     * for its navigation item.
     */
    public static DrugListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        DrugListFragment fragment = new DrugListFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Grants access only for an active trial or when no upgrade is offered; every other upgrade
     * status denies it.
     */
    private void updateAccess() {
        Debug.v();
        mHasAccess = false;

        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
        UserHelper.UpgradeStatus.Status status = upgradeStatus.status;

        mHasAccess = status == UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE ||
                status == UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE;

        Debug.v("hasAccess: %b", mHasAccess);
    }

    // required empty implementation of OnClickListener
    @Override
    public void onClick(View v) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_dispensable_drug_list, container, false);

        mAdapter = new DrugRecycleAdapter(mContext);

        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);

        mSearchView = mView.findViewById(R.id.search);
        mSearchView.setOnQueryTextListener(this);
        return mView;
    }

    /**
     * Searching happens as the user types, so submit is not handled and false leaves the
     * SearchView's default behaviour in place.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Every keystroke runs a fresh search and swaps the whole result set into the adapter, which
     * triggers a full redraw.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        Debug.v(newText);
        RealmResults<DrugSearch> drugResult = FdbData.getInstance().searchDrug(newText);
        mAdapter.setDrugData(drugResult);
        return false;
    }

    /**
     * Clears the query without submitting it and moves focus to the list, then re-checks access so
     * a purchase made elsewhere takes effect on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        App app = App.getInstance(mContext);
        setToolbarTitle(app.getProductName());
        mSearchView.setQuery(null, false);
        mRecyclerView.requestFocus();
        updateAccess();
    }

    @Override
    public void updateView(int status) {
    }

    /**
     * A non-static inner class, so the click handlers can read the fragment's mHasAccess.
     */
    public class DrugRecycleAdapter extends RecyclerView.Adapter<DrugRecycleAdapter.ViewHolderItem> {

        private final android.content.Context mContext;
        private RealmResults<DrugSearch> mDrugData;

        private DrugRecycleAdapter(@NonNull android.content.Context context) {
            mContext = context;
        }

        /**
         * Replaces the current results and redraws all rows; null leaves the list empty.
         */
        void setDrugData(RealmResults<DrugSearch> drugData) {
            mDrugData = drugData;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull DrugRecycleAdapter.ViewHolderItem holder, int position) {
            holder.bind();
        }

        @Override
        public int getItemCount() {
            // Before the first search the data is null, and the list shows zero rows.
            if (mDrugData != null) {
                return mDrugData.size();
            } else {
                return 0;
            }
        }

        @NonNull
        @Override
        public DrugRecycleAdapter.ViewHolderItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolderItem(LayoutInflater.from(mContext).inflate(R.layout.item_drug, parent, false));
        }

        class ViewHolderItem extends RecyclerView.ViewHolder {

            private TextView mTextView;

            ViewHolderItem(@NonNull View itemView) {
                super(itemView);
                mTextView = (TextView) itemView.findViewById(R.id.name);
            }

            /**
             * Reads the row from the holder's current adapter position rather than the position
             * passed to onBindViewHolder.
             */
            void bind() {
                if (mDrugData != null) {
                    DrugSearch drugSearch = mDrugData.get(getAdapterPosition());
                    if (drugSearch != null) {
                        mTextView.setText(drugSearch.name);
                        // Generic drugs are shown in bold and all others in normal weight.
                        mTextView.setTypeface(null, (drugSearch.is_generic) ? Typeface.BOLD : Typeface.NORMAL);
                        mTextView.setOnClickListener(v -> {
                            // The keyboard is hidden first so it does not stay over the next
                            // screen.
                            Utils.hideKeyboard(mContext, v);
                            if (mHasAccess) {
                                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                                navigationItemAsset.setNavigationDestination("internal_fdb_drug");
                                // The generic drug id is cast to int to fit the navigation asset's
                                // extra.
                                navigationItemAsset.setExtraInt((int) drugSearch.generic_drug_id);
                                // The context is cast to Activity, so the adapter needs an
                                // Activity context for navigation to work.
                                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                            } else {
                                FragmentFactory.showUpgradeScreen(mContext);
                            }
                        });
                    }
                }
            }
        }
    }
}
