/*
 * Shows a dashboard card that lets the user resume a category. onCreate starts a ResumeLoader with
 * the fragment's arguments. onCreateView inflates the layout hidden and caches its views. When the
 * loader delivers, renderData fills those views and sets the card's click action. The category's
 * navigation destination picks both the meter style and what a click opens: a quiz, flashcard
 * questions, or the category list. A locked result sends any click to the upgrade screen. Loader
 * ids other than LOADER_RESUME are passed to the base class.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.loader.ResumeLoader;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DashboardWidgetConfig;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.ui.ProgressMeter;
import com.squareup.picasso.Picasso;

public class WidgetResumeFragment extends WidgetBaseFragment {
    /** Loader identifiers */
    private static final int LOADER_RESUME = 100;

    /**
     * Views cached in onCreateView and written by renderData; the card view is the click target
     * for the whole widget.
     */
    private View mCardView;
    private ImageView mGraphicView;
    private TextView mCategoryNameView;
    private ProgressMeter mProgressMeterView;
    private TextView mProgressTextView;
    private View mLockView;

    /**
     * Arguments are stored through the base class setArguments, so onCreate can pass the same
     * Bundle to the loader through getArguments.
     */
    public static WidgetResumeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                   @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetResumeFragment fragment = new WidgetResumeFragment();
        setArguments(fragment,
                navigationItemAsset,
                dashboardWidgetAsset);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initLoader passes the argument Bundle to onCreateLoader; if a loader with this id
        // already exists, the LoaderManager reuses it instead of creating a new one.
        super.onCreate(savedInstanceState);
        Debug.v();

        // Initialize the loaders...
        mLoaderManager.initLoader(LOADER_RESUME, getArguments(), this);
    }

    @Override
    @NonNull
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();
        // Only LOADER_RESUME is built here; any other id goes to the base class.
        switch (id) {
            case LOADER_RESUME:
                return new ResumeLoader(mContext, args);
        }

        return super.onCreateLoader(id, args); // Parent already has loader defined.
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Hide the entire view until there is data.
        mView = inflater.inflate(R.layout.fragment_widget_resume, container, false);
        mView.setVisibility(View.GONE);

        // Full widget.
        mCardView = mView.findViewById(R.id.card_view);
        mGraphicView = mView.findViewById(R.id.graphic);
        mCategoryNameView = mView.findViewById(R.id.category_name);
        mProgressMeterView = mView.findViewById(R.id.progress_meter);
        mProgressTextView = mView.findViewById(R.id.progress_text);
        mLockView = mView.findViewById(R.id.lock_icon);

        // The widget type comes from the asset, while the tiles widget passes a fixed type.
        setup(mDashboardWidgetAsset.getWidgetType());
        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        final int loaderId = loader.getId();
        Debug.v(loaderId);

        // The data is cast to ResumeData only for this loader's id.
        switch (loaderId) {
            case LOADER_RESUME:
                renderData((ResumeLoader.ResumeData) data);
                break;
            default:
                super.onLoadFinished(loader, data);
        }
    }

    /**
     * Opens the category list rather than one category: the resource id is the category's type id,
     * not its own id, and no name is set.
     */
    private void startCategories(@NonNull ResumeLoader.ResumeData resumeData) {
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(resumeData.categoryAsset.getNavigationDestination());
        navigationItemAsset.setResourceId(resumeData.categoryAsset.getCategoryTypeId());
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    /**
     * Opens this category's flashcard questions with the loaded flashcards. The resource id is the
     * category's own id, unlike startCategories.
     */
    private void startQuestions(@NonNull ResumeLoader.ResumeData resumeData) {
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setName(resumeData.categoryAsset.getName());
        navigationItemAsset.setNavigationDestination(resumeData.categoryAsset.getNavigationDestination());
        navigationItemAsset.setResourceId(resumeData.categoryAsset.getId());

        // Build progress data for this category.
        ProgressMeterData progressMeterData = new ProgressMeterData(mContext,
                resumeData.flashcardAssets.size(),
                0, 0, 0, 0, 0,
                false,
                FlashcardStatus.getInstance(mContext).unanswered, null);

        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset,
                resumeData.flashcardAssets, progressMeterData);
    }

    /**
     * Does not open the quiz itself; it passes the context, the navigation item and the category
     * id to QuizUtils.checkForQuizStart.
     */
    private void startQuiz(@NonNull ResumeLoader.ResumeData resumeData) {
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setName(resumeData.categoryAsset.getName());
        navigationItemAsset.setNavigationDestination(resumeData.categoryAsset.getNavigationDestination());
        navigationItemAsset.setResourceId(resumeData.categoryAsset.getId());
        QuizUtils.checkForQuizStart(mContext,
                navigationItemAsset,
                resumeData.categoryAsset.getId());
    }

    private void startUpgradeScreen() {
        Debug.v();
        FragmentFactory.showUpgradeScreen(mContext);
    }

    /**
     * Fills the widget from the loader result, or hides it when no category came back. Each call
     * sets a new click listener that captures this resumeData, so the card acts on the latest
     * result.
     */
    private void renderData(@NonNull ResumeLoader.ResumeData resumeData) {
        Debug.v("resumeData: %s", resumeData);

        if (resumeData.categoryAsset != null) {
            // Show the widget.
            mView.setVisibility(View.VISIBLE);

            // Only quiz_categories and flashcard_categories are handled. Any other destination
            // leaves the meter as it was, and the click does nothing unless the result is locked.
            final String navigationDestination = resumeData.categoryAsset.getNavigationDestination();
            Debug.v("navigationDestination: %s", navigationDestination);

            // Category name.
            mCategoryNameView.setText(resumeData.title);

            // Progress meter.
            if ("quiz_categories".equals(navigationDestination)) {
                // The quiz meter uses one colour and shows answered out of total, e.g. 3 of 10.
                mProgressMeterView.setColors(mContext, R.color.accent_one);
                // Update the quiz metric-view with statistics (answered of total)
                mProgressMeterView.updateProgressBar(false,
                        resumeData.total,
                        resumeData.totalAnswered);
            } else if ("flashcard_categories".equals(navigationDestination)) {
                // Flashcards use three colours for the red, yellow and green counts out of the
                // total.
                mProgressMeterView.setColors(mContext,
                        R.color.accent_two, R.color.accent_three, R.color.accent_four);
                // Update the Flashcards metric-view with statistics (red/yellow/green)
                mProgressMeterView.updateProgressBar(false,
                        resumeData.total,
                        resumeData.red,
                        resumeData.yellow,
                        resumeData.green);
            }

            // Progress text.
            mProgressTextView.setText(getString(R.string.widget_resume_progress_number_x_x,
                    resumeData.totalAnswered,
                    resumeData.total));

            // Lock icon.
            mLockView.setVisibility(resumeData.locked ? View.VISIBLE : View.GONE);

            // Widget configuration.
            DashboardWidgetConfig dashboardWidgetConfig = null;
            // If the config can't be parsed, the error is logged and it counts as no config. Only
            // the graphic is skipped; the rest of the card still renders.
            try {
                dashboardWidgetConfig = AssetFactory.createAssetFromResponse(
                        DashboardWidgetConfig.class,
                        mDashboardWidgetAsset.getConfig());
            } catch (Exception e) {
                Debug.w(e);
            }

            if (dashboardWidgetConfig != null) {
                // Graphic.
                AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(
                        mContext.getContentResolver(),
                        dashboardWidgetConfig.resume_card_attachment_id);
                if (attachmentAsset != null) {
                    // The URL is requested with 1 as its last argument; a null or empty URL leaves
                    // the graphic untouched.
                    final String url = Utils.getImagePreviewUrl(mContext, attachmentAsset, 1);
                    if (!TextUtils.isEmpty(url)) {
                        // Picasso shows the rocket drawable until the image loads into the graphic
                        // view.
                        Picasso.get()
                                .load(url)
                                .placeholder(R.drawable.ic_rocket)
                                .into(mGraphicView);
                    }
                }
            }

            // Control the click actions.
            mCardView.setOnClickListener((view) -> {
                Debug.v();

                // If locked, show the upgrade screen instead.
                if (resumeData.locked) {
                    startUpgradeScreen();
                    return;
                }

                // Open quiz.
                if ("quiz_categories".equals(navigationDestination)) {
                    startQuiz(resumeData);

                    // Open flashcards.
                } else if ("flashcard_categories".equals(navigationDestination)) {
                    // If this category is already finished, offer to jump to the top level (they can then select any category).
                    if (resumeData.total == resumeData.totalAnswered) {
                        // With total 12 and totalAnswered 12 this dialog appears; with 11 of 12
                        // the click goes to startQuestions instead. The dialog's only button opens
                        // the category list. The show call casts mContext to FragmentActivity, so
                        // the host must be one.
                        new CustomDialogFragment.Builder(mContext)
                                .setIcon(R.drawable.icon_radio_correct)
                                .setTitle(getString(R.string.you_ve_completed_the_x_category, resumeData.categoryAsset.getName()))
                                .setPositiveButton(R.string.continue_studying, (dialog, which) -> {
                                    Debug.v();
                                    startCategories(resumeData);
                                })
                                .create()
                                .show(((FragmentActivity) mContext).getSupportFragmentManager(), CustomDialogFragment.class.getSimpleName());
                    } else {
                        // Otherwise just continue.
                        startQuestions(resumeData);
                    }
                }
            });

            // Hide the card if there is no category.
        } else {
            // This also hides a card that an earlier result had shown.
            mView.setVisibility(View.GONE);
        }
    }
}
