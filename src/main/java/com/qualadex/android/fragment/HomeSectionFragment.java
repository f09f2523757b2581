/*
 * Base fragment for one home-screen section that builds and wires the section header. onCreateView
 * inflates a generic layout, then calls setupHeader, which finds the header views and fills in the
 * icon, title and padding. It then calls setupHeaderButton, which sets the button label and the
 * header tap action. Subclasses inflate their own layouts and call the same two methods, so those
 * layouts must contain the same view ids. Tapping the header either opens the upgrade screen or
 * navigates to the item's destination.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

public class HomeSectionFragment extends BaseFragment {

    // region # Properties
    protected FrameLayout mFooterView;
    /**
     * Header view fields are null until setupHeader has run against an inflated mView.
     */
    protected ImageView mIconView;
    protected TextView mSubtitleView;
    protected TextView mTitleView;
    protected TextView mViewAllButton;
    protected View mViewHeader;
    // endregion

    // region # Creation Methods
    @NonNull
    public static HomeSectionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        HomeSectionFragment fragment = new HomeSectionFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }
    // endregion

    // region # Lifecycle Methods
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        mView = inflater.inflate(R.layout.home_section_view, container, false);
        mFooterView = mView.findViewById(R.id.home_section_footer);
        setupHeader();
        setupHeaderButton();
        return mView;
    }
    // endregion

    // region # Header Methods
    protected void setupHeader() {
        Debug.v();
        mViewHeader = mView.findViewById(R.id.view_header);
        // Screen readers announce the header through the section_x string, formatted with the item
        // name.
        mViewHeader.setContentDescription(mContext.getString(R.string.section_x, mNavigationItemAsset.getName()));
        mIconView = mView.findViewById(R.id.icon);
        mTitleView = mView.findViewById(R.id.text);
        mSubtitleView = mView.findViewById(R.id.subtext);
        mViewAllButton = mView.findViewById(R.id.view_button);

        Bundle extras = mNavigationItemAsset.getExtraBundle();
        String iconPath = extras.getString("key_icon_path");
        // The icon is made visible only when a path is present; otherwise its visibility stays as
        // the layout defines it.
        if (!TextUtils.isEmpty(iconPath)) {
            mIconView.setVisibility(View.VISIBLE);
            Picasso.get().load(iconPath).into(mIconView);
        }

        String widgetName = extras.getString("key_widget_name");
        // A non-empty widget name wins. For example, "Daily picks" is shown instead of the item
        // name, and a missing or empty widget name falls back to the item name.
        String title = TextUtils.isEmpty(widgetName) ? mNavigationItemAsset.getName() : widgetName;
        mTitleView.setText(title);
        mTitleView.setTypeface(null, Typeface.BOLD);

        // setupHeaderButton sets this again, so subclasses that override that method still get a
        // visible button from here.
        mViewAllButton.setVisibility(View.VISIBLE);

        int paddingBase = mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_small);
        // Only vertical padding is applied; the horizontal padding is set to zero.
        mViewHeader.setPadding(0, paddingBase, 0, paddingBase);
    }

    protected void setupHeaderButton() {
        Debug.v();
        // The label is unlock, view or view all, depending on purchase state and destination.
        mViewAllButton.setText(getViewTextResourceId());
        mViewAllButton.setVisibility(View.VISIBLE);
        mViewHeader.setOnClickListener(view -> {
            Debug.v();
            // An item that is not purchased sends the user to the upgrade screen, with a source
            // string containing the item id. Bookmarks are always let through.
            if (!mNavigationItemAsset.isPurchased() && !"bookmarks".equals(mNavigationItemAsset.getNavigationDestination())) {
                FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_home_screen_nav_item_header_x, mNavigationItemAsset.getId()), null);
            } else {
                if (NavigationDestination.isTopic(mNavigationItemAsset.getNavigationDestination())) {
                    // Topic destinations have their extra string cleared before navigating.
                    mNavigationItemAsset.setExtraString(null);
                }
                // The cast requires the fragment's context to be an Activity; any other context
                // throws a ClassCastException here.
                FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset);
            }
        });
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void updateView(int contentType) {
        Debug.v();
    }
    // endregion

    // region # Utility Methods
    private int getViewTextResourceId() {
        // Unpurchased items always get unlock. Purchased items get view all for the listed
        // destinations and view for anything else, so a purchased "certifications" item shows
        // view.
        if (mNavigationItemAsset.isPurchased()) {
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "flashcard_categories":
                case "terminology":
                case "exam_strategy":
                case "flashcards":
                case "topics":
                case "web_pages":
                case "attachments":
                case "term_categories":
                case "messages":
                case "quiz_categories":
                case "study_strategy":
                case "attachment_categories":
                case "quizzes":
                case "web_page_categories":
                case "mnemonic_categories":
                case "topic_categories":
                case "navigation_group":
                case "mnemonics":
                    return R.string.view_all;
                default:
                    return R.string.view;
            }
        }
        return R.string.unlock;
    }
    // endregion
}
