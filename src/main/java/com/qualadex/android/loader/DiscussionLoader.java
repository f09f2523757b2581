/*
 * Fetches the discussions for one flashcard from the backend and groups them into top-level
 * threads with their replies. loadInBackground builds the request URL from the flashcard id and
 * the active user, and runs the request synchronously on the loader thread. createDiscussionData
 * then parses the response and nests the replies. The grouped list is cached in mDiscussionAssets
 * so restarts reuse it.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import java.util.ArrayList;

public class DiscussionLoader extends AsyncTaskLoader<ArrayList<DiscussionAsset>> {

    private FlashcardAsset mFlashcardAsset;
    private ArrayList<DiscussionAsset> mDiscussionAssets;

    public DiscussionLoader(@NonNull Context context, @NonNull FlashcardAsset flashCardAsset) {
        super(context);
        Debug.v();

        mFlashcardAsset = flashCardAsset;
    }

    @NonNull
    public ArrayList<DiscussionAsset> createDiscussionData(@NonNull Response response) {
        Debug.v();

        ArrayList<DiscussionAsset> discussionAssets = new ArrayList<>();

        // Store top level discussions first as they will have replies.
        SparseArray<DiscussionAsset> topLevelDiscussionAssets = new SparseArray<>();
        if (response.successful) {
            for (DiscussionAsset discussionAsset : AssetFactory.createAssetsFromResponse(DiscussionAsset.class, response.content).assets) {
                int id = discussionAsset.getId();
                String path = discussionAsset.getPath();
                // A topLevelPathId of 0 means the path is empty, has more than two segments, or
                // has a non-numeric first segment, and the discussion is skipped. For example, id
                // 12 with path "12" is top level; id 40 with path "12.40" is a reply to 12; path
                // "12.40.55" is dropped.
                int topLevelPathId = 0;
                if (!TextUtils.isEmpty(path)) {
                    try {
                        String[] pathIds = path.split("\\.");
                        if (pathIds.length <= 2) {
                            // Path is 1 or 2 levels deep.
                            topLevelPathId = Integer.parseInt(pathIds[0]);
                        }
                    } catch (Exception e) {
                        // Ignore, invalid path.
                    }
                }

                Debug.v("id: %d, topLevelPathId: %d, path: %s", id, topLevelPathId, path);

                if (topLevelPathId != 0) {
                    // There is a parent ID, determine if this is a top level discussion or reply.
                    if (id == topLevelPathId) {
                        // This is a top level discussion.
                        discussionAsset.isTopLevel = true;
                        topLevelDiscussionAssets.put(id, discussionAsset);
                    } else {
                        // This is a reply, find its parent.
                        DiscussionAsset parentDiscussionAsset = topLevelDiscussionAssets.get(topLevelPathId);
                        if (parentDiscussionAsset != null) {
                            parentDiscussionAsset.replies.add(discussionAsset);
                        }
                    }
                }
            }
        }

        // Add all top level discussions so they may be displayed.
        for (int i = 0; i < topLevelDiscussionAssets.size(); i++) {
            discussionAssets.add(topLevelDiscussionAssets.valueAt(i));
        }

        return discussionAssets;
    }

    @Override
    protected void onStartLoading() {
        Debug.v();

        if (mDiscussionAssets == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<DiscussionAsset> loadInBackground() {
        Debug.v();

        Context context = getContext();
        String type = "flashcard";
        int id = mFlashcardAsset.getId();
        Debug.v("type: %s, id: %d", type, id);
        // The resource path segment comes from the Api annotation on DiscussionAsset, and the
        // query names the flashcard as the resource.
        String url = "https://backend.example/api/v3/" + DiscussionAsset.class.getAnnotation(Api.class).path() + "?resource_type=" + type + "&resource_id=" + id;

        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));

        NetworkClient.Builder networkBuilder = new NetworkClient.Builder(context);
        // The request blocks, which is allowed here because loadInBackground runs off the main
        // thread.
        Response response = networkBuilder.setMethod(NetworkClient.Method.GET)
                .setUserAsset(userAsset)
                .setUrl(url)
                .buildAndRunSynchronously();

        mDiscussionAssets = createDiscussionData(response);

        return mDiscussionAssets;
    }
}
