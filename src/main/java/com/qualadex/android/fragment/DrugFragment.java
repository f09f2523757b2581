/*
 * Looks up one generic drug by the id in its arguments and turns it into titled text sections,
 * shown one per row in a vertical list. onCreate builds the sections once, before any view exists,
 * into a list that the inner adapter reads by position. onCreateView then attaches that adapter to
 * the RecyclerView, and onResume puts the joined generic names in the toolbar. Sections are added
 * in a fixed order (brand names, classifications, description, counseling), and that is the order
 * the rows appear in.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.fdb.FdbData;
import com.qualadex.android.fdb.model.Classification;
import com.qualadex.android.fdb.model.CounselingMessage;
import com.qualadex.android.fdb.model.GenericDrug;
import com.qualadex.android.fdb.model.RealmString;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

/**
 * A drug of the drug database (First Databank): its names, classifications, description and
 * counseling messages.
 */
public class DrugFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the generic drug id that onCreate reads back.
     */
    private static final String ARGS_GENERIC_DRUG_ID = "args_generic_drug_id";

    /**
     * Each entry is a pair: index 0 holds the section title and index 1 its lines joined by
     * newlines. It is filled only in onCreate and read by SectionAdapter.
     */
    private final ArrayList<String[]> mSections = new ArrayList<>();
    /**
     * Generic names joined with ", ", so names "a" and "b" give "a, b". It stays null when no drug
     * is found.
     */
    private String mDrugName;

    public static DrugFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, int genericDrugId) {
        Debug.v("genericDrugId: %d", genericDrugId);

        DrugFragment fragment = new DrugFragment();
        Bundle arguments = new Bundle();
        // The navigation item is stored under a literal key, not under a constant of this class.
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        arguments.putInt(ARGS_GENERIC_DRUG_ID, genericDrugId);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Adds a section only when there is at least one text, so a drug without brand names gets no
     * empty brand-names row. Texts are joined with "\n", so three counseling messages become one
     * row body of three lines.
     */
    private void addSection(@StringRes int title, @NonNull ArrayList<String> texts) {
        if (!texts.isEmpty()) {
            mSections.add(new String[]{getString(title), TextUtils.join("\n", texts)});
        }
    }

    /**
     * Unwraps the value of each wrapper into a plain list, keeping iteration order and any null
     * values.
     */
    private static ArrayList<String> getValues(@NonNull Iterable<RealmString> realmStrings) {
        ArrayList<String> values = new ArrayList<>();
        for (RealmString realmString : realmStrings) {
            values.add(realmString.value);
        }
        return values;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When getDrug returns null, no section is added: the list stays empty, the adapter shows
        // zero rows, and mDrugName stays null.
        GenericDrug drug = FdbData.getInstance().getDrug(requireArguments().getInt(ARGS_GENERIC_DRUG_ID));
        Debug.v("drug: %s", drug);
        if (drug != null) {
            mDrugName = TextUtils.join(", ", getValues(drug.genericNames));
            addSection(R.string.drug_brand_names, getValues(drug.brandNames));

            ArrayList<String> classifications = new ArrayList<>();
            for (Classification classification : drug.classifications) {
                classifications.add(classification.classification_description);
            }
            addSection(R.string.drug_classifications, classifications);

            ArrayList<String> descriptions = new ArrayList<>();
            // The monograph description becomes a one-item list only when non-empty, so addSection
            // drops the section for a null or empty description.
            if (!TextUtils.isEmpty(drug.monograph_desc)) {
                descriptions.add(drug.monograph_desc);
            }
            addSection(R.string.drug_description, descriptions);

            ArrayList<String> counselingMessages = new ArrayList<>();
            for (CounselingMessage counselingMessage : drug.counselingMessages) {
                counselingMessages.add(counselingMessage.professional_text);
            }
            addSection(R.string.drug_counseling, counselingMessages);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        // The adapter reads mSections directly, and onCreate has already filled it by now, so no
        // change notification follows.
        recyclerView.setAdapter(new SectionAdapter());

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on each resume from the name computed in onCreate.
        setToolbarTitle(mDrugName);
    }

    @Override
    public void updateView(int status) {
    }

    @Override
    public void onClick(View view) {
    }

    private class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.SectionHolder> {

        @Override
        public int getItemCount() {
            return mSections.size();
        }

        @Override
        public void onBindViewHolder(@NonNull SectionHolder holder, int position) {
            String[] section = mSections.get(position);
            // The title goes into the view with id content and the joined text into the view with
            // id status, as found in SectionHolder.
            holder.title.setText(section[0]);
            holder.text.setText(section[1]);
            // The body view is made visible on every bind, whatever its default visibility in the
            // row layout.
            holder.text.setVisibility(View.VISIBLE);
        }

        @NonNull
        @Override
        public SectionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SectionHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_list_item, parent, false));
        }

        class SectionHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView text;

            SectionHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.content);
                text = itemView.findViewById(R.id.status);
            }
        }
    }
}
