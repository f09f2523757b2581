/*
 * Works out on a worker thread how far the user has got through one interactive case study and
 * what the start topic's primary action is. The grouping must have exactly three topics, read as
 * start, path and results; the last viewed topic under the path and the results topic's timestamps
 * choose unstarted, in progress or completed. The CaseStudyInfo is cached so onStartLoading loads
 * only once.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

public class InteractiveCaseStudyLoader extends AsyncTaskLoader<InteractiveCaseStudyLoader.CaseStudyInfo> {
	/**
	 * caseStudyState is a bit set: 1 unstarted, 2 in progress, 4 completed.
	 */
	public class CaseStudyInfo {
		public GroupingAsset groupingAsset;
		public TopicAsset startTopicAsset;
		public TopicAsset currentTopicAsset;
		public int caseStudyState;
		public ArrayList<Integer> groupingTopicIds = new ArrayList<>();
	}

	private NavigationItemAsset mNavigationItemAsset;

	private CaseStudyInfo mCaseStudyInfo;

	public InteractiveCaseStudyLoader(@NonNull Context context, @NonNull NavigationItemAsset navItem) {
		super(context);

		Debug.v();

		mNavigationItemAsset = navItem;
	}

	@Override
	protected void onStartLoading() {
		if (mCaseStudyInfo == null) {
			forceLoad();
		}
	}

	@WorkerThread
	@Nullable
	@Override
	public CaseStudyInfo loadInBackground() {
		Debug.v();

		Context context = getContext();

		InteractiveCaseStudyLoader.CaseStudyInfo data = new InteractiveCaseStudyLoader.CaseStudyInfo();

		GroupingAsset groupingAsset = AssetHelper.loadGrouping(context, mNavigationItemAsset.getResourceId());

		Debug.v("groupingAsset: %s", groupingAsset);

		if (groupingAsset != null) {
			data.groupingAsset = groupingAsset;

			ArrayList<TopicAsset> groupingTopicAssets = AssetHelper.loadTopicsForGroupingId(context,
					groupingAsset.getId());
			// With no grouping or any other topic count, the result has null assets, state 0 and
			// no topic ids.
			if (groupingTopicAssets.size() == 3) {
				data.startTopicAsset = groupingTopicAssets.get(0);

				TopicAsset pathTopicAsset = groupingTopicAssets.get(1);
				TopicAsset resultsTopicAsset = groupingTopicAssets.get(2);

				TopicAsset caseStudyTopicAsset =
						AssetHelper.loadLastViewedTopicInTree(context, pathTopicAsset.getId());
				TopicAsset completedTopicAsset =
						AssetHelper.loadTopicAsset(context, resultsTopicAsset.getId());

				// A missing topic is replaced by a new TopicAsset so the timestamp comparisons
				// below need no null checks.
				if (caseStudyTopicAsset == null) {
					caseStudyTopicAsset = new TopicAsset();
				}

				if (completedTopicAsset == null) {
					completedTopicAsset = new TopicAsset();
				}

				// Both times zero means never opened; a later path view than results, such as 500
				// against 300, means in progress; anything else, equal times included, falls to
				// completed.
				if (caseStudyTopicAsset.getTopicStateMobileCreatedAt() == 0 && //
						completedTopicAsset.getTopicStateMobileCreatedAt() == 0) {
					// State - Unstarted
					Debug.v("state unstarted");

					AssetAssociable assetAssociablePrimary = //
							AssetHelper.loadTopicAssetAssociationsPrimary(context,
									data.startTopicAsset.getId());

					data.startTopicAsset.setAssetAssociablePrimary(assetAssociablePrimary);

					data.caseStudyState |= 1;

				} else if (caseStudyTopicAsset.getTopicStateMobileCreatedAt() > completedTopicAsset
						.getTopicStateMobileCreatedAt()) {
					// State - In-Progress
					Debug.v("state in-progress");

					// If the topic sits at an odd position in its path,
					// use the preceding path entry instead.
					ArrayList<Integer> path = TopicAsset.getPathAsList(caseStudyTopicAsset.getPath());
					// A topic at position 3 in its path takes the id at position 2; an id not
					// found (-1) or at an even position is kept.
					int topicIndex = path.indexOf(caseStudyTopicAsset.getId());
					if (topicIndex != -1 && topicIndex % 2 != 0) {
						caseStudyTopicAsset.setId(path.get(topicIndex - 1));
					}

					caseStudyTopicAsset.setAssetAssociationButtonText(context.getString(R.string.resume));

					// The last viewed topic, labelled with the resume text, becomes the start
					// topic's primary association.
					data.startTopicAsset.setAssetAssociablePrimary(caseStudyTopicAsset);

					data.caseStudyState |= 2;

				} else {
					// State - Completed
					Debug.v("state completed");

					AssetAssociable assetAssociablePrimary = //
							AssetHelper.loadTopicAssetAssociationsPrimary(context,
									data.startTopicAsset.getId());

					if (assetAssociablePrimary != null) {
						assetAssociablePrimary.setAssetAssociationButtonText(context.getString(R.string.restart));
					}

					data.startTopicAsset.setAssetAssociablePrimary(assetAssociablePrimary);

					data.caseStudyState |= 4;
				}

				// Mark as completed if the results topic was ever reached
				long resultsCreatedAt = completedTopicAsset.getTopicStateMobileCreatedAt();
				// This runs after the branch above, so an in-progress study whose results were
				// reached before ends with state 6.
				if (resultsCreatedAt > 0) {
					Debug.v("completed in the past");

					data.caseStudyState |= 4;
				}

				// Set path grouping topic ids
				for (TopicAsset topicAsset : groupingTopicAssets) {
					// Ids are added in grouping order: start, path, results.
					data.groupingTopicIds.add(topicAsset.getId());
				}
			}
		}

		mCaseStudyInfo = data;

		return mCaseStudyInfo;
	}
}
