package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexboxLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AssetAssociationFlexboxLayout extends FlexboxLayout {

	public interface AssetAssociableClickedListener {

		/**
		 * Called when an {@link AssetAssociable} is clicked.
		 *
		 * @param assetAssociable
		 *            the {@link AssetAssociable} for the clicked button.
		 */
		void onAssetAssociableClicked(final AssetAssociable assetAssociable);
	}

	public AssetAssociationFlexboxLayout(Context context) {
		super(context);

		Debug.v();
	}

	public AssetAssociationFlexboxLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		Debug.v();
	}

	public AssetAssociationFlexboxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		Debug.v();
	}

	public void setAssociations(@NonNull ArrayList<AssetAssociable> allAssetAssociables,
										  @NonNull String assetAContext, int assetAResourceId,
										  @Nullable AssetAssociableClickedListener listener) {

		Debug.v();

		// Remove any existing associations.
		removeAllViews();

		// Filter to the associations for this context.
		ArrayList<AssetAssociable> uniqueAssetAssociables = new ArrayList<>();
		for (AssetAssociable assetAssociable : allAssetAssociables) {
			if (assetAContext.equalsIgnoreCase(assetAssociable.getAssetAssociationAssetAContext())) {
				uniqueAssetAssociables.add(assetAssociable);
			}
		}

		// Sort associations by their order.
		Collections.sort(uniqueAssetAssociables,
				(assetAssociableA, assetAssociableB) -> Integer.compare(
						assetAssociableA.getAssetAssociationOrder(),
						assetAssociableB.getAssetAssociationOrder()
				)
		);

		// Obtain the layout inflater service.
		LayoutInflater inflater = LayoutInflater.from(getContext());

		// Inflate the button for each associated asset.
		for (final AssetAssociable assetAssociable : uniqueAssetAssociables) {

			Debug.v("assetAssociable: %s", assetAssociable);

			// If this is an audio/video asset...
			if (assetAssociable instanceof AttachmentAsset) {
				final AttachmentAsset attachmentAsset = (AttachmentAsset) assetAssociable;
				if (MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentAsset)) {

					// Get source properties of the attachment asset.
					final HashMap<String, String> sourceProperties = attachmentAsset.getSourceProperties();

					// Attach properties of this resource to the asset.
					sourceProperties.put(getContext().getString(R.string.property_av_resource_id), String.valueOf(assetAResourceId));
					sourceProperties.put(getContext().getString(R.string.property_av_resource_type), getContext().getString(R.string.value_asset_association));
				}
			}

			// Inflate the asset association button layout.
			final View rootView = inflater.inflate(R.layout.asset_association_button, this, false);

			// Set the button text.
			final Button callToActionButton = rootView.findViewById(R.id.button);
			callToActionButton.setText(assetAssociable.getAssetAssociationButtonText());

			// Set the button click listener.
			callToActionButton.setOnClickListener(v -> {

				// Open the asset association.
				Utils.openAssetAssociation(getContext(), assetAssociable);

				// Call any user-specified listener.
				if (listener != null) {
					listener.onAssetAssociableClicked(assetAssociable);
				}
			});

			addView(rootView);
		}

		// Hide the container so it doesn't take up any space if not used.
		setVisibility(getChildCount() == 0 ? View.GONE : View.VISIBLE);
	}
}
