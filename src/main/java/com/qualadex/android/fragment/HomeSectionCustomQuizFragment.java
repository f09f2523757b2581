/*
 * Adds a create-quiz button to the footer of a card section. The user's own quizzes are the loaded
 * items. In onCreate the quiz limit is read from a product variable, with 25 as the fallback. When
 * no quizzes exist, an intro layout whose title and subtitle can be overridden is shown; otherwise
 * a plain button layout is used. Clicking the button leads to one of three outcomes, depending on
 * purchase status and the quiz count: an upgrade screen, a limit-reached dialog, or the quiz
 * builder.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.loader.HomeSectionBaseLoader;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.HashMap;

public class HomeSectionCustomQuizFragment extends HomeSectionExtendedCardsFragment {

    /**
     * Used as-is unless onCreate finds a product variable that overrides it.
     */
    private int mQuizLimit = 25;

    /**
     * Creates new {@code HomeSectionCustomQuizFragment} instance.
     *
     * @param navigationItemAsset {@code NavigationItemAsset}
     * @return {@code HomeSectionCustomQuizFragment} instance
     */
    public static HomeSectionCustomQuizFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);
        HomeSectionCustomQuizFragment fragment = new HomeSectionCustomQuizFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Sets up the footer view with the create quiz button.
     *
     * @param numberOfQuizzes Number of custom quizzes created
     */
    private void setupView(int numberOfQuizzes) {
        // numberOfQuizzes is the loaded item count; it selects the footer layout here and is the
        // value the click handler compares against the limit.
        Debug.v("numberOfQuizzes: %d", numberOfQuizzes);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view;

        mFooterView.removeAllViews();

        if (numberOfQuizzes == 0) {
            // Setup custom quiz footer
            view = inflater.inflate(R.layout.home_section_custom_quiz_footer, mFooterView, false);
            TextView title = view.findViewById(R.id.title);
            // A null fallback means the layout's own text is kept unless a product variable
            // supplies replacement text.
            String headerText = AssetHelper.loadProductVar(
                    mContext, mContext.getString(R.string.custom_quiz_header_text), null);
            if (headerText != null) {
                title.setText(headerText);
            }
            TextView subtitle = view.findViewById(R.id.subtitle);
            String subtitleText = AssetHelper.loadProductVar(
                    mContext, mContext.getString(R.string.custom_quiz_detail_text), null);
            if (subtitleText != null) {
                subtitle.setText(subtitleText);
            }
        } else {
            // Inflate view with the create button if the user has already created a custom quiz
            view = inflater.inflate(R.layout.view_custom_quiz_button, mFooterView, false);
        }

        // Get asset purchased status
        boolean purchased = mNavigationItemAsset.isPurchased();
        // The purchase status is read once here for the icon and description, but the click
        // listener reads it again on each click, so the action follows the current status.
        Debug.v("purchased: %b", purchased);

        // Create button
        Button btnCreateQuiz = view.findViewById(R.id.btn_create_quiz);

        // Add lock icon to button if needed
        if (purchased) {
            // Show regular button
            btnCreateQuiz.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            // Show lock icon
            btnCreateQuiz.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lock_card, 0);
        }

        // Set custom quiz button accessibility
        btnCreateQuiz.setContentDescription(mContext.getString(purchased ? R.string.view : R.string.lock));

        // Example with the default limit of 25: a purchased user with 25 quizzes gets the limit
        // dialog, with 24 opens the builder, and an unpurchased user always gets the upgrade
        // screen.
        btnCreateQuiz.setOnClickListener(v -> {
            // Debug
            Debug.v();

            if (mNavigationItemAsset.isPurchased()) {
                if (mNavigationItemAsset.isPurchased() && mQuizLimit <= numberOfQuizzes) {
                    // Show dialog informing user they cannot create another custom quiz
                    new CustomDialogFragment.Builder(mContext)
                            .setTitle(R.string.custom_quiz_limit_reached_title)
                            .setSubTitle(Html.fromHtml(mContext.getString(R.string.custom_quiz_limit_reached_subtitle)))
                            .setPositiveButton(R.string.got_it, (dialog, which) -> {
                                // mContext must be an Activity for this cast, or it throws
                                // ClassCastException.
                                Debug.v();

                                // View quizzes
                                FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset);
                            })
                            .create()
                            .show();
                } else {
                    // Show quiz builder
                    NavigationItemAsset navigationItem = new NavigationItemAsset();
                    // The new asset points at the builder destination and copies only this
                    // section's resource id.
                    navigationItem.setNavigationDestination("internal_user_quiz_builder");
                    navigationItem.setResourceId(mNavigationItemAsset.getResourceId());
                    FragmentFactory.setFragment((Activity) mContext, navigationItem);

                    // Track event
                    Analytics.getInstance().trackEvent(R.string.event_create_custom_quiz_from_home_screen);
                }
            } else {
                // Show upgrade screen
                FragmentFactory.showUpgradeScreen(
                        mContext,
                        mContext.getString(R.string.property_upgrade_screen_source_home_screen_quiz_builder_button),
                        null
                );

                // Track selected locked feature event
                HashMap<String, String> properties = new HashMap<>();
                // Records which navigation item was locked, keyed by the id property name.
                properties.put(
                        mContext.getString(R.string.property_navigation_item_id),
                        String.valueOf(mNavigationItemAsset.getId())
                );
                Analytics.getInstance().trackEvent(R.string.event_selected_locked_feature, properties);
            }
        });

        // The view was just inflated without attaching to a parent, so it can be added once the
        // footer has been cleared.
        mFooterView.addView(view);
        mFooterView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // Runs after super.onCreate so that mContext can be used; the current value, 25, is passed
        // as the fallback.
        mQuizLimit = AssetHelper.loadProductVar(
                mContext,
                mContext.getString(R.string.custom_quiz_limit),
                mQuizLimit // default quiz limit
        );
    }

    @Override
    protected void onDataLoaded(@NonNull HomeSectionBaseLoader.SectionLoaderData loaderData) {
        super.onDataLoaded(loaderData);
        Debug.v();
        // The parent is handled first, and then the item count sets up the footer and the limit
        // check.
        setupView(loaderData.items.size());
    }

}
