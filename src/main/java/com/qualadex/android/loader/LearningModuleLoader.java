package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.GroupingAssetAssociation;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.ModuleSectionAsset;

import java.util.ArrayList;

public class LearningModuleLoader extends AsyncTaskLoader<LearningModuleAsset> {
	private int mLearningModuleId;

	private LearningModuleAsset mLearningModuleAsset;

	public LearningModuleLoader(@NonNull Context context, int learningModuleId) {
		super(context);

		mLearningModuleId = learningModuleId;
	}

	@Override
	protected void onStartLoading() {
		if (mLearningModuleAsset == null) {
			forceLoad();
		}
	}

	@WorkerThread
	@Nullable
	@Override
	public LearningModuleAsset loadInBackground() {
		ContentResolver contentResolver = getContext().getContentResolver();

		LearningModuleAsset learningModuleAsset =
				AssetHelper.loadLearningModuleAsset(contentResolver, mLearningModuleId);
		if (learningModuleAsset != null) {
			// Build asset index path (sets module completed state) from asset associations
			buildAssetIndexPath(learningModuleAsset);

			// Fetch featured reference attachment
			learningModuleAsset.setFeaturedImage(
					AssetHelper.loadAttachment(contentResolver, learningModuleAsset.getFeaturedAttachmentId()));
		}

		mLearningModuleAsset = learningModuleAsset;

		return mLearningModuleAsset;
	}

	// Build asset index path from asset associations
	private void buildAssetIndexPath(@NonNull LearningModuleAsset learningModuleAsset) {
		Debug.v();

		LearningModuleAsset.CurrentAsset currentAsset = learningModuleAsset.getCurrentAsset();

		int modSecIdx = 0;
		Integer secAssIdx = null;
		Integer graAssIdx = null;

		// Default start at first module and first asset,
		// however if any next assets are found to be
		// viewed, overwrite the indices.
		currentAsset.setIndices(modSecIdx, secAssIdx, graAssIdx);

		// Fetch module sections
		ArrayList<ModuleSectionAsset> moduleSectionAssets = learningModuleAsset.getModuleSectionAssets();
		for (ModuleSectionAsset moduleSectionAsset : moduleSectionAssets) {
			modSecIdx = moduleSectionAssets.indexOf(moduleSectionAsset);

			ArrayList<AssetAssociation> sectionAssets = moduleSectionAsset.getSectionAssets();
			for (AssetAssociation sectionAsset : sectionAssets) {
				secAssIdx = sectionAssets.indexOf(sectionAsset);

				if (sectionAsset instanceof GroupingAssetAssociation) {
					// Fetch grouping asset associations
					ArrayList<AssetAssociation> groupingAssets =
							((GroupingAssetAssociation) sectionAsset).getGroupingAssetAssociations();
					for (AssetAssociation groupingAsset : groupingAssets) {
						// Set current asset
						graAssIdx = groupingAssets.indexOf(groupingAsset);
						if ("viewed".equals(groupingAsset.getState())) {
							// Keep updating module, section asset and grouping asset last
							// "viewed" index to enable relative next asset detection in
							// update current asset helper method
							currentAsset.setIndices(modSecIdx, secAssIdx, graAssIdx);
						}
					}

				} else {
					// Set current asset
					graAssIdx = null;
					if ("viewed".equals(sectionAsset.getState())) {
						// Keep updating module, section asset and grouping asset
						// last "viewed" index to enable relative next asset detection
						// in update current asset helper method
						currentAsset.setIndices(modSecIdx, secAssIdx, graAssIdx);
					}
				}
			}
		}

		// Check if the learning module has been completed
		int moduleSectionIndex = currentAsset.getModuleSectionIndex();
		if (moduleSectionIndex == (moduleSectionAssets.size() - 1) && moduleSectionIndex != -1) {
			ArrayList<AssetAssociation> sectionAssets = moduleSectionAssets.get(moduleSectionIndex).getSectionAssets();
			int sectionAssetIndex = currentAsset.getSectionAssetIndex();
			if (sectionAssetIndex == (sectionAssets.size() - 1) && sectionAssetIndex != -1) {
				AssetAssociation sectionAsset = sectionAssets.get(sectionAssetIndex);
				if (sectionAsset instanceof GroupingAssetAssociation) {
					// Fetch grouping asset associations
					ArrayList<AssetAssociation> groupingAssets =
							((GroupingAssetAssociation) sectionAsset).getGroupingAssetAssociations();
					int groupingAssetIndex = currentAsset.getGroupingAssetIndex();
					if (groupingAssetIndex == (groupingAssets.size() - 1) && groupingAssetIndex != -1) {
						// Set learning module as completed
						learningModuleAsset.setCompleted(true);
					}

				} else {
					// Set learning module as completed
					learningModuleAsset.setCompleted(true);
				}
			}
		}
	}
}
