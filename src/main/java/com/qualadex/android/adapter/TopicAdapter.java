/*
 * Feeds a RecyclerView that shows one topic as a flat list of rows: the root topic first, then one
 * header row per sub-topic, plus one content row right after each expanded header. Row positions
 * are never stored; getItemCount, getItemViewType and getTopicAsset each walk the sub-topics and
 * count rows from the expanded flags on the TopicAsset objects, so the flags are the shared state
 * and the three must keep counting the same way. Clicking a header flips its flag and tells the
 * RecyclerView about the one inserted or removed row. A content row shows the sub-topic's own
 * sub-topics as link cards; when they are not loaded yet, a background thread loads them and posts
 * the rendering back, keyed by the holder's tag.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.AssetAssociationFlexboxLayout;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.ContentWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Custom adapter for Topic display.
 */
public class TopicAdapter extends BaseRecyclerViewAdapter {

    /**
     * Callbacks to the host UI: onViewReady is sent for the hidden bookmark and note views each
     * time the root row binds, and onSubtopicExpand is sent after a header switches from collapsed
     * to expanded.
     */
    public interface UiUpdate {

        /**
         * Notifies when a child view has been rendered.
         */
        void onViewReady(@NonNull String type, @Nullable View view);

        /**
         * Notifies when a sub-topic has been expanded.
         */
        void onSubtopicExpand(@NonNull TopicAsset topicAsset);

    }

    /**
     * Holder for row 0, which shows the root topic's title, content, associations and the bookmark
     * and note views that the host fills in.
     */
    private class TopicRootLayout extends RecyclerView.ViewHolder {

        final ContentSmartView titleSmartView;
        final ContentSmartView contentSmartView;
        final View imageNote;
        final View imageBookmark;
        final AssetAssociationFlexboxLayout associationsHolderView;

        TopicRootLayout(View view) {
            super(view);

            titleSmartView = view.findViewById(R.id.title);
            contentSmartView = view.findViewById(R.id.content);
            imageNote = view.findViewById(R.id.image_note);
            imageBookmark = view.findViewById(R.id.image_bookmark);
            associationsHolderView = view.findViewById(R.id.associations_holder);
        }
    }

    /**
     * Holder for a sub-topic header row, which shows the title, the expand or collapse graphic and
     * a divider.
     */
    private class TopicHeaderLayout extends RecyclerView.ViewHolder {

        final ContentSmartView titleSmartView;
        final ImageView graphic;
        final View divider;

        TopicHeaderLayout(View view) {
            super(view);

            titleSmartView = view.findViewById(R.id.title);
            // Keeps the title from taking clicks so a tap reaches the row's item view, where the
            // toggle listener is attached.
            titleSmartView.setClickable(false);

            graphic = view.findViewById(R.id.graphic);
            divider = view.findViewById(R.id.divider);
        }
    }

    /**
     * Holder for the content row of an expanded sub-topic, which shows its content, link cards for
     * its sub-topics and its associations.
     */
    private class TopicContentLayout extends RecyclerView.ViewHolder {

        final ContentSmartView contentSmartView;
        final ViewGroup linksContainer;
        final AssetAssociationFlexboxLayout associationsHolderView;

        TopicContentLayout(View view) {
            super(view);

            contentSmartView = view.findViewById(R.id.content);
            linksContainer = view.findViewById(R.id.links_container);
            associationsHolderView = view.findViewById(R.id.associations_holder);
        }
    }

    /**
     * Data class made up of the information required to render topic links
     * asynchronously.
     */
    private static class LinkRequest {

        Context context;

        TopicAsset topicAsset;

        TopicContentLayout topicContentLayout;

        /**
         * Navigation depth read when the row was bound; it is passed on to openTopic when a link
         * is clicked.
         */
        int numberOfLevels;

        LinkRequest(@NonNull Context context, @NonNull TopicAsset topicAsset,
                    @NonNull TopicContentLayout topicContentLayout, int numberOfLevels) {
            this.context = context;
            this.topicAsset = topicAsset;
            this.topicContentLayout = topicContentLayout;
            this.numberOfLevels = numberOfLevels;
        }

