package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.fragment.UserProfileFragment;

/**
 * Section item child inside {@link UserProfileFragment}'s {@link ProfileSection}.
 */
public class ProfileSectionItem extends FrameLayout {

    public ProfileSectionItem(@NonNull Context context) {
        super(context);
        init();
    }

    public ProfileSectionItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfileSectionItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the item layout.
     */
    @SuppressWarnings({"ConstantConditions", "WeakerAccess"})
    /* package-private */ void init() {
        Debug.v();
        LayoutInflater.from(getContext()).inflate(R.layout.user_profile_section_item, this, true);
    }

    /**
     * Sets the custom color used to display the child's text.
     *
     * @param colorResID
     */
    public void setCustomColor(@ColorRes int colorResID) {
        Debug.v();

        TextView childItem = findViewById(R.id.section_item_text);
        int color = ContextCompat.getColor(getContext(), colorResID);
        childItem.setTextColor(color);
    }

    /**
     * Sets the description for this item.
     *
     * @param description
     */
    public void setDescription(@Nullable String description) {
        Debug.v("description: %s", description);

        TextView descriptionView = findViewById(R.id.section_item_description);
        descriptionView.setText(description);
    }

    /**
     * Sets the notification interface for this item.
     *
     * @param notification
     * @param itemClickable
     * @param arrowVisible
     * @param infoVisible
     */
    public void setNotification(@NonNull UserProfileFragment.ItemNotification notification,
                                boolean itemClickable, boolean arrowVisible, boolean infoVisible) {
        Debug.v("itemClickable: %b, arrowVisible: %b, infoVisible: %b", itemClickable, arrowVisible, infoVisible);

        if (itemClickable) {
            setOnClickListener(view -> {
                Debug.v();
                notification.onItemSelected((ProfileSectionItem) view);
            });
        }

        if (arrowVisible) {
            findViewById(R.id.section_item_arrow).setVisibility(View.VISIBLE);
        }

        if (infoVisible) {
            View informationView = findViewById(R.id.section_item_info);
            informationView.setVisibility(View.VISIBLE);
            informationView.setOnClickListener(view -> {
                Debug.v();
                notification.onInfoSelected();
            });
        }
    }

    /**
     * Set the visibility of the trailing progressbar element for this item.
     *
     * @param visible
     */
    public void setProgressbar(boolean visible) {
        Debug.v();
        findViewById(R.id.section_item_progressbar).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the text for this item.
     *
     * @param text
     */
    public void setText(@Nullable String text) {
        Debug.v("text: %s", text);

        TextView textView = findViewById(R.id.section_item_text);
        textView.setText(text);
    }
}
