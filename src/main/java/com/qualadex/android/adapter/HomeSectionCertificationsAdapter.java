/*
 * Binds certification assets into card rows of a RecyclerView, each showing the certificate number
 * as title and the name as subtitle. setData swaps the whole list and refreshes every row. Tapping
 * a row builds a NavigationItemAsset with the "certification" destination and the asset's id, then
 * hands it to FragmentFactory.setFragment.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class HomeSectionCertificationsAdapter extends RecyclerView.Adapter<HomeSectionCertificationsAdapter.ViewHolder> {

private LayoutInflater mLayoutInflater;
/**
 * Every element is cast to CertificationAsset in onBindViewHolder, so any other Asset subtype here
 * throws ClassCastException when bound.
 */
private ArrayList<Asset> mData = new ArrayList<>();
private Context mContext;

public HomeSectionCertificationsAdapter(@NonNull Context context) {
	Debug.v();

	mContext = context;
	mLayoutInflater = LayoutInflater.from(context);
}

public void setData(@NonNull ArrayList<Asset> data) {
	Debug.v();
	// The caller's list is kept as given, not copied, and every row is rebound.
	mData = data;
	notifyDataSetChanged();
}

@Override
public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	View view = mLayoutInflater.inflate(R.layout.home_section_certification_view, parent, false);
	return new ViewHolder(view);
}

@Override
public void onBindViewHolder(final ViewHolder holder, int position) {
	// Position indexes mData directly; getItemCount keeps it within range.
	final CertificationAsset asset = (CertificationAsset) mData.get(position);

	holder.title.setText(asset.getCertificateNumber());
	holder.subtitle.setText(asset.getName());
	holder.itemView.setOnClickListener(view -> {
		Debug.v();
		NavigationItemAsset navigationItem = new NavigationItemAsset();
		navigationItem.setName(asset.getDisplayName());
		navigationItem.setNavigationDestination("certification");
		navigationItem.setResourceId(asset.getId());

		// The tap casts the context to Activity, so the adapter must be built with an Activity
		// context or the click throws.
		FragmentFactory.setFragment((Activity) mContext, navigationItem);
	});
}

@Override
public int getItemCount() {
	return mData.size();
}

/**
 * Looks up the card, title and subtitle views once per inflated row so binding only sets text and
 * the listener.
 */
class ViewHolder extends RecyclerView.ViewHolder {

	CardView cardView;
	TextView title;
	TextView subtitle;

	ViewHolder(View itemView) {
		super(itemView);
		cardView = itemView.findViewById(R.id.card_view);
		title = itemView.findViewById(R.id.title);
		subtitle = itemView.findViewById(R.id.subtitle);
	}
}

}