        /**
         * Two requests are equal when their topics have the same id, whatever their context or
         * holder; the stale-result check in LinksLoader compares by identity, not by equals.
         */
        @Override
        public boolean equals(Object o) {
            // Check for same instance
            if (this == o) return true;

            // Check for null or different class
            if (o == null || getClass() != o.getClass()) return false;

            // Compare the topic ids
            return Integer.valueOf(topicAsset.getId()).equals(((LinkRequest)o).topicAsset.getId());
        }

        /**
         * Hashes only the topic id, which matches equals.
         */
        @Override
        public int hashCode() {
            return Objects.hash(topicAsset.getId());
        }
    }

    /**
     * Asynchronous thread that fetches data for a link and displays its data on completion.
     */
    private static class LinksLoader extends Thread {

        LinkRequest linkRequest;

        Handler handler;

        LinksLoader(@NonNull LinkRequest linkRequest) {
            this.linkRequest = linkRequest;

            // The Handler is built in the loader's constructor, so it belongs to the thread that
            // creates the loader, which is the binding thread, and posted rendering runs there
            // rather than on this worker.
            this.handler = new Handler();
        }

        @Override
        public void run() {
            // Runs on the worker thread: it loads sub-topics, and the post below moves rendering
            // back to the Handler's thread.
            Debug.v();

            // Single level, then second level only, if necessary
            linkRequest.topicAsset.setSubTopics(loadSecondLevel(linkRequest.context,
                AssetHelper.loadTopicAssetSubtopics(linkRequest.context, linkRequest.topicAsset.getId())));

            // Render links only with a matching request
            handler.post(() -> {
                // Holders are recycled, so the item view may have been rebound since this load
                // started; a rebind puts a new request or null in the tag, and the identity check
                // then drops this stale result. The sub-topics were still stored on the TopicAsset
                // above, so a later bind takes the synchronous path.
                if (linkRequest == linkRequest.topicContentLayout.itemView.getTag()) {
                    renderTopicLinks(
                        linkRequest.context,
                        linkRequest.topicContentLayout,
                        linkRequest.topicAsset,
                        linkRequest.numberOfLevels);
                }
            });
        }

        /**
         * Loads a second level only for sub-topics with empty content, since those have nothing to
         * open except their own children; renderLinks later reads getSubTopics only for these
         * sub-topics. Returns the same list after changing its elements.
         */
        private static ArrayList<TopicAsset> loadSecondLevel(Context context, ArrayList<TopicAsset> subTopics) {
            for (TopicAsset topicAsset : subTopics) {
                if (TextUtils.isEmpty(topicAsset.getContent())) {
                    topicAsset.setSubTopics(
                        AssetHelper.loadTopicAssetSubtopics(context, topicAsset.getId()));
                }
            }
            return subTopics;
        }

    }

    /**
     * Row kinds returned by getItemViewType; 0 is returned for a position past the last row.
     */
    private static final int TYPE_TOPIC_ROOT = 1;

    private static final int TYPE_TOPIC_HEADER = 2;

    private static final int TYPE_TOPIC_CONTENT = 3;

    /**
     * Root topic whose sub-topics and their expanded flags define every row; null means the list
     * is empty.
     */
    private TopicAsset mTopicAsset;

    private UiUpdate mUiUpdate;

    private Context mContext;

    private LayoutInflater mLayoutInflater;

    /**
     * Gives the navigation depth passed into link requests and the destination used to check for
     * learning modules.
     */
    private NavigationItemAsset mNavigationItemAsset;

