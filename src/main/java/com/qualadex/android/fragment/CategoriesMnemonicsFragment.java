/*
 * Shows mnemonic categories or a searchable list of mnemonics, reusing the parent's loading and
 * list setup with its own adapter and layout. createAdapter makes the mnemonic adapter and tells
 * it from the arguments whether to list mnemonics instead of categories. onCreateView inflates a
 * layout with a search field, wires up the shared list and then seeds the adapter. Each change of
 * the query text goes to the adapter as a new search.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.CategoriesItemAdapter;
import com.qualadex.android.adapter.CategoriesMnemonicItemAdapter;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * The mnemonic categories, or a list of mnemonics (given, or those of the owned categories), which
 * the user can search.
 */
public class CategoriesMnemonicsFragment extends CategoriesFragment implements SearchView.OnQueryTextListener {

    private static final String ARGS_SHOW_AS_LIST = "args_show_as_list";
    private static final String ARGS_MNEMONIC_LIST = "args_mnemonic_list";

    public static CategoriesMnemonicsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, boolean showAsList) {
        return newInstance(navigationItemAsset, null, showAsList, false);
    }

    /**
     * @param showAsList whether mnemonics are listed instead of categories
     */
    public static CategoriesMnemonicsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @Nullable String categoryName,
                                                          boolean showAsList, boolean includeParentCategory) {
        CategoriesMnemonicsFragment fragment = new CategoriesMnemonicsFragment();
        Bundle arguments = createArguments(navigationItemAsset, categoryName, includeParentCategory);
        arguments.putBoolean(ARGS_SHOW_AS_LIST, showAsList);
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    @Override
    CategoriesItemAdapter createAdapter() {
        CategoriesMnemonicItemAdapter adapter = new CategoriesMnemonicItemAdapter(mContext, mFragmentManager, mNavigationItemAsset);
        // requireArguments throws if the fragment was made without arguments, and both newInstance
        // methods set them.
        adapter.setShowAsList(requireArguments().getBoolean(ARGS_SHOW_AS_LIST));
        return adapter;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_dispensable_drug_list, container, false);
        setupRecyclerView(mView.findViewById(R.id.recycler_view));

        SearchView searchView = mView.findViewById(R.id.search);
        searchView.setOnQueryTextListener(this);

        // The parent got mAdapter from the createAdapter override above, so this cast holds.
        CategoriesMnemonicItemAdapter adapter = (CategoriesMnemonicItemAdapter) mAdapter;
        ArrayList<MnemonicAsset> mnemonics = requireArguments().getParcelableArrayList(ARGS_MNEMONIC_LIST);
        // A mnemonic list in the arguments wins over show-as-list, and with neither, nothing is
        // seeded here. A null query stands for all mnemonics.
        if (mnemonics != null) {
            // The mnemonics of the selected categories
            adapter.setMnemonicsList(mnemonics);
        } else if (requireArguments().getBoolean(ARGS_SHOW_AS_LIST)) {
            // All the mnemonics
            adapter.setSearchQuery(null);
        }
        return mView;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Debug.v(newText);
        ((CategoriesMnemonicItemAdapter) mAdapter).setSearchQuery(newText);
        // Returning false lets the SearchView also perform its default handling of the change.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // False leaves submission to the SearchView's default action. Filtering already happened
        // on each change of the text.
        return false;
    }
}
