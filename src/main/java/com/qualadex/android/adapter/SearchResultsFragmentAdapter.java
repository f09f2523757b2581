/*
 * Binds a NavigationItemAsset's asset list into a RecyclerView, picks one of four row layouts from
 * the navigation destination and the extra source, and turns a tap on a row into navigation, an
 * upgrade prompt, a recent-search record and analytics events. The constructor decides from the
 * destination whether the letter index bar is shown. getSections then scans the asset names to
 * build the letters and records each letter's first row in a list that getPositionForSection
 * reads, so getSections must run before any section position is requested. Each holder reads its
 * asset from the shared list by adapter position in bind, fills text through setContent, which
 * bolds the first match of the query held in the extra string, and dims unpurchased rows through
 * setLockedItem. Click handlers build a fresh NavigationItemAsset for the next screen and pass it
 * to FragmentFactory, casting the context to an Activity.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.MonographDrugName;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.SavedSearch;
import com.qualadex.android.model.TopicAsset;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Adapter that displays search results and browsing lists. Monograph lists can show an index bar
 * with letter markers.
 */
public class SearchResultsFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {

    /**
     * View type codes returned by getItemViewType and mapped to layouts in onCreateViewHolder;
     * GENERIC_ITEM is the fallback for every destination that no case matches.
     */
    private static final int GENERIC_ITEM = 0;
    private static final int MONOGRAPH_ITEM = 1;
    private static final int TOPIC_ITEM = 2;
    private static final int CATEGORY_ITEM = 3;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Holds the destination, the extra source, the query in the extra string and the asset list;
     * every bind and click handler reads from it, so the list must not change without notifying
     * the adapter.
     */
    private NavigationItemAsset mNavigationItemAsset;
    /**
     * Set only in the constructor and fixed for the adapter's lifetime; it also decides whether
     * setLockedItem widens the lock icon's right margin.
     */
    private boolean mIsIndexBarVisible;
    /**
     * Filled by getSections as a side effect: entry k is the row index of the first asset whose
     * name starts with the k-th returned letter, and getPositionForSection indexes it directly.
     */
    private ArrayList<Integer> mSectionPositions = new ArrayList<>(); // Where the sections start

    /**
     * Constructor.
     *
     * @param context             The {@link Context} used to inflate the views and resolve
     *                            resources.
     * @param navigationItemAsset The {@link NavigationItemAsset} containing the assets
     *                            that will be shown in the list.
     */
    public SearchResultsFragmentAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mNavigationItemAsset = navigationItemAsset;

        // Only the two monograph category destinations and non-search monograph lists turn the bar
        // on; any other destination leaves the field at its default of false.
        switch (navigationItemAsset.getNavigationDestination()) {
            case "monograph_categories":
            case "monograph_category":
                mIsIndexBarVisible = true;
                break;

            case "monographs":
                // Monograph search results don't show the index bar
                if ("search".equals(navigationItemAsset.getExtraSource())) {
                    break;
                }

                mIsIndexBarVisible = true;
                break;
        }

