/*
 * Fills a dashboard widget's RecyclerView with navigation items, using one row layout and holder
 * for the whole adapter, chosen by the widget type string given at construction.
 * setNavigationItemAssets swaps in the list and triggers a full rebind. onBindViewHolder then
 * calls bind on holders that implement ViewHolderBinder, and each holder reads its item from the
 * shared list by adapter position. Each bound row gets a click listener that opens the item
 * through FragmentFactory and sends a selected-item analytics event. The reference holder swaps
 * that listener for an upgrade-screen one when the item is not purchased.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter used for the Dashboard Widgets.
 */
public class WidgetAdapter extends RecyclerView.Adapter {

    /***********************************************************************************************
     * Member Variables
     **********************************************************************************************/

    private LayoutInflater mLayoutInflater;
    /**
     * Starts empty so getItemCount is 0 until items are set; setNavigationItemAssets stores the
     * caller's list by reference.
     */
    private ArrayList<NavigationItemAsset> mNavigationItemAssets = new ArrayList<>();
    private Context mContext;
    /**
     * Picks the holder kind in onCreateViewHolder, changes WidgetNameHolder sizing, and is sent
     * with every analytics event; a null value would make the String switch throw
     * NullPointerException.
     */
    private String mWidgetType;

    /***********************************************************************************************
     * Constructors
     **********************************************************************************************/

    /**
     * Constructs this {@link WidgetAdapter}.
     * @param context The {@link Context} from where this {@link WidgetAdapter} was called.
     */
    public WidgetAdapter(@NonNull Context context, String widgetType) {
        mContext = context;
        // The inflater is created once here and reused for every row created.
        mLayoutInflater = LayoutInflater.from(context);
        mWidgetType = widgetType;
    }

    /***********************************************************************************************
     * Private Methods
     **********************************************************************************************/

    /**
     * Sends the Selected Item analytics for the given nav item.
     * @param navigationItemAsset The {@link NavigationItemAsset} that we will pull data from.
     */
    private void sendSelectedItemAnalytics(@NonNull NavigationItemAsset navigationItemAsset) {
        HashMap<String, String> properties = new HashMap<>();
        // Numeric ids are turned into strings because the analytics properties map holds only
        // strings; keys come from string resources.
        properties.put(mContext.getString(R.string.property_nav_item_id), String.valueOf(navigationItemAsset.getId()));
        properties.put(mContext.getString(R.string.property_nav_item_name), navigationItemAsset.getName());
        properties.put(mContext.getString(R.string.property_nav_group_id), String.valueOf(navigationItemAsset.getNavigationGroupId()));
        properties.put(mContext.getString(R.string.property_widget_type), mWidgetType);

        // The group is loaded through the content resolver on every click; if it can't be loaded,
        // the group name property is left out and the event is still sent.
        NavigationGroupAsset navigationGroupAsset = AssetHelper.loadNavigationGroup(mContext.getContentResolver(), navigationItemAsset.getNavigationGroupId());
        if (navigationGroupAsset != null) {
            properties.put(mContext.getString(R.string.property_nav_group_name), navigationGroupAsset.getName());
        }

        Analytics.getInstance().trackEvent(R.string.event_selected_nav_item, properties);
    }

    /***********************************************************************************************
     * Overridden Methods
     **********************************************************************************************/

    /**
     * @see androidx.recyclerview.widget.RecyclerView.Adapter#getItemCount()
     */
    @Override public int getItemCount() {
        // The count follows whichever list was last set; no filtering is done.
        return mNavigationItemAssets.size();
    }