    public TopicAdapter(@NonNull Context context,
                        @NonNull NavigationItemAsset navigationItemAsset,
                        @NonNull UiUpdate uiUpdate) {
        Debug.v();

        mContext = context;
        mUiUpdate = uiUpdate;
        mNavigationItemAsset = navigationItemAsset;

        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Binds a content row: content text, then links either right away or through LinksLoader, then
     * associations. A null topic leaves the recycled views as they were.
     */
    private void bindTopicContentLayout(@NonNull TopicContentLayout topicContentLayout,
                                        @Nullable TopicAsset topicAsset) {
        Debug.v();

        if (topicAsset != null) {
            // Display the topic content
            String content = topicAsset.getContent();
            if (TextUtils.isEmpty(content)) {
                topicContentLayout.contentSmartView.setVisibility(View.GONE);
            } else {
                topicContentLayout.contentSmartView.setVisibility(View.VISIBLE);
                topicContentLayout.contentSmartView.setContent(topicAsset, content,
                        "content");
                topicContentLayout.contentSmartView.setContentDescription(String.valueOf(Html.fromHtml(content)));
            }

            // Display the topic's links
            topicContentLayout.linksContainer.removeAllViews();
            // Clears and hides the links first, so a recycled holder shows no old links while new
            // ones load; renderLinks shows the container again only if there are sub-topics.
            topicContentLayout.linksContainer.setVisibility(View.GONE);

            // Preserve the last navigation depth in case we need to render links
            // asynchronously
            int numberOfLevels = mNavigationItemAsset.getExtraInt();

            // A non-null sub-topic list means loading already happened, even if it is empty, so
            // links render now and the tag is cleared so that any loader still running for this
            // holder drops its result.
            if (topicAsset.getSubTopics() != null) {
                topicContentLayout.itemView.setTag(null);
                renderLinks(mContext, topicContentLayout, topicAsset, numberOfLevels);
            } else {
                // The request is stored as the item view's tag before the thread starts, so the
                // loader can later check that this holder still shows this request.
                LinkRequest linkRequest = new LinkRequest(mContext, topicAsset, topicContentLayout, numberOfLevels);
                topicContentLayout.itemView.setTag(linkRequest);

                // Fetch the sub-topics asynchronously
                new LinksLoader(linkRequest).start();
            }

            // Display the asset associations
            topicContentLayout.associationsHolderView.setAssociations(topicAsset.getAssetAssociables(),
                    "content", topicAsset.getId(), null);
        }
    }

    /**
     * Binds a header row: title weight, divider and graphic follow the expanded flag, clicks
     * toggle it, and the row is highlighted when the topic carries a sub-topic path.
     */
    private void bindTopicHeaderLayout(@NonNull TopicHeaderLayout topicHeaderLayout,
                                       @Nullable TopicAsset topicAsset) {
        Debug.v();

        if (topicAsset != null) {
            // Display the topic's title
            String title = topicAsset.getTitle();
            if (TextUtils.isEmpty(title)) {
                topicHeaderLayout.titleSmartView.setVisibility(View.GONE);
            } else {
                topicHeaderLayout.titleSmartView.setVisibility(View.VISIBLE);
                // An expanded header shows a bold title and a collapsed one a normal title.
                topicHeaderLayout.titleSmartView.setTextTypeFace(topicAsset.isExpanded() ? Typeface.BOLD : Typeface.NORMAL);
                topicHeaderLayout.titleSmartView.setContent(topicAsset, title,
                        "title");
                topicHeaderLayout.titleSmartView.setContentDescription(String.valueOf(Html.fromHtml(title)));
            }

            // Display the divider only while collapsed
            topicHeaderLayout.divider.setVisibility(topicAsset.isExpanded() ? View.GONE : View.VISIBLE);

            // Display the header graphic
            topicHeaderLayout.graphic.setImageDrawable(
                    getTopicHeaderExpandCollapseDrawable(mContext, topicAsset));

            // Expand or collapse the Topic when clicked by the user
            View.OnClickListener onClickListener = view -> expandOrCollapseView(topicHeaderLayout, topicAsset);
            // Toggling reads the position from the holder when clicked, not the position at bind
            // time, so it still works after rows above were inserted or removed.
            topicHeaderLayout.itemView.setOnClickListener(onClickListener);

            // A web-rendered title is given the same listener so taps on it also toggle the row.
            View titleView = topicHeaderLayout.titleSmartView.getRenderedView();
            if (titleView instanceof ContentWebView) {
                titleView.setOnClickListener(onClickListener);
            }

            // Add highlights if Topic matches path
            int backgroundColor = Color.TRANSPARENT;

            // Any non-empty path highlights the whole header; the link cards in renderLinks check
            // for their own ids in the path instead.
            ArrayList<Integer> subTopicPath = TopicAsset.getPathAsList(topicAsset.getSubTopicPath());
            if (subTopicPath.size() != 0) {
                backgroundColor = getHighlightColor();
            }

            topicHeaderLayout.itemView.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Binds row 0: title, content, bookmark and note views, then associations.
     */
    private void bindTopicRootLayout(@NonNull TopicRootLayout topicRootLayout,
                                     @Nullable TopicAsset topicAsset) {
        Debug.v();

        if (topicAsset != null) {
            // Display the topic title
            String title = topicAsset.getTitle();
            String topicType = topicAsset.getTopicType();
            // Because && binds tighter than ||, the title is hidden when it is empty, or when the
            // topic is Standard, or a Reference with a non-zero parent id, and the destination is
            // not a learning module. For example, a Reference topic with parent 0 keeps its title,
            // and a Standard topic keeps its title inside a learning module.
            if (TextUtils.isEmpty(title)
                    || ("Standard".equals(topicType)
                        || "Reference".equals(topicType) && topicAsset.getParentId() != 0)
                            && !NavigationDestination.isLearningModule(mNavigationItemAsset.getNavigationDestination())) {
                topicRootLayout.titleSmartView.setVisibility(View.GONE);
            } else {
                topicRootLayout.titleSmartView.setVisibility(View.VISIBLE);
                topicRootLayout.titleSmartView.setTextTypeFace(Typeface.BOLD);
                topicRootLayout.titleSmartView.setContent(topicAsset, title,
                        "title");
                topicRootLayout.titleSmartView.setContentDescription(String.valueOf(Html.fromHtml(title)));

                // Reference titles get a tinted background; only this branch sets the background,
                // so for other types the recycled view keeps whatever it had.
                if ("Reference".equals(topicType)) {
                    int backgroundColor = ContextCompat.getColor(mContext, R.color.primary_10_transparent);
                    topicRootLayout.titleSmartView.setBackgroundColor(backgroundColor);
                }

                // Drops the top padding of the title; the left, right and bottom padding stay the
                // same.
                if (NavigationDestination.isLearningModule(mNavigationItemAsset.getNavigationDestination())) {
                    // Remove the top padding for learning modules
                    topicRootLayout.titleSmartView.setPadding(
                            topicRootLayout.titleSmartView.getPaddingLeft(),
                            0,
                            topicRootLayout.titleSmartView.getPaddingRight(),
                            topicRootLayout.titleSmartView.getPaddingBottom());
                }

            }

            // Display the topic content
            String content = topicAsset.getContent();
            if (TextUtils.isEmpty(content)) {
                topicRootLayout.contentSmartView.setVisibility(View.GONE);
            } else {
                topicRootLayout.contentSmartView.setVisibility(View.VISIBLE);
                topicRootLayout.contentSmartView.setContent(topicAsset, content,
                        "content");
                topicRootLayout.contentSmartView.setContentDescription(String.valueOf(Html.fromHtml(content)));
            }

            // Hide the bookmark and note views
            topicRootLayout.imageBookmark.setVisibility(View.GONE);
            // Both views start hidden on every bind, and the host receives them right after
            // through onViewReady to decide what to show.
            topicRootLayout.imageNote.setVisibility(View.GONE);

            // Notify the UI that the bookmark and note views are ready
            mUiUpdate.onViewReady("create_bookmark", topicRootLayout.imageBookmark);
            mUiUpdate.onViewReady("create_note", topicRootLayout.imageNote);

            // Display the asset associations
            topicRootLayout.associationsHolderView.setAssociations(topicAsset.getAssetAssociables(),
                    "content", topicAsset.getId(), null);
        }
    }

    /**
     * Displays the sub-topics as links.
     */
    static void renderTopicLinks(Context context,
                                 TopicContentLayout topicContentLayout,
                                 TopicAsset topicAsset,
                                 int navigationDepth) {
        // Static entry point called by LinksLoader after loading finishes; it passes straight to
        // renderLinks.
        renderLinks(context, topicContentLayout, topicAsset, navigationDepth);
    }

    /**
     * Expand or collapse the topic header
     */
    private void expandOrCollapseView(@NonNull TopicHeaderLayout topicHeaderLayout,
                                      @Nullable TopicAsset topicAsset) {
        // A null topic means the position no longer maps to a sub-topic, so the click does
        // nothing.
        if (topicAsset != null) {
            // Example: header B at position 2, collapsed. The flag becomes true, row 2 is rebound
            // with a bold title and the collapse graphic, one row is inserted at 3, and
            // getTopicAsset(3) then returns B as its content row. Clicking again removes row 3.
            int position = topicHeaderLayout.getAdapterPosition();
            boolean expanded = topicAsset.isExpanded();

            Debug.v("position: %d, expanded: %b", position, expanded);

            // Update the topic state
            topicAsset.setExpanded(!expanded);

            // Notify UI of change
            notifyItemChanged(position);

            // Populate or destroy child rows
            if (expanded) {
                // Remove all child rows when we are already expanded and user clicks
                notifyItemRangeRemoved(position + 1, 1);
            } else {
                // Insert a single child row to display the content if one exists
                notifyItemRangeInserted(position + 1, 1);

                // Notify UI of expanded topic
                mUiUpdate.onSubtopicExpand(topicAsset);
            }
        }
    }

    /**
     * Get the UI highlight color for matching content
     */
    @ColorInt
    private static int getHighlightColor() {
        // Shared by the header highlight and the matching link cards.
        return Color.parseColor("#FEF7D2");
    }

    /**
     * Get the Topic at the given adapter position.
     */
    @Nullable
    private TopicAsset getTopicAsset(int position) {
        // Return the root Topic since it is always the first row
        if (position == 0) {
            // Position 0 is always the root, even when that root is null.
            return mTopicAsset;
        }

        // Start with the first row after the root Topic
        int currentPosition = 0;

        // Iterate the sub-topics, checking if the position matches a header or content row
        for (TopicAsset subTopic : mTopicAsset.getSubTopics()) {
            // The walk matches getItemViewType: each sub-topic takes one header position, plus one
            // content position right after it when expanded, and both positions map to the same
            // sub-topic. With A collapsed and B expanded, positions 1, 2 and 3 give A, B and B.
            if (++currentPosition == position) {
                return subTopic;
            } else if (subTopic.isExpanded()) {
                // Also check the content row of an expanded Topic
                if (++currentPosition == position) {
                    return subTopic;
                }
            }
        }

        // Reached for positions past the last row; the bind methods treat null as nothing to bind.
        return null;
    }

    /**
     * Get the Drawable for expanding and collapsing topic headers.
     */
    private static Drawable getTopicHeaderExpandCollapseDrawable(@NonNull Context context,
                                                                 @NonNull TopicAsset topicAsset) {
        // Default to standard drawables
        int drawableCollapse = R.drawable.topics_graphic_collapse;
        int drawableExpand = R.drawable.topics_graphic_expand;

        // Take stylistic differences into account for Case Study Topics
        if ("Case Study".equals(topicAsset.getTopicType())) {
            drawableCollapse = R.drawable.topics_case_study_graphic_collapse;
            drawableExpand = R.drawable.topics_case_study_graphic_expand;
        }

        // An expanded topic shows the collapse graphic, meaning the action a tap would take, and a
        // collapsed one shows the expand graphic.
        int resId = topicAsset.isExpanded() ? drawableCollapse : drawableExpand;
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * Get the Drawable for Topic links.
     */
    private static Drawable getTopicLinkDrawable(@NonNull Context context,
                                                 @NonNull TopicAsset topicAsset) {
        // Default to standard drawable
        int resId = R.drawable.topics_graphic_open;

        // Take stylistic differences into account for Case Study Topics
        if ("Case Study".equals(topicAsset.getTopicType())) {
            resId = R.drawable.topics_case_study_graphic_open;
        }

        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * Get the typeface for Topic links.
     */
    private static int getTopicLinkTypeface(@NonNull TopicAsset subTopic) {
        // Case Study links use a normal title weight and all other types use bold.
        if ("Case Study".equals(subTopic.getTopicType())) {
            return Typeface.NORMAL;
        }
        return Typeface.BOLD;
    }

    /**
     * Open a Topic in the current Activity.
     */
    public static void openTopic(@NonNull Context context,
                                 @NonNull TopicAsset topicAsset,
                                 int categoryId,
                                 int numberOfLevels) {
        Debug.v("topic: %s", topicAsset);

        // Case Study topics keep their own styling, and the navigation below treats them
        // differently too.
        boolean caseStudy = "Case Study".equals(topicAsset.getTopicType());

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("topic");
        navigationItemAsset.setResourceId(topicAsset.getId());
        // Only non Case Study topics set the depth, to one more than the current depth; a Case
        // Study leaves the extra int at the default of a new NavigationItemAsset.
        if (!caseStudy) {
            // Increase the navigation depth by one
            navigationItemAsset.setExtraInt(numberOfLevels + 1);
        }
        navigationItemAsset.setExtraInts(
                new int[] { categoryId });
        // The topic object is passed along only when it has a sub-topic path to highlight or is a
        // Case Study; otherwise the destination is given just the resource id.
        if (topicAsset.getSubTopicPath() != null || caseStudy) {
            navigationItemAsset.setExtraParcelable(topicAsset);
        }
        // The context must be an Activity, since it is cast before the fragment is swapped.
        FragmentFactory.setFragment((Activity)context, navigationItemAsset);
    }

    /**
     * Displays the sub-topics as links.
     */
    private static void renderLinks(@Nullable Context context,
                                    @Nullable TopicContentLayout topicContentLayout,
                                    @Nullable TopicAsset topicAsset,
                                    int numberOfLevels) {
        // Needs all three objects and a non-empty sub-topic list; otherwise the container stays as
        // the caller left it, which in bindTopicContentLayout is cleared and hidden.
        Debug.v();

        if (context != null
            && topicContentLayout != null
            && topicAsset != null
            && !CollectionUtils.isEmpty(topicAsset.getSubTopics())) {

            LayoutInflater layoutInflater = LayoutInflater.from(context);

            // Clear the previous values
            topicContentLayout.linksContainer.removeAllViews();
            topicContentLayout.linksContainer.setVisibility(View.VISIBLE);

            // Get the path as list format for fast lookups
            ArrayList<Integer> subTopicPath = TopicAsset.getPathAsList(topicAsset.getSubTopicPath());

            // Display the sub-topics
            for (TopicAsset subTopic : topicAsset.getSubTopics()) {
                // Each link is inflated without attaching, with the container as parent for layout
                // params, and added at the end of the loop.
                View linkView = layoutInflater.inflate(R.layout.view_topic_link,
                        topicContentLayout.linksContainer, false);

                // Display the topic title
                ContentSmartView contentSmartView = linkView.findViewById(R.id.link_title);
                String title = subTopic.getTitle();
                if (TextUtils.isEmpty(title)) {
                    contentSmartView.setVisibility(View.GONE);
                } else {
                    contentSmartView.setVisibility(View.VISIBLE);
                    contentSmartView.setTextTypeFace(getTopicLinkTypeface(subTopic));
                    contentSmartView.setContent(subTopic, title,
                        "title");
                    contentSmartView.setContentDescription(String.valueOf(Html.fromHtml(title)));

                    // Let clicks on the title reach the link view
                    contentSmartView.setClickable(false);
                }

                // Set the topic link card elevation, or lack thereof
                CardView cardView = linkView.findViewById(R.id.topic_link_card);

                // Apply the highlight color if it matches the subtopic path
                int subTopicPathId = subTopic.getId();
                // The path is matched against each sub-topic's own id, so only the cards on the
                // path are highlighted; the others are set back to white because the card views
                // are new each time.
                if (subTopicPath.contains(subTopicPathId)) {
                    cardView.setBackgroundColor(getHighlightColor());
                } else {
                    cardView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                }

                // A sub-topic with no content and no children has nothing to open, so it shows as
                // a flat card with no graphic and no click listener. Because of short-circuiting,
                // getSubTopics is read only when content is empty, which is the case
                // loadSecondLevel fills in.
                if (TextUtils.isEmpty(subTopic.getContent()) && subTopic.getSubTopics().isEmpty()) {
                    cardView.setElevation(0);
                    linkView.findViewById(R.id.graphic).setVisibility(View.GONE);
                } else {
                    // Open this Topic when clicked by the user
                    View.OnClickListener onClickListener = view ->
                            openTopic(context, subTopic, topicAsset.getCategoryId(), numberOfLevels);
                    // The same listener is added to a web-rendered title so taps on it open the
                    // topic as well.
                    View renderedView = contentSmartView.getRenderedView();
                    if (renderedView instanceof ContentWebView) {
                        // A rendered web view title also opens the Topic
                        renderedView.setOnClickListener(onClickListener);
                    }

                    // Display the graphic to the right of the title
                    ImageView imageView = linkView.findViewById(R.id.graphic);
                    imageView.setImageDrawable(getTopicLinkDrawable(context, subTopic));

                    linkView.setOnClickListener(onClickListener);
                }

                // Cards are added in sub-topic order, so links keep the source order.
                topicContentLayout.linksContainer.addView(linkView);
            }
        }
    }

    /**
     * Example: three sub-topics with only the second one expanded give 1 + 3 + 1 = 5 rows: root,
     * header A, header B, content B, header C.
     */
    @Override
    public int getItemCount() {
        // Root topic always exists first
        if (mTopicAsset == null) {
            return 0;
        }
        // Counts the root row.
        int itemCount = 1;

        // Headers are at every level, plus content when they are expanded
        for (TopicAsset subTopic : mTopicAsset.getSubTopics()) {
            itemCount += 1;
            // if sub topic is expanded
            if (subTopic.isExpanded()) {
                // +1 to display the subtopic sub-row for the content (if it exists)
                itemCount += 1;
            }
        }

        return itemCount;
    }

    /**
     * Must walk the rows the same way as getItemCount and getTopicAsset, or view types and bound
     * topics would fall out of step after an expand or collapse.
     */
    @Override
    public int getItemViewType(int position) {
        // Root topic always exists first
        if (position == 0) {
            return TYPE_TOPIC_ROOT;
        }
        // Using the five-row example, position 3 is passed on header B at 2, then reaches B's
        // content row and returns TYPE_TOPIC_CONTENT.
        int currentPosition = 0;
        for (TopicAsset subTopic : mTopicAsset.getSubTopics()) {
            currentPosition += 1;
            // header position - subtopic heading
            if (currentPosition == position) {
                return TYPE_TOPIC_HEADER;
            }
            // check if subtopic is expanded
            if (subTopic.isExpanded()) {
                currentPosition += 1;
                // content position - subtopic sub-row for content
                if (currentPosition == position) {
                    return TYPE_TOPIC_CONTENT;
                }
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Debug.v("position: %d", position);

        // The switch uses the holder's own type, which matches the casts below because
        // onCreateViewHolder builds each holder class from that same type.
        int viewType = viewHolder.getItemViewType();

        switch (viewType) {
            case TYPE_TOPIC_ROOT: {
                TopicRootLayout topicRootLayout = (TopicRootLayout)viewHolder;
                // Each bind method resolves its topic through getTopicAsset for the current
                // position; header and content rows of the same sub-topic get the same TopicAsset.
                TopicAsset topicAsset = getTopicAsset(position);
                bindTopicRootLayout(topicRootLayout, topicAsset);
                break;
            }
            case TYPE_TOPIC_HEADER: {
                TopicHeaderLayout topicHeaderLayout = (TopicHeaderLayout)viewHolder;
                TopicAsset topicAsset = getTopicAsset(position);
                bindTopicHeaderLayout(topicHeaderLayout, topicAsset);
                break;
            }
            case TYPE_TOPIC_CONTENT: {
                TopicContentLayout topicContentLayout = (TopicContentLayout)viewHolder;
                TopicAsset topicAsset = getTopicAsset(position);
                bindTopicContentLayout(topicContentLayout, topicAsset);
                break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Debug.v("viewType: %d", viewType);

        // Each known view type inflates its own layout and wraps it in the holder class that the
        // bind methods cast to.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case TYPE_TOPIC_ROOT: {
                View view = mLayoutInflater
                        .inflate(R.layout.view_topic_root, viewGroup, false);
                viewHolder = new TopicRootLayout(view);
                break;
            }
            case TYPE_TOPIC_HEADER: {
                View view = mLayoutInflater
                        .inflate(R.layout.view_topic_header, viewGroup, false);
                viewHolder = new TopicHeaderLayout(view);
                break;
            }
            case TYPE_TOPIC_CONTENT: {
                View view = mLayoutInflater.inflate(R.layout.view_topic_content, viewGroup, false);
                viewHolder = new TopicContentLayout(view);
                break;
            }
        }

        // Save reference to the new view holder
        mWeakReferenceViewHolders.add(new WeakReference<>(viewHolder));

        return viewHolder;
    }

    /**
     * Swaps the root topic and rebuilds every row. Expanded flags live on the TopicAsset objects,
     * so a new topic brings its own flags and the row count comes from those.
     */
    public void updateData(@Nullable TopicAsset topicAsset) {
        Debug.v();

        mTopicAsset = topicAsset;

        // Update the views
        Debug.v(topicAsset == null ? "null" : topicAsset.getSubTopics().size());
        // A full refresh is used because the row count and positions can change in any way when
        // the root changes.
        notifyDataSetChanged();
    }

}
