/*
 * Builds a titled profile section by inflating a fixed layout into itself, then adding item views
 * to an inner container, with a divider inflated before every item after the first. Each
 * constructor calls init() first, because every other method looks up the item container or title
 * view by id and relies on that layout being in place. Content descriptions set on the section go
 * to the item container, not to the section view itself.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

/**
 * Section object inside {@link com.qualadex.android.fragment.UserProfileFragment}.
 */
public class ProfileSection extends FrameLayout {

    public ProfileSection(@NonNull Context context) {
        super(context);
        init();
    }

    public ProfileSection(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfileSection(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Adds an item to this section.
     *
     * @param item
     */
    public void addItem(@NonNull ProfileSectionItem item) {
        Debug.v();

        final ViewGroup items = findViewById(R.id.section_items);
        int size = items.getChildCount();
        // The divider goes in before the new item, so dividers only ever sit between items and
        // never lead or trail.
        if (size > 0) {
            // Add an item divider.
            LayoutInflater.from(getContext()).inflate(R.layout.user_profile_section_item_divider, items, true);
        }

        // The size counts dividers as well as items: after two items the container holds item,
        // divider, item, so the third item is labelled "item_row_3".
        item.setContentDescription("item_row_" + size);

        items.addView(item);
    }

    /**
     * Checks whether this section has any items.
     *
     * @return boolean
     */
    public boolean hasItems() {
        final ViewGroup items = findViewById(R.id.section_items);
        final boolean hasItems = items.getChildCount() > 0;
        Debug.v("hasItems: %b", hasItems);
        return hasItems;
    }

    /**
     * Inflates the section layout.
     */
    @SuppressWarnings({"ConstantConditions", "WeakerAccess"})
    /* package-private */ void init() {
        Debug.v();
        // Attaching to this makes the inflated views children of the section, which findViewById
        // in the other methods depends on.
        LayoutInflater.from(getContext()).inflate(R.layout.user_profile_section, this, true);
    }

    /**
     * Set the contents description of this section.
     *
     * @param contentDescription
     */
    @Override
    public void setContentDescription(CharSequence contentDescription) {
        final ViewGroup items = findViewById(R.id.section_items);
        items.setContentDescription(contentDescription);
    }

    /**
     * Set the title for this section.
     *
     * @param title
     */
    public void setTitle(@NonNull String title) {
        Debug.v("title: %s", title);
        final TextView sectionTitle = findViewById(R.id.section_title);
        sectionTitle.setText(title);
        // Made visible here, so a section never given a title keeps the layout's own visibility
        // for the title view.
        sectionTitle.setVisibility(View.VISIBLE);
    }
}