    /**
     * @see androidx.recyclerview.widget.RecyclerView.Adapter#onBindViewHolder(RecyclerView.ViewHolder, int)
     */
    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The fallback holder from onCreateViewHolder does not implement ViewHolderBinder, so rows
        // of unknown widget types stay blank; the position argument is unused because holders look
        // up their own position.
        if (holder instanceof ViewHolderBinder) {
            ((ViewHolderBinder) holder).bind();
        }
    }

    /**
     * @see androidx.recyclerview.widget.RecyclerView.Adapter#onCreateViewHolder(ViewGroup, int)
     */
    @NonNull
    @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row in one adapter uses the same holder and layout, picked
        // only by mWidgetType.
        switch (mWidgetType) {
            case "directory": {
                return new WidgetImageAndNameHolder(mLayoutInflater.inflate(R.layout.dashboard_widget_directory_item, parent, false));
            }

            case "reference": {
                return new WidgetReferenceHolder(mLayoutInflater.inflate(R.layout.dashboard_widget_reference_item, parent, false));
            }

            case "media_library": {
                return new WidgetLibraryHolder(mLayoutInflater.inflate(R.layout.dashboard_widget_library_item, parent, false));
            }

            // Both types share the pill layout; WidgetNameHolder enlarges it only for
            // recommended_queue.
            case "test_prep":
            case "recommended_queue": {
                return new WidgetNameHolder(mLayoutInflater.inflate(R.layout.dashboard_widget_pill_button, parent, false));
            }

            // Tiles reuse the name-only holder with a tile layout.
            case "tiles": {
                return new WidgetNameHolder(mLayoutInflater.inflate(R.layout.dashboard_widget_tile, parent, false));
            }

            default: {
                // Unknown types get an anonymous holder around a bare View, which binding skips.
                return new RecyclerView.ViewHolder(new View(mContext)) {};
            }
        }
    }

    /***********************************************************************************************
     * Public Methods
     **********************************************************************************************/

    /**
     * Sets the new items and refreshes the list.
     * @param navigationItemAssets The new list of {@link NavigationItemAsset}s.
     */
    public void setNavigationItemAssets(@NonNull ArrayList<NavigationItemAsset> navigationItemAssets) {
        // notifyDataSetChanged rebinds every visible row, since no finer change events are sent.
        mNavigationItemAssets = navigationItemAssets;
        notifyDataSetChanged();
    }

    /***********************************************************************************************
     * View Holders
     **********************************************************************************************/

    /**
     * ViewHolder for a Name only widget.
     */
    private class WidgetNameHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        /**
         * The pill and tile layouts are cast to TextView here and in bind, so their root view must
         * be a TextView; only recommended_queue is widened and given a pixel text size from a
         * dimension.
         */
        private WidgetNameHolder(View view) {
            super(view);

            // Start with the marquee.
            if ("recommended_queue".equals(mWidgetType)) {
                // Select the text view. This is what makes the marquee move.
                itemView.setSelected(true);

                // Make bigger.
                itemView.getLayoutParams().width = mContext.getResources().getDimensionPixelSize(R.dimen.dashboard_widget_pill_button_width_large);
                ((TextView)itemView).setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.text_size_16));
            }
        }

        @Override public void bind() {
            // The item comes from the adapter's current list, not from the position passed to
            // onBindViewHolder.
            int position = getAdapterPosition();
            // Captured by the listener below; each bind installs a new listener, so a recycled row
            // opens its newly bound item.
            final NavigationItemAsset navigationItemAsset = mNavigationItemAssets.get(position);

            ((TextView)itemView).setText(navigationItemAsset.getName());

            // Navigation happens before the analytics event, and the context is cast to Activity,
            // so this adapter needs an Activity context.
            itemView.setOnClickListener(v -> {
                // Handle Nav Item click.
                FragmentFactory.setFragment((Activity)mContext, navigationItemAsset);
                sendSelectedItemAnalytics(navigationItemAsset);
            });
        }
    }

    /**
     * ViewHolder for a Name and Image widget.
     */
    private class WidgetImageAndNameHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        /**
         * Kept as a field so subclass bind overrides and click listeners can read the item set by
         * this class's bind.
         */
        NavigationItemAsset mNavigationItemAsset;
        ImageView mImage;
        TextView mName;
        TextView mStatus;
        ImageView mLock;

        private WidgetImageAndNameHolder(View view) {
            super(view);

            // findViewById returns null when a layout lacks a view, which is why mStatus and mLock
            // are null-checked in bind.
            mImage = view.findViewById(R.id.image);
            mName = view.findViewById(R.id.name);
            mStatus = view.findViewById(R.id.status);
            mLock = view.findViewById(R.id.lock);
        }

        @Override public void bind() {
            int position = getAdapterPosition();
            mNavigationItemAsset = mNavigationItemAssets.get(position);

            // The drawable is looked up by name: an icon id of 7 gives "nav_icon_7".
            int imageResId = Utils.getResourceDrawableFromString(mContext, "nav_icon_" + mNavigationItemAsset.getNavigationIconId());
            mImage.setImageResource(imageResId);

            mName.setText(mNavigationItemAsset.getName());

            if (mStatus != null) {
                // Status text is built from purchased and total counts, with singular and plural
                // labels passed in.
                mStatus.setText(Utils.getStatusText(
                        mContext,
                        mContext.getString(R.string.item),
                        mContext.getString(R.string.items),
                        mNavigationItemAsset.getPurchasedAssetsCount(),
                        mNavigationItemAsset.getTotalAssetsCount()));
                // Status is dimmed to half opacity when no assets are purchased, e.g. 0 of 12
                // shows at 0.5 and 3 of 12 at 1.
                mStatus.setAlpha(mNavigationItemAsset.getPurchasedAssetsCount() == 0 ? 0.5f : 1f);
            }

            if (mLock != null) {
                // The lock shows only when the purchased count is exactly 0.
                mLock.setVisibility(mNavigationItemAsset.getPurchasedAssetsCount() == 0 ? View.VISIBLE : View.GONE);
            }

            // The listener reads the field at click time, which holds the item from the latest
            // bind.
            itemView.setOnClickListener(v -> {
                // Handle Nav Item click.
                FragmentFactory.setFragment((Activity)mContext, mNavigationItemAsset);
                sendSelectedItemAnalytics(mNavigationItemAsset);
            });
        }
    }

    /**
     * ViewHolder for a Name and Image widget, with custom Image and Color assets.
     */
    private class WidgetReferenceHolder extends WidgetImageAndNameHolder {
        private View mCardColor;
        private View mCardView;
        /**
         * Hides the parent's mLock; both find R.id.lock, so the isPurchased-based visibility set
         * below replaces the count-based one from super.bind().
         */
        private View mLock;
        /**
         * The layout's own left margin is saved so the image branch can restore it after a
         * recycled row went through the no-image branch.
         */
        private int mCardLeftMargin;

        private WidgetReferenceHolder(View view) {
            super(view);
            mCardView = view.findViewById(R.id.card_view);
            mCardColor = view.findViewById(R.id.card_color);
            // The card's parent must be a FrameLayout, or this cast fails.
            mCardLeftMargin = ((FrameLayout.LayoutParams)mCardView.getLayoutParams()).leftMargin;
            mLock = view.findViewById(R.id.lock);
        }

        @Override public void bind() {
            // super.bind() sets the item, image, name, status, lock and default click listener
            // first; the steps below override parts of that.
            super.bind();

            int navigationItemColor = Utils.getNavigationItemColor(mContext, mNavigationItemAsset);
            int imageResId = Utils.getResourceDrawableFromString(mContext, "nav_icon_" + mNavigationItemAsset.getNavigationIconId());
            Drawable drawable;

            // A resource id of 0 is treated as no icon.
            if (imageResId != 0) {
                // Normal case - we have an image, so we want to show it and set its color.
                drawable = ContextCompat.getDrawable(mContext, imageResId);
                if (drawable != null) {
                    // mutate keeps the color filter on this drawable instance, so other uses of
                    // the same icon are not tinted.
                    drawable.mutate();
                    // SRC_ATOP paints the item color over the icon's opaque pixels and keeps its
                    // transparency.
                    drawable.setColorFilter(new PorterDuffColorFilter(navigationItemColor, PorterDuff.Mode.SRC_ATOP));
                }
                mImage.setImageDrawable(drawable);
                mImage.setVisibility(View.VISIBLE);
                // The color strip is hidden and the saved margin restored, undoing the other
                // branch on recycled rows.
                mCardColor.setVisibility(View.GONE);
                ((FrameLayout.LayoutParams)mCardView.getLayoutParams()).leftMargin = mCardLeftMargin;
            }
            else {
                // We don't have an image, so we hide the image holder and instead show the
                // CardColor, then change the left margin of the card.
                Debug.v("Color: %s", navigationItemColor);
                mImage.setVisibility(View.GONE);
                mCardColor.setVisibility(View.VISIBLE);
                mCardColor.setBackgroundColor(navigationItemColor);

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mCardView.getLayoutParams();
                // The layout params are changed in place to widen the margin where the color strip
                // shows.
                layoutParams.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_large);
            }

            // Set the card's font with any override.
            float titleFontSizeDefault = mContext.getResources().getDimension(R.dimen.text_size_14) / mContext.getResources().getDisplayMetrics().density;
            // The default is turned from pixels back to density units, e.g. a 28 px dimension at
            // density 2.0 gives 14; a product variable can override it.
            float cardFontSize = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.card_title_font_size), titleFontSizeDefault);
            // setTextSize(float) reads its value as scaled pixels, which is why the default was
            // divided by density.
            mName.setTextSize(cardFontSize);
            // Titles are kept to one line whatever the font size.
            mName.setLines(1);

            // Check whether the user has purchased the nav item.
            boolean isPurchased = mNavigationItemAsset.isPurchased();

            // Show lock image if user has not purchased.
            mLock.setVisibility(isPurchased ? View.GONE : View.VISIBLE);

            // Only replace the click listener if the card is not purchased.
            if (!isPurchased) {
                // Replaces the navigation listener from super.bind() only for unpurchased items,
                // so clicking shows the upgrade screen but still sends the same analytics event.
                itemView.setOnClickListener(v -> {
                    // Show the upgrade page.
                    String upgradeSource = mContext.getString(R.string.property_upgrade_screen_source_home_screen_nav_item_header_x, mNavigationItemAsset.getId());
                    FragmentFactory.showUpgradeScreen(mContext, upgradeSource, null);
                    sendSelectedItemAnalytics(mNavigationItemAsset);
                });
            }
        }
    }

    /**
     * ViewHolder for a Name and Image widget with a tinted background square.
     */
    private class WidgetLibraryHolder extends WidgetImageAndNameHolder {
        private View mBgSquare;

        private WidgetLibraryHolder(View view) {
            super(view);

            mBgSquare = view.findViewById(R.id.bg_square);
        }

        @Override public void bind() {
            super.bind();

            int navigationItemColor = Utils.getNavigationItemColor(mContext, mNavigationItemAsset);
            // A ColorStateList with one empty state set matches every state, so the square is
            // tinted with the item color in all states.
            mBgSquare.setBackgroundTintList(new ColorStateList(new int[][]{new int[0]}, new int[]{ navigationItemColor }));
        }
    }
}
