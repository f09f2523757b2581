package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.TopicAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

/**
 * Shows navigation items as cards. Every entry in mData is cast to NavigationItemAsset, so the
 * list must hold only those. The context is cast to Activity when navigating, and to BaseActivity
 * when a snackbar is shown.
 */
public class HomeSectionExtendedCardsAdapter extends RecyclerView.Adapter<HomeSectionExtendedCardsAdapter.ViewHolder>
{
    private static final int NUM_OF_LINES_1 = 1;
    private static final int NUM_OF_LINES_3 = 3;

    private Context mContext;

    private LayoutInflater mLayoutInflater;

    private ArrayList<Asset> mData = new ArrayList<>();

    private int mCardWidth;

    private int mNumberOfLines;

    private int mTextHorizontalGravity;

    private NavigationItemAsset mNavigationItemAsset;

    private float mCardTitleFontSize;

    private boolean mShowSimpleFilters;

    /***********************************************************************************************
     * Public methods
     **********************************************************************************************/
    public HomeSectionExtendedCardsAdapter(@NonNull Context context, @NonNull NavigationItemAsset
            navigationItemAsset)
    {
        Debug.v();

        // Getting context
        mContext = context;

        // Getting layout inflater
        mLayoutInflater = LayoutInflater.from(context);

        // Getting current navigation item asset
        mNavigationItemAsset = navigationItemAsset;

        // Prepare default card tile font size, overridable by a product var
        mCardTitleFontSize = mContext.getResources().getDimension(R.dimen.text_size_16) /
                mContext.getResources().getDisplayMetrics().density;

        // The default is the text_size_16 pixel size divided by density, which gives a value in
        // scaled units. This matches setTextSize(float), which reads its argument as sp. At
        // density 2, 32px / 2 = 16.
        mCardTitleFontSize = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.card_title_font_size),
                mCardTitleFontSize);

        Debug.v("cardTitleFontSize: %s", mCardTitleFontSize);

        // Setting flag for simple filters
        mShowSimpleFilters = ApptimizeHelper.getShowSimpleFilters(context);

        Debug.v("showSimpleFilters: %b", mShowSimpleFilters);
    }

    /**
     * The list reference itself is kept, not a copy. Card sizing depends on the count and the
     * names, so it is recalculated here.
     */
    public void setData(@NonNull ArrayList<Asset> data)
    {
        Debug.v();

        // Setting received data
        mData = data;

        // Updating adapter
        updateAdapter();
    }

    /**
     * Sizing must run before the notify call, because binding reads mCardWidth, mNumberOfLines and
     * mTextHorizontalGravity.
     */
    public void updateAdapter()
    {
        Debug.v();

        // Calculating cards size
        calculateCardSize();

        // Notifying data have been changed
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.home_section_card_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        // Getting current navigation asset
        final NavigationItemAsset navigationItemAsset = (NavigationItemAsset) mData.get(position);

        // Setting card width
        holder.cardView.getLayoutParams().width = mCardWidth;

        // If ImageView exist then
        if (holder.image != null)
        {
            // Setting image view min width
            holder.image.setMinimumWidth(mCardWidth);

            // Dropping any pending load and the picture of a previous item
            Picasso.get().cancelRequest(holder.image);
            // Holders are recycled. Cancelling first stops a late load for an earlier item from
            // landing in this view, and clearing removes that item's picture.
            holder.image.setImageDrawable(null);

            // Getting extra parcelable
            final Parcelable parcelable = navigationItemAsset.getExtraParcelable();

            // Only CategoryAsset extras supply an image; for any other extra the image stays
            // empty.
            if (parcelable instanceof CategoryAsset)
            {
                // Getting small image URL
                final String smallImageUrl = ((CategoryAsset) parcelable).getSmallImageUrl();

                // If this URL is not empty
                if (!TextUtils.isEmpty(smallImageUrl))
                {
                    // A target height of 0 makes Picasso scale the image to the card width while
                    // keeping its aspect ratio.
                    String filePath = Utils.getImagePathWithUrlAsDefault(mContext, smallImageUrl);

                    // Loading bitmap with Picasso
                    Picasso.get()
                            .load(filePath)
                            .resize(mCardWidth, 0)
                            .into(holder.image);
                }
            }
        }

        // If TextView exist then
        if (holder.subtitle != null)
        {
            if (TextUtils.isEmpty(navigationItemAsset.getExtraString()))
            {
                // Hiding subtitle and clearing it
                holder.subtitle.setVisibility(View.GONE);
                // Text is cleared as well as hidden, so a recycled holder does not keep an earlier
                // item's subtitle.
                holder.subtitle.setText(null);
            }
            else
            {
                // Setting subtitle gravity
                holder.subtitle.setGravity(Gravity.CENTER_VERTICAL | mTextHorizontalGravity);

                // Making subtitle visible
                holder.subtitle.setVisibility(View.VISIBLE);

                // Getting subtitle text parsed from HTML
                Spanned htmlText = Html.fromHtml(navigationItemAsset.getExtraString());

                // Setting prepared text to subtitle
                holder.subtitle.setText(htmlText);
            }
        }

        // If card color view exist then
        if (holder.cardColor != null)
        {
            // Setting background color
            holder.cardColor.setBackgroundColor(Utils.getNavigationItemColor(mContext, mNavigationItemAsset));
        }

        // Setting card title lines number
        holder.title.setLines(mNumberOfLines);

        // Setting card title gravity
        holder.title.setGravity(Gravity.BOTTOM | mTextHorizontalGravity);

        // Setting card title text size
        holder.title.setTextSize(mCardTitleFontSize);

        // Setting card title
        holder.title.setText(navigationItemAsset.getName());

        // Handling lock icon
        holder.lock.setVisibility(navigationItemAsset.isPurchased() ? View.GONE : View.VISIBLE);

        // Setting click listener
        holder.itemView.setOnClickListener(v ->
        {
            // Getting navigation destination
            final String navigationDestination = navigationItemAsset.getNavigationDestination();

            Debug.v("navigationDestination: %s", navigationDestination);

            // The destination must be non-null, since a switch on a null String throws
            // NullPointerException.
            switch (navigationDestination)
            {
                // Attachments
                case "attachment":

                    // Start home attachments
                    startAttachments(navigationItemAsset);

                    break;

                // Flashcard
                case "terminology":
                case "flashcards":

                    // Start home flashcards
                    startFlashcards(navigationItemAsset);

                    break;

                // Topics
                case "topics":
                // Both cases clear the item's extra string before opening. This changes the shared
                // item, so on its next bind the card's subtitle is hidden.
                case "topic_categories":

                    // Clearing extra string
                    navigationItemAsset.setExtraString(null);

                    // Start navigation item
                    startNavigationItem(navigationItemAsset);

                    break;

                // Web pages
                case "web_pages":

                    // Start webpages
                    startWebpages(navigationItemAsset);

                    break;

                case "upgrade":
                case "upgrade_subscription":

                    // Start upgrade screen
                    startUpgradeScreen(navigationItemAsset);

                    break;

                // Topic
                case "topic":

                    // If current navigation asset is topics then
                    if ("topics".equals(mNavigationItemAsset.getNavigationDestination()))
                    {
                        // Start multiple topic
                        startTopics(navigationItemAsset);
                    }
                    else
                    {
                        // Start single topic
                        startSingleTopic(navigationItemAsset);
                    }

                    break;

                case "internal_mnemonic_viewpager":

                    // Start mnemonics
                    startMnemonics(navigationItemAsset);

                    break;

                default:

                    // Start navigation item
                    startNavigationItem(navigationItemAsset);

                    break;
            }
        });

        // Setting content description item.
        holder.itemView.setContentDescription(mContext.getString(R.string
                .card_x, navigationItemAsset.getName()));

        // Setting content description for locked.
        holder.lock.setContentDescription(mContext.getString(R.string.card_lock_x,
                navigationItemAsset.getName()));

    }

    @Override
    public int getItemCount()
    {
        return mData.size();
    }

    /***********************************************************************************************
     * Private methods
     **********************************************************************************************/
    private void calculateCardSize()
    {
        // Card layout depends on both the item count and the names. Any list size other than one,
        // including an empty list, and any list under a custom_quiz parent gets narrow three-line
        // cards. The card width is the larger of home_card_width and the widest single word of any
        // name, measured at the title font size, plus padding on both sides. Words are measured
        // one at a time because a title may wrap onto three lines, but no single word can wrap.
        // For example, with home_card_width 120px, a widest word of 150px and padding 16px, the
        // width is 150 + 32 = 182.
        Debug.v();

        // If custom quiz navigation asset or not a single card then
        if ("custom_quiz".equals(mNavigationItemAsset.getNavigationDestination())
                || getItemCount() != 1)
        {
            // Set flags to multiple line cards
            mNumberOfLines = NUM_OF_LINES_3;

            // Setting text horizontal gravity
            mTextHorizontalGravity = Gravity.START;

            // Preparing card width
            mCardWidth = mContext.getResources().getDimensionPixelSize(R.dimen.home_card_width);

            // Inflating the card title view
            final View view = LayoutInflater.from(mContext).inflate(R.layout.home_section_card_title, null, false);

            // Cast in text view
            final TextView title = (TextView) view;

            // Setting card title font size
            title.setTextSize(mCardTitleFontSize);

            // Setting width based on texts
            for (Asset asset : mData)
            {
                // Getting item name
                final String name = ((NavigationItemAsset) asset).getName();

                // If name exist then
                if (name != null)
                {
                    // Getting array of words
                    Scanner scanner = new Scanner(name);

                    // Step through each token in the list.
                    while (scanner.hasNext())
                    {
                        // Getting token
                        String token = scanner.next();

                        // Preparing bounds
                        Rect bounds = new Rect();

                        // Calculating bounds
                        title.getPaint().getTextBounds(token, 0, token.length(), bounds);

                        // Setting card width if needed
                        mCardWidth = Math.max(mCardWidth, bounds.width());
                    }
                }
            }

            // Adding padding
            mCardWidth += mContext.getResources().getDimensionPixelSize(R.dimen.global_padding) * 2;
        }
        else
        {
            // Set flags to one line cards
            mNumberOfLines = NUM_OF_LINES_1;

            // Setting text horizontal gravity
            mTextHorizontalGravity = Gravity.CENTER_HORIZONTAL;

            // Setting width for single card in list to screen width
            mCardWidth = mContext.getResources().getDisplayMetrics().widthPixels;

            // Adding padding
            mCardWidth -= mContext.getResources().getDimensionPixelSize(R.dimen.global_padding) * 2;
        }

        Debug.v("numberOfLines: %d, cardMinWidth: %d", mNumberOfLines, mCardWidth);
    }

    /**
     * The progress meter's total is the pager size, and its index is the starting page.
     */
    private void openAssetPager(@NonNull ArrayList<? extends BaseAsset> data, int position)
    {
        Debug.v();

        // Prepare progress meter to display
        ProgressMeterData progressMeterData = new ProgressMeterData(mContext, data.size(), 0, 0,
                0, 0, 0, false, 0, null);

        // Setting position
        progressMeterData.setIndex(position);

        // Prepare fragment
        FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset, data,
                progressMeterData);
    }

    private void startAttachments(@NonNull NavigationItemAsset navigationItemAsset)
    {
        // The pager list holds only purchased items whose attachment is audio or video. Every
        // purchased item's extra is cast to AttachmentAsset. The tapped attachment is passed
        // separately, whether or not it is in the list.
        Debug.v("navigationItem: %s", navigationItemAsset);

        // Preparing current attachment
        final AttachmentAsset currentAttachmentAsset = (AttachmentAsset) navigationItemAsset.getExtraParcelable();

        // Preparing list of attachments
        final ArrayList<AttachmentAsset> data = new ArrayList<>();

        // Walking through home categories
        for (Asset asset : mData)
        {
            // Getting item
            final NavigationItemAsset item = (NavigationItemAsset) asset;

            // If that item is not purchased then skipping it
            if (!item.isPurchased())
            {
                continue;
            }

            // Preparing attachment asset
            final AttachmentAsset attachmentAsset = (AttachmentAsset) item.getExtraParcelable();

            // If that attachment item is for audio/video play then
            if (MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentAsset))
            {
                // Adding attachment
                data.add(attachmentAsset);
            }
        }

        // Start media attachments for passing current and all of the attachments
        MediaHelper.startMediaAttachments(mContext, currentAttachmentAsset, data);
    }

    private void startFlashcards(@NonNull NavigationItemAsset navigationItem)
    {
        // Collects unanswered flashcards across every category id. The id array must be non-null
        // for the for-each loop. If nothing is left, a snackbar is shown instead of opening the
        // screen. Its wording depends on whether simple filters are on, and it is skipped when the
        // activity has no coordinator layout.
        Debug.v("Category ids: %s", Arrays.toString(navigationItem.getExtraInts()));

        final ArrayList<FlashcardAsset> data = new ArrayList<>();

        // Filling data from all together categories
        for (int categoryId : navigationItem.getExtraInts())
        {
            data.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(mContext,
                    null, categoryId,
                    FlashcardStatus.getInstance(mContext).unanswered, true));
        }

        if (data.size() == 0)
        {
            final CoordinatorLayout coordinatorLayout = ((BaseActivity) mContext).getCoordinatorLayout();

            if (coordinatorLayout != null)
            {
                // Show a snackbar indicating that the user has answered all the questions
                Snackbar.make(coordinatorLayout, mShowSimpleFilters ?
                        R.string.answered_all_questions_in_category_without_filters :
                        R.string.answered_all_questions_in_category_with_filters,
                        Snackbar.LENGTH_SHORT).show();
            }

            return;
        }

        final ArrayList<FlashcardAsset> randomizedData = Utils.randomizeFlashcards(mContext, data);

        // Preparing fragment
        FragmentFactory.setFragment((Activity) mContext, navigationItem, randomizedData);
    }

    private void startMnemonics(@NonNull NavigationItemAsset navigationItem)
    {
        Debug.v();

        final ArrayList data = new ArrayList<>();

        // Stays 0 when no id matches the item's resource id, so the pager then opens on the first
        // mnemonic.
        int index = 0;

        if (navigationItem.getExtraInts() != null)
        {
            // Filling data from all together mnemonics
            for (int i = 0; i < navigationItem.getExtraInts().length; i++)
            {
                int resourceId = navigationItem.getExtraInts()[i];

                data.add(AssetHelper.loadMnemonic(mContext.getContentResolver(), String.valueOf(resourceId)));

                // If the id appears more than once, the last match sets the starting index.
                if (resourceId == navigationItem.getResourceId())
                {
                    index = i;
                }
            }
        }

        ProgressMeterData pmd = new ProgressMeterData(mContext, data.size(), 0, 0, 0, 0, 0, false,
                FlashcardStatus.getInstance(mContext).unanswered, null);
        pmd.setIndex(index);

        // In the case of multiple mnemonics, use the parent navigation item name
        boolean hasMultipleMnemonics = data.size() > 1;

        // Changes the tapped item itself: with several mnemonics the screen title is the parent's
        // name, otherwise the item's own name.
        if (hasMultipleMnemonics)
        {
            navigationItem.setExtraString(mNavigationItemAsset.getName());
        }
        else
        {
            navigationItem.setExtraString(navigationItem.getName());
        }

        FragmentFactory.setFragment((Activity) mContext, navigationItem, data, pmd);
    }

    private void startNavigationItem(@NonNull NavigationItemAsset navigationItemAsset)
    {
        Debug.v();

        // Preparing fragment
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    private void startSingleTopic(@NonNull NavigationItemAsset navigationItem)
    {
        Debug.v("navigationItem: %s", navigationItem);

        // If no topic is found for the resource id, the tap does nothing.
        final TopicAsset topic = AssetHelper.loadTopicAsset(mContext, navigationItem.getResourceId());

        if (topic == null)
        {
            return;
        }

        // Reference topics open as a plain navigation item, not in the topic pager.
        if ("Reference".equalsIgnoreCase(topic.getTopicType()))
        {
            // Reference topics are opened as navigation items
            startNavigationItem(navigationItem);
            return;
        }

        final ArrayList<TopicAsset> data = new ArrayList<>();
        data.add(topic);
        openAssetPager(data, 0);
    }

    private void startTopics(@NonNull NavigationItemAsset navigationItem)
    {
        Debug.v("navigationItem: %s", navigationItem);

        final Object extras = navigationItem.getExtraParcelable();

        // Taps on items without a TopicAsset extra are ignored.
        if (!(extras instanceof TopicAsset))
        {
            return;
        }

        // Getting topic asset
        final TopicAsset currentTopic = (TopicAsset) extras;

        if ("Reference".equalsIgnoreCase(currentTopic.getTopicType()))
        {
            // Reference topics are opened as navigation items
            startNavigationItem(navigationItem);
            return;
        }

        final ArrayList<TopicAsset> data = new ArrayList<>();
        TopicAsset topic;

        // The pager lists only purchased, non-Reference topics. Every purchased item's extra must
        // be a non-null TopicAsset, since it is cast and its type is read.
        for (Asset aData : mData)
        {
            // Getting asset
            NavigationItemAsset item = (NavigationItemAsset) aData;

            // If that item is not purchased then skipping it
            if (!item.isPurchased())
            {
                continue;
            }

            // Preparing topic asset
            topic = (TopicAsset) item.getExtraParcelable();

            // If that topic is not Reference then
            if (!"Reference".equalsIgnoreCase(topic.getTopicType()))
            {
                // Adding topic
                data.add(topic);
            }
        }

        // The starting page is the tapped topic's position in the filtered list, not its position
        // among all cards.
        openAssetPager(data, data.indexOf(currentTopic));
    }

    private void startUpgradeScreen(@NonNull NavigationItemAsset navigationItemAsset)
    {
        Debug.v();

        // Preparing fragment
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    private void startWebpages(@NonNull NavigationItemAsset navigationItem)
    {
        // The id array must be non-null. Web pages from all listed categories are merged in
        // category order.
        Debug.v("Category ids: %s", Arrays.toString(navigationItem.getExtraInts()));

        final ArrayList data = new ArrayList<>();

        // Filling data from all together categories
        for (int categoryId : navigationItem.getExtraInts())
        {
            data.addAll(AssetHelper.loadWebPages(mContext.getContentResolver(), String.valueOf(categoryId)));
        }

        // Preparing fragment
        FragmentFactory.setFragment((Activity) mContext, navigationItem, data);
    }

    /***********************************************************************************************
     * ViewHolder class
     **********************************************************************************************/

    class ViewHolder extends RecyclerView.ViewHolder
    {
        CardView cardView;
        TextView title;
        TextView subtitle;
        ImageView lock;
        ImageView image;
        View cardColor;

        /**
         * The subtitle, image and card colour views may be absent from the layout and are checked
         * for null when binding. The title and lock are used without checks, so the layout must
         * contain them.
         */
        ViewHolder(View itemView)
        {
            super(itemView);

            cardView = (CardView) itemView.findViewById(R.id.card_view);
            title = (TextView) itemView.findViewById(R.id.title);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle);
            lock = (ImageView) itemView.findViewById(R.id.img_lock);
            image = (ImageView) itemView.findViewById(R.id.image);
            cardColor = itemView.findViewById(R.id.card_color);
        }
    }
}