        notifyDataSetChanged();
    }

    /**
     * Returns whether the fast scrolling index bar is visible.
     *
     * @return True if the index bar is visible.
     */
    public boolean isIndexBarVisible() {
        return mIsIndexBarVisible;
    }

    @Override
    public int getItemViewType(int position) {
        // Search results use one fixed layout per destination, while browsing lists map the
        // category destinations to CATEGORY_ITEM; a search destination outside these three cases
        // falls to GENERIC_ITEM.
        if ("search".equals(mNavigationItemAsset.getExtraSource())) {
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "monographs":
                    return MONOGRAPH_ITEM;

                case "topics":
                    return TOPIC_ITEM;

                case "internal_all_categories":
                    return CATEGORY_ITEM;
            }
        } else {
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "monograph_categories":
                case "topic_categories":
                    return CATEGORY_ITEM;

                case "topics":
                    return TOPIC_ITEM;

                case "bookmarks":
                    // For bookmarks the type depends on each asset's class, so one list can mix
                    // topic, monograph and generic rows; an asset of any other class falls through
                    // the default case to GENERIC_ITEM.
                    BaseAsset asset = mNavigationItemAsset.getAssets().get(position);
                    if (asset instanceof TopicAsset) {
                        return TOPIC_ITEM;
                    } else if (asset instanceof MonographAsset) {
                        return MONOGRAPH_ITEM;
                    }

                default:
                    // The rest of the bookmark types populate the regular bookmarks view
            }
        }

        return GENERIC_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case CATEGORY_ITEM:
                // Rows are inflated with attachToRoot false so they take the parent's layout
                // params while RecyclerView adds the view itself.
                View searchCategoryItem = mLayoutInflater.inflate(R.layout.search_category_item, parent, false);
                viewHolder = new CategoryItemHolder(searchCategoryItem);
                break;

            case TOPIC_ITEM:
                View searchTopicItem = mLayoutInflater.inflate(R.layout.search_topic_item, parent, false);
                viewHolder = new TopicItemHolder(searchTopicItem);
                break;

            case MONOGRAPH_ITEM:
                View searchMonographItem = mLayoutInflater.inflate(R.layout.search_monograph_item, parent, false);
                viewHolder = new MonographItemHolder(searchMonographItem);
                break;

            default:
                View item = mLayoutInflater.inflate(R.layout.simple_list_item, parent, false);
                viewHolder = new ItemHolder(item);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder built in onCreateViewHolder implements ViewHolderBinder, so the cast below
        // holds; bind reads its asset by the holder's adapter position, not by the position
        // argument.
        Debug.v("ViewType: %d; position: %d", holder.getItemViewType(), position);

        ((ViewHolderBinder) holder).bind();
    }

    /**
     * Method to return the item count.
     *
     * @return the number of items in the adapter.
     */
    public int getItemCount() {
        // An empty asset list shows no rows, and getSections then returns an empty array.
        return mNavigationItemAsset.getAssets().size();
    }

    // Retrieve the name of the item for the index bar
    @Nullable
    private String getItemName(@NonNull BaseAsset asset) {
        // Casts by destination, so monograph_categories lists must hold CategoryAsset and the
        // monograph lists MonographDrugName; other destinations return null, which getSections
        // skips as empty.
        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "monograph_categories":
                return ((CategoryAsset) asset).getName();

            case "monographs":
            case "monograph_category":
                return ((MonographDrugName) asset).getDrugName();

            default:
                return null;
        }
    }

    /**
     * Saves the selected search item as a recent search.
     *
     * @param savedSearch of searched items
     */
    private void saveSearch(@NonNull SavedSearch savedSearch) {
        //only save global searches
        if ("search".equals(mNavigationItemAsset.getExtraSource())) {

            //only add queries the user entered (don't add null or empty queries)
            if (!TextUtils.isEmpty(mNavigationItemAsset.getExtraString())) {

                //add to recent searches
                UserHelper.addRecentSearch(mContext, savedSearch);
            }
        }
    }

    @Override
    public Object[] getSections() {
        // When the bar is hidden, no sections are returned and mSectionPositions is not touched.
        if (mIsIndexBarVisible) {
            ArrayList<String> letters = new ArrayList<>();

            int itemCount = getItemCount();

            // Example: names "aspirin", "Baclofen", "acyclovir" at rows 0 to 2 give letters A and
            // B with positions 0 and 1; "acyclovir" repeats A, so it adds no section.
            for (int i = 0; i < itemCount; i++) {
                String name = getItemName(mNavigationItemAsset.getAssets().get(i));

                if (!TextUtils.isEmpty(name)) {
                    // Only the first character is uppercased, so "aspirin" and "Acetaminophen"
                    // share the section A.
                    String firstLetter = String.valueOf(name.charAt(0)).toUpperCase();

                    // Only add the section if it's the first occurrence
                    if (!letters.contains(firstLetter)) {
                        letters.add(firstLetter);

                        mSectionPositions.add(i); // Remember position of this letter
                    }
                }
            }

            return letters.toArray(new String[0]);
        }

        return new String[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // sectionIndex must be below the number of letters the latest getSections returned,
        // otherwise ArrayList.get throws IndexOutOfBoundsException.
        return mSectionPositions.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    /**
     * Uses a SpannableString to create a bolded span. The queried text is searched for in the
     * plain text and the first match is bolded.
     *
     * @param editString String to be formatted.
     * @return CharSequence to be set in the view.
     */
    private SpannableString createBoldSpan(String editString) {
        // HTML is stripped with Html.fromHtml and the result is trimmed, so span offsets refer to
        // the visible plain text; null input yields an empty span with nothing bolded.
        String text = editString != null ? Html.fromHtml(editString).toString().trim() : "";
        SpannableString spannableString = new SpannableString(text);

        // Search the string and query if it contains anything
        if (StringUtils.containsIgnoreCase(editString, mNavigationItemAsset.getExtraString())) {
            int startIndex = StringUtils.indexOfIgnoreCase(spannableString, mNavigationItemAsset.getExtraString());

            // If the query is found, bold it
            if (startIndex > -1) {
                // Example: text "Warfarin Sodium" with query "sod" gives startIndex 9 and endIndex
                // 12, so "Sod" is bolded, because the match ignores case.
                int endIndex = (startIndex + mNavigationItemAsset.getExtraString().length());
                // SPAN_INCLUSIVE_EXCLUSIVE extends the bold span to text inserted at its start but
                // not at its end.
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }

    /**
     * Send analytics events for the viewed result.
     *
     * @param baseAsset equipped with asset properties to add to the property map.
     */
    private void sendAnalytics(@NonNull BaseAsset baseAsset) {
        Debug.v(baseAsset);
        // One property map serves both events; its keys come from string resources, and purchase
        // state and id are sent as strings.
        HashMap<String, String> propertyMap = new HashMap<>();
        propertyMap.put(mContext.getString(R.string.property_owned), String.valueOf(baseAsset.isPurchased()));
        propertyMap.put(mContext.getString(R.string.property_asset_id), String.valueOf(baseAsset.getId()));
        propertyMap.put(mContext.getString(R.string.property_asset_type), baseAsset.getType());
        Analytics.getInstance().trackEvent(R.string.event_viewed_search_result, propertyMap);
        // If asset is a bookmark also send this event
        if ("bookmarks".equalsIgnoreCase(mNavigationItemAsset.getNavigationDestination())) {
            // Bookmark lists send this second event with the same properties; here the destination
            // is compared ignoring case, unlike the other destination checks.
            Analytics.getInstance().trackEvent(R.string.event_viewed_bookmarked_asset, propertyMap);
        }
    }

    /**
     * Take a string and set it as text within a {@link TextView}.
     */
    private void setContent(@Nullable String text, TextView view) {
        CharSequence splitString = createBoldSpan(text);
        // createBoldSpan already trimmed the text, so this subSequence spans the whole string and
        // keeps the bold span; BufferType.SPANNABLE stores it as spannable text.
        view.setText(splitString.subSequence(0, splitString.toString().trim().length()), TextView.BufferType.SPANNABLE);
    }

    /**
     * Sets a bunch of artifacts on certain view item layouts that may or may not be purchased.
     */
    private void setLockedItem(@NonNull BaseAsset baseAsset, @NonNull View layout, @NonNull View view) {
        // Handle locking / unlocking the current view
        if (baseAsset.isPurchased()) {
            // Purchased rows draw fully opaque with the lock hidden; others draw at 60% opacity
            // and show the lock, and their click handlers open the upgrade screen instead of the
            // asset.
            layout.setAlpha(1.0f);
            view.setVisibility(View.GONE);
        } else {
            layout.setAlpha(0.6f);
            view.setVisibility(View.VISIBLE);
        }

        // Add margin to the right to clear the bar
        if (mIsIndexBarVisible) {
            // The margin is set in place only when the lock view's params are LinearLayout params;
            // since mIsIndexBarVisible is fixed per adapter, every row in a list gets the same
            // margin.
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) layoutParams);
                params.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_large);
            }
        }
    }

    /**
     * Row for a MonographAsset showing the generic name, the trade names and the LRC rating; used
     * for monograph search results and monograph bookmarks.
     */
    private class MonographItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private TextView monographName;
        private TextView tradeName;
        private TextView lrc;
        private ImageView lockIcon;

        MonographItemHolder(View itemView) {
            super(itemView);
            monographName = itemView.findViewById(R.id.monograph_name);
            tradeName = itemView.findViewById(R.id.trade_name);
            lrc = itemView.findViewById(R.id.lrc);
            lockIcon = itemView.findViewById(R.id.lock_icon);
        }

        @Override
        public void bind() {
            // The asset is looked up at bind time, and the click lambda below captures this asset,
            // so a tap acts on the asset the row was bound with.
            MonographAsset monographAsset = (MonographAsset) mNavigationItemAsset.getAssets().get(getAdapterPosition());

            setContent(monographAsset.getGenericName(), monographName);

            // Empty or null trade names hide the line; otherwise the names are wrapped in the
            // trade_x string, and a query match inside it is bolded.
            if (TextUtils.isEmpty(monographAsset.getTradeNames())) {
                tradeName.setVisibility(View.GONE);
            } else {
                setContent(mContext.getString(R.string.trade_x, monographAsset.getTradeNames()), tradeName);
                tradeName.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(monographAsset.getLrcRating())) {
                lrc.setVisibility(View.GONE);
            } else {
                lrc.setVisibility(View.VISIBLE);
                // The LRC rating is rendered from HTML directly, with no query bolding.
                lrc.setText(Html.fromHtml(monographAsset.getLrcRating()));
            }

            // Handle locking / unlocking the current view
            setLockedItem(monographAsset, itemView, lockIcon);

            // A purchased asset opens the monograph screen keyed by its id and is recorded as a
            // recent search; a locked one opens the upgrade screen with its id. Analytics are sent
            // in both cases.
            itemView.setOnClickListener(view -> {
                Debug.v();

                if (monographAsset.isPurchased()) {
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("monograph");
                    navigationItemAsset.setResourceId(monographAsset.getId());
                    navigationItemAsset.setExtraString(monographAsset.getGenericName());

                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);

                    // saveSearch records this only when the list came from a search with a
                    // non-empty query.
                    saveSearch(new SavedSearch(monographAsset.getId(), monographAsset.getGenericName(), "monograph"));
                } else {
                    FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_locked_search), String.valueOf(monographAsset.getId()));
                }

                sendAnalytics(monographAsset);
            });
        }
    }

    /**
     * Row for a TopicAsset with an optional status icon, an optional root-title header and the
     * topic title; a tap opens the topic either alone or in a pager of sibling topics.
     */
    private class TopicItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ImageView status;
        TextView header;
        TextView content;
        ImageView lockIcon;

        TopicItemHolder(View itemView) {
            super(itemView);
            status = itemView.findViewById(R.id.status);
            header = itemView.findViewById(R.id.header);
            content = itemView.findViewById(R.id.content);
            lockIcon = itemView.findViewById(R.id.lock_icon);
        }

        public void bind() {
            TopicAsset topicAsset = (TopicAsset) mNavigationItemAsset.getAssets().get(getAdapterPosition());

            // Only topics of type "Standard", matched ignoring case, show the status icon; it is
            // tinted accent_four when the status is "viewed" and black_10_transparent otherwise.
            if ("Standard".equalsIgnoreCase(topicAsset.getTopicType())) {
                status.setVisibility(View.VISIBLE);

                String statusValue = topicAsset.getStatus();
                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_topic_status);

                if (drawable != null) {
                    boolean statusViewed = "viewed".equalsIgnoreCase(statusValue);
                    int color = ContextCompat.getColor(mContext, statusViewed ? R.color.accent_four : R.color.black_10_transparent);

                    // mutate gives this drawable its own state, so tinting one row does not
                    // recolor other drawables loaded from the same ic_topic_status resource.
                    drawable.mutate();
                    drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                }

                // If getDrawable returned null, the image is cleared; the raw status string
                // becomes the content description.
                status.setImageDrawable(drawable);
                status.setContentDescription(statusValue);
            } else {
                status.setVisibility(View.GONE);
            }

            setContent(topicAsset.getTitle(), content);

            // The header appears only when the topic has a nonzero parent id and a non-null root
            // title.
            if (topicAsset.getParentId() == 0 || topicAsset.getRootTitle() == null) {
                header.setVisibility(View.GONE);
            } else {
                setContent(topicAsset.getRootTitle(), header);
                header.setVisibility(View.VISIBLE);
            }

            // Handle locking / unlocking the current view
            setLockedItem(topicAsset, itemView, lockIcon);

            itemView.setOnClickListener(view -> {
                Debug.v();

                // Use the root topic id when the topic has one
                int topicId = topicAsset.getRootId() != 0 ? topicAsset.getRootId() : topicAsset.getId();

                // Example for topicId: a root id of 7 with id 42 gives 7, and a root id of 0 gives
                // 42; the value is used for the saved search and on the non-pager path.
                if (topicAsset.isPurchased()) {
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("topic");
                    navigationItemAsset.setExtraString(topicAsset.getTitle());

                    // Topics that support the view pager open together with the other such topics
                    if (topicAsset.supportsViewPager()) {
                        // The pager list holds the purchased, pager-capable topics in list order;
                        // the tapped topic passed both checks and is in the list, so indexOf finds
                        // it.
                        ArrayList<BaseAsset> assets = new ArrayList<>();

                        for (BaseAsset asset : mNavigationItemAsset.getAssets()) {
                            // Filter on topic types (will skip anything that isn't a TopicAsset)
                            if (asset instanceof TopicAsset) {
                                TopicAsset topic = (TopicAsset) asset;
                                if (topic.isPurchased() && topic.supportsViewPager()) {
                                    assets.add(topic);
                                }
                            }
                        }

                        // The meter is sized to the pager list, its other counts are zero, and
                        // setIndex starts the pager at the tapped topic; example: a locked A and
                        // pager topics B and C, tapping C gives [B, C] with index 1.
                        ProgressMeterData progressMeterData = new ProgressMeterData(mContext, assets.size(), 0, 0, 0, 0, 0, false, 0, null);
                        progressMeterData.setIndex(assets.indexOf(topicAsset));
                        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, assets, progressMeterData);
                    } else {
                        // The non-pager path keys the topic screen by topicId and passes the
                        // category id as the single extra int.
                        navigationItemAsset.setResourceId(topicId);
                        navigationItemAsset.setExtraInts(new int[] {topicAsset.getCategoryId()});
                        navigationItemAsset.setExtraString(topicAsset.getTitle());

                        // Sub topics have a path
                        if (topicAsset.getPath() != null) {
                            // Pass in the separate path and topic id in a copy of the asset
                            TopicAsset topic = new TopicAsset(topicAsset);
                            // The new TopicAsset built from the tapped one takes topicId and the
                            // sub-topic path, so setting its id leaves the listed asset's own id
                            // unchanged.
                            topic.setId(topicId);
                            topic.setSubTopicPath(topicAsset.getPath());

                            navigationItemAsset.setExtraParcelable(topic);
                        }

                        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                    }

                    // The saved name is the displayed content text, so HTML is already stripped;
                    // the category id and path are stored with it.
                    SavedSearch savedSearch = new SavedSearch(topicId, content.getText().toString(), "topic");
                    savedSearch.categoryId = topicAsset.getCategoryId();
                    savedSearch.extraString = topicAsset.getPath();

                    saveSearch(savedSearch);
                } else {
                    FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_locked_search), String.valueOf(topicAsset.getId()));
                }

                sendAnalytics(topicAsset);
            });
        }
    }

    /**
     * Row for a CategoryInfo with its name and an optional status line; a tap drills down into
     * monograph or topic categories, and search results also record a recent search.
     */
    private class CategoryItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        TextView category;
        TextView status;
        ImageView lockIcon;

        CategoryItemHolder(View itemView) {
            super(itemView);
            category = itemView.findViewById(R.id.category);
            status = itemView.findViewById(R.id.status);
            lockIcon = itemView.findViewById(R.id.lock_icon);
        }

        /**
         * A category with subcategories reopens monograph_categories keyed by its category type
         * id; otherwise it opens monograph_category. The extra int is always the category id, and
         * a non-null savedSearch is given the matching destination and ids.
         */
        private void onClickMonographCategory(@NonNull CategoryInfo categoryInfo, @Nullable SavedSearch savedSearch) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setExtraInt(categoryInfo.getId());

            // Continue the drill down if we have subcategories
            if (categoryInfo.hasSubCategories) {
                navigationItemAsset.setNavigationDestination("monograph_categories");
                navigationItemAsset.setResourceId(categoryInfo.getCategoryTypeId());

                if (savedSearch != null) {
                    savedSearch.id = categoryInfo.getCategoryTypeId();
                    savedSearch.categoryId = categoryInfo.getId();
                    savedSearch.assetDestination = "monograph_categories";
                }
            } else {
                navigationItemAsset.setNavigationDestination("monograph_category");

                if (savedSearch != null) {
                    savedSearch.categoryId = categoryInfo.getId();
                    savedSearch.assetDestination = "monograph_category";
                }
            }

            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        }

        /**
         * Same drill-down for topics, but the choice rests on the size of subcategoryInfos rather
         * than the hasSubCategories flag, so that list must not be null.
         */
        private void onClickTopicCategory(@NonNull CategoryInfo categoryInfo, @Nullable SavedSearch savedSearch) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setExtraInt(categoryInfo.getId());

            // Continue the drill down if we have subcategories
            if (categoryInfo.subcategoryInfos.size() != 0) {
                navigationItemAsset.setNavigationDestination("topic_categories");
                navigationItemAsset.setResourceId(categoryInfo.getCategoryTypeId());

                if (savedSearch != null) {
                    savedSearch.id = categoryInfo.getCategoryTypeId();
                    savedSearch.categoryId = categoryInfo.getId();
                    savedSearch.assetDestination = "topic_categories";
                }
            } else {
                navigationItemAsset.setNavigationDestination("topics");

                if (savedSearch != null) {
                    savedSearch.categoryId = categoryInfo.getId();
                    savedSearch.assetDestination = "topics";
                }
            }

            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        }

        public void bind() {
            CategoryInfo categoryInfo = (CategoryInfo) mNavigationItemAsset.getAssets().get(getAdapterPosition());
            // The category type may be null; in that case no status line is shown.
            CategoryTypeAsset categoryTypeAsset = categoryInfo.getCategoryType();
            String destination = mNavigationItemAsset.getNavigationDestination();

            setContent(categoryInfo.getName(), category);

            // Handle locking / unlocking the current view
            setLockedItem(categoryInfo, itemView, lockIcon);

            // Handle the showing of the status info
            boolean showStatus = false;
            // Status shows for topic category lists, and for category search results whose own
            // destination is topic_categories.
            if ("topic_categories".equals(destination) ||
                    ("internal_all_categories".equals(destination) &&
                    "topic_categories".equals(categoryInfo.getNavigationDestination()))) {
                if (categoryTypeAsset != null) {
                    showStatus = true;
                }
            }

            if (showStatus) {
                // Utils.getStatusText gets the type's singular and plural display names plus the
                // unanswered purchased and unanswered total counts.
                Spanned statusText = Utils.getStatusText(mContext, categoryTypeAsset.getDisplayNameSingular(), categoryTypeAsset.getDisplayNamePlural(), categoryInfo.unansweredPurchased, categoryInfo.unansweredTotal);
                status.setText(statusText);
                status.setVisibility(View.VISIBLE);
            } else {
                status.setVisibility(View.GONE);
            }

            // Browsing lists drill down with no saved search. Search results build a SavedSearch
            // named from the displayed text, let the matching handler fill in its destination,
            // then save it. Other destinations only send analytics.
            itemView.setOnClickListener(view -> {
                Debug.v();

                // Drill down into the browse by category path
                switch (destination) {
                    case "monograph_categories":
                        onClickMonographCategory(categoryInfo, null);
                        break;

                    case "topic_categories":
                        onClickTopicCategory(categoryInfo, null);
                        break;

                    case "internal_all_categories":
                        SavedSearch savedSearch = new SavedSearch(categoryInfo.getId());
                        savedSearch.name = category.getText().toString();

                        // The two destination checks run separately; a category whose destination
                        // is neither still gets saved, with only its id and name.
                        if ("monograph_categories".equals(categoryInfo.getNavigationDestination())) {
                            onClickMonographCategory(categoryInfo, savedSearch);
                        }

                        if ("topic_categories".equals(categoryInfo.getNavigationDestination())) {
                            onClickTopicCategory(categoryInfo, savedSearch);
                        }

                        // Only search results reach this case, since browsing lists with this
                        // destination get the generic row; saveSearch still requires a non-empty
                        // query.
                        saveSearch(savedSearch);
                        break;
                }

                sendAnalytics(categoryInfo);
            });
        }
    }

    /**
     * Generic row showing a thumbnail and one line of text for flashcards, terminology,
     * attachments, monograph names, quizzes and mnemonics; it also serves bookmark assets that are
     * neither topics nor monographs.
     */
    private class ItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ImageView mediaThumbnail;
        TextView content;
        ImageView lockIcon;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            mediaThumbnail = itemView.findViewById(R.id.media_thumbnail);
            content = itemView.findViewById(R.id.content);
            lockIcon = itemView.findViewById(R.id.lock_icon);
        }

        /**
         * Opens the pager with only the tapped asset, passing the current list's navigation item
         * on unchanged.
         */
        private void startAssetInPager(@NonNull BaseAsset baseAsset) {
            ArrayList<BaseAsset> assets = new ArrayList<>();
            assets.add(baseAsset);

            FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset, assets);
        }

        public void bind() {
            BaseAsset asset = mNavigationItemAsset.getAssets().get(getAdapterPosition());
            String newText = null;

            // The text source depends on the destination; any other destination leaves newText
            // null, so setContent shows empty text.
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "terminology":
                case "flashcards":
                    newText = ((FlashcardAsset) asset).getQuestion();
                    break;

                case "attachments":
                    AttachmentAsset attachmentAsset = (AttachmentAsset) asset;
                    String imageUrl = Utils.getImagePreviewUrl(mContext, attachmentAsset, 1);
                    // Holders are recycled, so the thumbnail is hidden and any pending Picasso
                    // request is cancelled before a new load; otherwise a late image for a
                    // previous row could land here. It is shown only after a successful load and
                    // stays hidden on error.
                    mediaThumbnail.setVisibility(View.GONE);
                    Picasso.get().cancelRequest(mediaThumbnail);
                    if (!TextUtils.isEmpty(imageUrl)) {
                        Picasso.get().load(imageUrl).into(mediaThumbnail, new Callback() {

                            @Override
                            public void onSuccess() {
                                mediaThumbnail.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError(Exception e) {
                                // Errors are ignored
                            }
                        });
                    }

                    newText = attachmentAsset.getName();
                    break;

                case "monograph_category":
                case "monographs":
                    newText = ((MonographDrugName) asset).getDrugName();
                    break;

                case "quizzes":
                    newText = ((CategoryAsset) asset).getName();
                    break;

                case "mnemonics":
                    newText = ((MnemonicAsset) asset).getRawContent();
                    break;
            }

            setContent(newText, content);

            // Handle locking / unlocking the current view
            setLockedItem(asset, itemView, lockIcon);

            itemView.setOnClickListener(view -> {
                Debug.v();

                // Unlike the other holders, this one reads the asset again at click time from the
                // current adapter position.
                BaseAsset baseAsset = mNavigationItemAsset.getAssets().get(getAdapterPosition());

                if (baseAsset.isPurchased()) {
                    // Each case below fills the destination and category id as needed; the name
                    // comes from the displayed text.
                    SavedSearch savedSearch = new SavedSearch(baseAsset.getId());
                    savedSearch.name = content.getText().toString();

                    switch (mNavigationItemAsset.getNavigationDestination()) {
                        case "monograph_category":
                        case "monographs":
                            MonographDrugName monographDrugName = ((MonographDrugName) baseAsset);
                            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                            navigationItemAsset.setNavigationDestination("monograph");
                            navigationItemAsset.setResourceId(monographDrugName.getId());
                            navigationItemAsset.setExtraString(monographDrugName.getDrugName());
                            // The list's extra int is carried on to the monograph screen.
                            navigationItemAsset.setExtraInt(mNavigationItemAsset.getExtraInt());

                            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                            break;

                        case "terminology":
                            startAssetInPager(baseAsset);

                            savedSearch.categoryId = ((FlashcardAsset) baseAsset).getCategoryId();
                            savedSearch.assetDestination = "term";
                            break;

                        case "quizzes":
                            // Starting a quiz is left to QuizUtils, which gets the list's
                            // navigation item and the quiz id; that id is also stored as the saved
                            // search's category id.
                            QuizUtils.checkForQuizStart(mContext, mNavigationItemAsset, baseAsset.getId());

                            savedSearch.categoryId = baseAsset.getId();
                            savedSearch.assetDestination = "quiz";
                            break;

                        case "flashcards":
                            startAssetInPager(baseAsset);

                            savedSearch.categoryId = ((FlashcardAsset) baseAsset).getCategoryId();
                            savedSearch.assetDestination = "flashcard";
                            break;

                        case "mnemonics":
                            startAssetInPager(baseAsset);

                            savedSearch.categoryId = ((MnemonicAsset) baseAsset).getCategoryId();
                            savedSearch.assetDestination = "mnemonic";
                            break;

                        case "attachments":
                            // Attachments open through MediaHelper; their saved search gets a
                            // destination but no category id.
                            MediaHelper.startMediaAttachments(mContext, (AttachmentAsset) baseAsset, null);

                            savedSearch.assetDestination = "attachment";
                            break;

                    }

                    // Monograph rows reach this point with only the id and name set; the search is
                    // saved only for search lists with a non-empty query.
                    saveSearch(savedSearch);
                } else {
                    // Locked assets of every destination go to the upgrade screen with their id,
                    // and analytics are still sent below.
                    FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_locked_search), String.valueOf(baseAsset.getId()));
                }

                sendAnalytics(baseAsset);
            });
        }
    }
}
