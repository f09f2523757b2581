/*
 * Loads one fully populated topic on a background thread, starting from a topic passed in by the
 * caller that supplies its id, category id, topic type, primary association and subtopic path. The
 * background load fetches the topic by id and attaches its primary and content associations. It
 * then loads the subtopics, each with its own content associations, and copies the category id and
 * name onto the topic and every subtopic. The result is kept in mLoadedTopicAsset, so later starts
 * only trigger a load while nothing non-null has been loaded.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.TopicAsset;

public class TopicLoader extends AsyncTaskLoader<TopicAsset> {

    /**
     * Request topic: its id, category id, type, primary association and subtopic path drive the
     * load; the loaded result is a separate object.
     */
    private TopicAsset mTopicAsset;
    private TopicAsset mLoadedTopicAsset;

    public TopicLoader(@NonNull Context context, @NonNull TopicAsset topicAsset) {
        super(context);
        mTopicAsset = topicAsset;
        Debug.v("topicId: %d, categoryId: %d", topicAsset.getId(), topicAsset.getCategoryId());
    }

    @Override
    protected void onStartLoading() {
        // A previous non-null result suppresses reloading; a null result (topic not found) leaves
        // this null, so the next start retries.
        if (mLoadedTopicAsset == null) {
            forceLoad();
        }
    }

    @Override
    public TopicAsset loadInBackground() {
        Debug.v();

        final Context context = getContext();

        TopicAsset topicAsset = AssetHelper.loadTopicAsset(context, mTopicAsset.getId());
        if (topicAsset != null) {
            // Load topic content.
            AssetAssociable assetAssociablePrimary = mTopicAsset.getAssetAssociablePrimary();
            // A "Case Study" topic that already carries a primary association reuses it; any other
            // type, or a case study without one, queries it by topic id.
            if (!"Case Study".equals(mTopicAsset.getTopicType()) || assetAssociablePrimary == null) {
                assetAssociablePrimary = AssetHelper.loadTopicAssetAssociationsPrimary(context, mTopicAsset.getId());
            }
            topicAsset.setAssetAssociablePrimary(assetAssociablePrimary);
            topicAsset.setAssetAssociables(AssetHelper.loadTopicAssetAssociationsContent(context, mTopicAsset.getId()));

            // Load topic subtopics content.
            topicAsset.setSubTopics(AssetHelper.loadTopicAssetSubtopics(context, mTopicAsset.getId()));
            for (TopicAsset subTopicAsset : topicAsset.getSubTopics()) {
                subTopicAsset.setAssetAssociables(AssetHelper.loadTopicAssetAssociationsContent(context, subTopicAsset.getId()));
            }

            // Set category id and name.
            CategoryAsset categoryAsset = AssetHelper.loadCategory(context.getContentResolver(), mTopicAsset.getCategoryId(), false, false);
            // If the category lookup returns null, the topic and subtopics keep whatever category
            // fields the asset queries set.
            if (categoryAsset != null) {
                int categoryId = categoryAsset.getId();
                String categoryName = categoryAsset.getName();
                topicAsset.setCategoryId(categoryId);
                topicAsset.setCategoryName(categoryName);

                for (TopicAsset subTopicAsset : topicAsset.getSubTopics()) {
                    subTopicAsset.setCategoryId(categoryId);
                    subTopicAsset.setCategoryName(categoryName);
                }
            }

            // Restore subtopic path (if it exists).
            topicAsset.setSubTopicPath(mTopicAsset.getSubTopicPath());
        }

        Debug.v("topic: %s", topicAsset);
        // Stored even when null, which is what lets onStartLoading retry after a miss.
        mLoadedTopicAsset = topicAsset;
        return topicAsset;
    }
}
