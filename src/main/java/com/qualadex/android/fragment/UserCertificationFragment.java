/*
 * Shows a user's certification detail screen and starts its quizzes. A loader keyed by the
 * navigation item's resource id delivers a UserCertificationAsset, and each delivery re-renders
 * the info text, a dismissable learn-more card, a progress card, the core and remedial content
 * cards, and the subscription line. Tapping a content card splits the available questions by type
 * and checks that local flashcards and their attached images exist. If anything is missing it
 * offers a download; otherwise it may show a one-time time-limit dialog and then navigates to the
 * quiz through FragmentFactory. Shared preferences hold a per-certification dismissal flag and a
 * per-user dialog flag, and the subscription expiry read in onCreate decides the info text.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.dialog.LoadingDialogFragment;
import com.qualadex.android.loader.UserCertificationLoader;
import com.qualadex.android.model.App;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.CertificationFlashcardAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * mContext, mLoaderManager, mNavigationItemAsset and mView are used here but not declared in this
 * class, so they come from the BaseFragment hierarchy.
 */
public class UserCertificationFragment extends BaseFragment {

    /**
     * The single loader id that links initLoader, onCreateLoader, onLoadFinished and
     * destroyLoader; the switch statements route only this id here and pass any other id to super.
     */
    private static final int USER_CERTIFICATION_LOADER = 310;
    /**
     * A key prefix that gets the user certification id appended, so dismissing the card for
     * certification 42 writes "user_dismissed_pref_42" and leaves other certifications unaffected.
     */
    private static final String USER_DISMISSED_PREF = "user_dismissed_pref_";
    /**
     * A key prefix that gets the user id appended. The flag is read with a default of true, so the
     * time-limit dialog keeps appearing until its positive button stores false.
     */
    private static final String USER_TIME_LIMITED_DIALOG_PREF = "user_time_limited_pref_";

    private TextView mCertificationInfo;
    private View mLearnMoreCard;
    private View mCertificationProgressCard;
    private View mCoreContentCard;
    private View mSecondChanceContentCard;
    private TextView mSubscriptionRenewsAt;

    private SharedPreferences mSharedPreferences;
    private UserCertificationAsset mUserCertificationAsset;
    /**
     * Stays 0 when there is no paid, non-trial active order, and renderCertificationInfo treats 0
     * as meaning there is no known expiry.
     */
    private long mSubscriptionExpiresAt;

    /* ## Fragment Lifecycle ## */

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Debug.v();

        // Starting the loader here means onCreateView has already bound the card views that
        // updateView needs when onLoadFinished delivers data.
        mLoaderManager.initLoader(USER_CERTIFICATION_LOADER, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Must be set before any render or click path runs, because renderLearnMoreCard,
        // dismissLearnMoreCard and startQuestions all read or write these preferences.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Get the expires_at of the highest non-trial, non-free purchase receipt for the subscription.
        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
        PurchaseOrderAsset highestNonTrialActivePurchaseOrder = upgradeStatus.highestNonTrialActivePurchaseOrder;
        // A null order or a free order leaves the expiry at 0, which turns off the expiring-soon
        // message.
        if (highestNonTrialActivePurchaseOrder != null && !highestNonTrialActivePurchaseOrder.isFree()) {
            mSubscriptionExpiresAt = highestNonTrialActivePurchaseOrder.getPurchaseReceipt().getExpiresAt();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the toolbar title on every resume, so the title is restored when the user returns
        // from a screen that changed it.
        setToolbarTitle(mNavigationItemAsset.getName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Debug.v();

        // Pairs with initLoader in onActivityCreated; the next view creation starts the loader
        // again and gets a fresh delivery.
        mLoaderManager.destroyLoader(USER_CERTIFICATION_LOADER);
    }

    /* ## OnClickListener ## */

    @Override
    public void onClick(View view) {
        Debug.v(view.getId());

        // Only the two learn-more buttons wired in renderLearnMoreCard use this fragment as their
        // listener. The cards use lambdas, so any other id does nothing.
        int id = view.getId();
        if (id == R.id.learn_more_btn_close) {
            dismissLearnMoreCard();
            return;
        }

        if (id == R.id.learn_more_button) {
            // Builds a fresh navigation item that keeps the current screen name and points at
            // "internal_learn_more"; FragmentFactory resolves the destination string into a
            // screen.
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setName(mNavigationItemAsset.getName());
            navigationItemAsset.setNavigationDestination("internal_learn_more");
            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
            return;
        }
    }

    /* ## Public Methods ## */

    public static UserCertificationFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        // The navigation item travels in the arguments Bundle under "key_navigation_item_asset",
        // so it is kept when the system recreates the fragment.
        UserCertificationFragment fragment = new UserCertificationFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    /* ## Loader Methods ## */

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v("Loader id: %d", id);

        switch (id) {
            case USER_CERTIFICATION_LOADER:
                // The navigation item's resource id tells the loader which certification to load.
                return new UserCertificationLoader(mContext, mNavigationItemAsset.getResourceId());
            default:
                break;
        }

        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int id = loader.getId();

        switch (id) {
            case USER_CERTIFICATION_LOADER:
                // The cast assumes this loader always delivers a UserCertificationAsset; the field
                // is stored first because every render method reads it.
                mUserCertificationAsset = ((UserCertificationAsset) data);

                updateView(id);

                // Fires on every delivery of this loader, including a new delivery after the view
                // is recreated, and always after the screen has been rendered.
                Analytics.getInstance().trackEvent(R.string.event_viewed_certification_detail_screen, mUserCertificationAsset.getCertificationAsset());
                return;
            default:
                break;
        }

        super.onLoadFinished(loader, data);
    }

    /* ## BaseFragment Methods ## */

    @Override
    public void updateView(int loaderId) {
        // Guards calls made before the first delivery, or after a delivery of null; no view is
        // touched in that case.
        if (mUserCertificationAsset == null) {
            return;
        }

        renderCertificationInfo();
        renderLearnMoreCard();
        renderCertificationProgressCard();
        // The same renderer fills both cards, and the question type string picks the icon, the
        // title, the empty-state text and the flashcard split.
        renderCoreContentCard(mCoreContentCard, "core");
        renderCoreContentCard(mSecondChanceContentCard, "remedial");

        // Trial certifications hide the renewal line. Otherwise the upgrade status is read fresh,
        // and the expiry is shown with a pattern of abbreviated month, day and four-digit year.
        if (mUserCertificationAsset.getCertificationAsset().isTrial()) {
            mSubscriptionRenewsAt.setVisibility(View.GONE);
        } else {
            UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
            mSubscriptionRenewsAt.setText(
                    getString(
                            R.string.subscription_x,
                            SubscriptionHelper.getExpiresAtString(mContext, upgradeStatus.highestNonTrialActivePurchaseOrder.getPurchaseReceipt(), "MMM d, yyyy")
                    )
            );
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Caches every card view that the render methods reach through fields, so updateView works
        // only after this method has run.
        mView = inflater.inflate(R.layout.fragment_user_certification_details, container, false);

        mCertificationInfo = mView.findViewById(R.id.certification_info);
        mLearnMoreCard = mView.findViewById(R.id.learn_more_card);
        mCertificationProgressCard = mView.findViewById(R.id.certification_progress_card);
        mCoreContentCard = mView.findViewById(R.id.core_content_card);
        mSecondChanceContentCard = mView.findViewById(R.id.second_chance_content_card);
        mSubscriptionRenewsAt = mView.findViewById(R.id.subscription_renews_at);

        return mView;
    }

    /*## Private Methods ## */

    /**
     * Render the Certification Info text.
     */
    private void renderCertificationInfo() {
        // Hiding the text first means a reload that has no delivery date clears any text shown
        // earlier instead of leaving it stale.
        Debug.v();

        // Always hide and show only in relevant states.
        mCertificationInfo.setVisibility(View.GONE);

        long nextQuestionsDeliveryDate = mUserCertificationAsset.getNextQuestionsDeliveryDate();
        if (nextQuestionsDeliveryDate <= 0) {
            // No upcoming delivery date; nothing to render.
            return;
        }

        // A known expiry that falls before the next delivery replaces the date text. For example,
        // an expiry of 1000 and a delivery of 2000 show the expiring message, while an expiry of 0
        // always falls through to the date text.
        if (mSubscriptionExpiresAt != 0 && mSubscriptionExpiresAt < nextQuestionsDeliveryDate) {
            mCertificationInfo.setText(R.string.subscription_expiring_soon);
        } else {
            // Fills the certificate number, a singular or plural noun chosen by questions per
            // period, and the delivery date. Using the same start and end makes formatDateRange
            // produce one date, with weekday and abbreviated month, in UTC.
            mCertificationInfo.setText(mContext.getString(

                    R.string.x_x_will_be_sent_on_x,
                    mUserCertificationAsset.getCertificationAsset().getCertificateNumber(),
                    mContext.getString(
                            mUserCertificationAsset.getCertificationAsset().getQuestionsPerPeriod() == 1 ?
                                    R.string.question_lower :
                                    R.string.questions_lower
                    ),
                    DateUtils.formatDateRange(
                            mContext,
                            new Formatter(new StringBuilder(), Locale.getDefault()),
                            nextQuestionsDeliveryDate,
                            nextQuestionsDeliveryDate,
                            DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH,
                            "UTC"
                    ).toString()

            ));
        }

        // The text is shown only when one of the two messages above has been set.
        mCertificationInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Render the Certification Progress Card with current progress.
     */
    private void renderCertificationProgressCard() {
        // Get and set the number of questions the user has answered.
        int answeredQuestions = mUserCertificationAsset.getNumberOfAnsweredQuestions();
        // The progress card is always shown; only its details text, its styling and its click
        // behaviour depend on the answered count.
        Debug.v("answeredQuestions: %d", answeredQuestions);

        Utils.setResourceDrawableFromString(
                mContext,
                ((ImageView) mCertificationProgressCard.findViewById(R.id.icon)),
                "ic_certification_progress"
        );

        ((TextView) mCertificationProgressCard.findViewById(R.id.title)).setText(
                R.string.certification_progress
        );

        TextView detailsView = mCertificationProgressCard.findViewById(R.id.details);

        // Update the details section text depending on if the user answered any questions or not.
        if (answeredQuestions == 0) {
            // With no answers the details text is styled as muted, and no click listener is
            // attached in this branch.
            detailsView.setText(R.string.complete_questions_to_view_progress);
            detailsView.setTextColor(ContextCompat.getColor(mContext, R.color.text_tertiary));
            detailsView.setAlpha(0.4f);
            detailsView.setTypeface(null, Typeface.NORMAL);
        } else {
            // Fills the count and a noun chosen by the count, so 1 answered uses the singular and
            // 5 answered uses the plural.
            detailsView.setText(
                    getString(
                            R.string.review_x_completed_question_x,
                            answeredQuestions,
                            getString(
                                    answeredQuestions == 1 ?
                                            R.string.question_lower :
                                            R.string.questions_lower
                            )
                    )
            );

            // Color, alpha and typeface are set in both branches because the same views are reused
            // across loads and would otherwise keep earlier styling.
            detailsView.setTextColor(ContextCompat.getColor(mContext, R.color.primary));
            detailsView.setAlpha(1f);
            detailsView.setTypeface(null, Typeface.BOLD);

            // Opens the review screen, passing the certification's category id as the resource id
            // and the certification itself as the extra parcelable.
            mCertificationProgressCard.setOnClickListener(v -> {
                CertificationAsset certificationAsset = mUserCertificationAsset.getCertificationAsset();

                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setName(mNavigationItemAsset.getName());
                navigationItemAsset.setNavigationDestination("internal_user_certification_review");
                navigationItemAsset.setResourceId(certificationAsset.getCategoryId());
                navigationItemAsset.setExtraParcelable(mUserCertificationAsset.getCertificationAsset());

                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
            });
        }

        // The progress card never uses the secondary details line.
        mCertificationProgressCard.findViewById(R.id.details_more).setVisibility(View.GONE);

        mCertificationProgressCard.setVisibility(View.VISIBLE);
    }

    /**
     * Render the Core Content Card which links to core quiz questions and shows progress.
     *
     * @param contentCard  The core content card to customize.
     * @param questionType The type of certification flashcard (either 'core' or 'remedial').
     */
    private void renderCoreContentCard(@NonNull View contentCard, @NonNull String questionType) {
        // Split the available questions into those matching the question type and all others.
        ArrayList<FlashcardAsset> matchingQuestionTypeFlashcards = new ArrayList<>();
        // Each available question becomes a new FlashcardAsset that carries only its id and the
        // certification's category id. Comparing with questionType.equals sends a null question
        // type to the non-matching list. With 3 core and 2 remedial questions, the core card gets
        // 3 matching and 2 others, and the remedial card gets 2 and 3.
        ArrayList<FlashcardAsset> notMatchingQuestionTypeFlashcards = new ArrayList<>();
        ArrayList<CertificationFlashcardAsset> availableQuestions = mUserCertificationAsset.getAvailableQuestions();
        for (CertificationFlashcardAsset flashcardAsset : availableQuestions) {
            FlashcardAsset newFlashcardAsset = new FlashcardAsset();
            newFlashcardAsset.setId(flashcardAsset.getId());
            newFlashcardAsset.setCategoryId(mUserCertificationAsset.getCertificationAsset().getCategoryId());

            if (questionType.equals(flashcardAsset.getQuestionType())) {
                matchingQuestionTypeFlashcards.add(newFlashcardAsset);
            } else {
                notMatchingQuestionTypeFlashcards.add(newFlashcardAsset);
            }
        }

        Debug.v("%s questions available: %d; Additional questions available: %d",
                questionType,
                matchingQuestionTypeFlashcards.size(),
                notMatchingQuestionTypeFlashcards.size()
        );

        ImageView iconView = contentCard.findViewById(R.id.icon);
        TextView titleView = contentCard.findViewById(R.id.title);

        // Only "core" and "remedial" set an icon and a title; any other type leaves both as they
        // are in the layout.
        switch (questionType) {
            case "core":
                Utils.setResourceDrawableFromString(mContext, iconView, "ic_certification_content");

                // The title comes from AssetHelper.loadProductVar, given the core_content_title
                // string and a string formatted with the app's name.
                titleView.setText(
                        AssetHelper.loadProductVar(
                                mContext,
                                getString(R.string.core_content_title),
                                getString(R.string.core_app_content, App.getInstance(mContext).getName())
                        )
                );
                break;
            case "remedial":
                Utils.setResourceDrawableFromString(mContext, iconView, "ic_certification_remedial");

                titleView.setText(R.string.second_chance_content);
                break;
            default:
                break;
        }

        // The lambda captures the lists built during this render, so each updateView replaces the
        // listener with one that holds the current split.
        contentCard.setOnClickListener(v -> {
            Debug.v();

            startQuestions(questionType, matchingQuestionTypeFlashcards, notMatchingQuestionTypeFlashcards);
        });

        TextView detailsView = contentCard.findViewById(R.id.details);
        TextView detailsMoreView = contentCard.findViewById(R.id.details_more);

        // Only questions of this card's own type decide whether the card is enabled and which text
        // it shows; the other questions are still passed to startQuestions.
        int matchingAvailable = matchingQuestionTypeFlashcards.size();

        // Update the details section text depending on what questions are (or aren't) available.
        if (matchingAvailable > 0) {
            // Joins the unanswered count and a singular or plural noun with a space, so 1 gives
            // the singular form and 4 gives the plural form.
            detailsView.setText(
                    Utils.buildString(
                            getString(
                                    R.string.x_unanswered,
                                    matchingAvailable
                            ),
                            " ",
                            getString(
                                    matchingAvailable == 1 ?
                                            R.string.question_lower :
                                            R.string.questions_lower
                            )
                    )
            );

            // Resets the primary color and full alpha, because a previous load may have left the
            // remedial muted styling on this view.
            detailsView.setTextColor(ContextCompat.getColor(mContext, R.color.primary));
            detailsView.setAlpha(1f);
            detailsMoreView.setVisibility(View.GONE);

            contentCard.setEnabled(true);
        } else {
            // With nothing of this type left, the core card shows a caught-up message plus a
            // notify line, and the remedial card shows muted HTML text with the notify line
            // hidden.
            switch (questionType) {
                case "core":
                    detailsView.setText(getString(R.string.all_caught_up));
                    detailsMoreView.setText(getString(R.string.notify_when_next_question_available));
                    detailsMoreView.setVisibility(View.VISIBLE);
                    break;
                case "remedial":
                    detailsView.setText(
                            Html.fromHtml(
                                    getString(R.string.return_soon_for_missed_credits)
                            )
                    );
                    detailsView.setTextColor(ContextCompat.getColor(mContext, R.color.text_tertiary));
                    detailsView.setAlpha(0.4f);
                    detailsMoreView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            // A disabled view does not deliver clicks, so the listener set above cannot start an
            // empty quiz from this card.
            contentCard.setEnabled(false);
        }

        contentCard.setVisibility(View.VISIBLE);
    }

    /**
     * Render the Learn More card.
     * - The 'x' is clickable to close the card.
     * - The 'Maintain your x certification' is a non-clickable title.
     * - The body text has a clickable 'Learn More' button.
     */
    private void renderLearnMoreCard() {
        // The key is per user certification, and a missing key reads as false, so the card is
        // shown until the user dismisses it.
        boolean isDismissed = mSharedPreferences.getBoolean(USER_DISMISSED_PREF + mUserCertificationAsset.getId(), false);

        if (isDismissed) {
            mLearnMoreCard.setVisibility(View.GONE);
        } else {
            Utils.setResourceDrawableFromString(
                    mContext,
                    ((ImageView) mView.findViewById(R.id.learn_more_badge)),
                    "ic_certification_maintenance"
            );

            TextView learnMoreTitle = mView.findViewById(R.id.learn_more_title);
            learnMoreTitle.setText(
                    getString(
                            R.string.maintain_your_x_certification,
                            mUserCertificationAsset.getCertificationAsset().getCertificateNumber()
                    )
            );

            // Both buttons route through this fragment's onClick, which tells them apart by view
            // id.
            mView.findViewById(R.id.learn_more_btn_close).setOnClickListener(this);

            mView.findViewById(R.id.learn_more_button).setOnClickListener(this);

            mLearnMoreCard.setVisibility(View.VISIBLE);
        }
    }

    /*## Private Methods ## */

    private void dismissLearnMoreCard() {
        mLearnMoreCard.setVisibility(View.GONE);
        // Hides the card right away and stores the dismissal. The apply call writes in the
        // background, and later renders read the new value from the same preferences object.
        mSharedPreferences.edit().putBoolean(USER_DISMISSED_PREF + mUserCertificationAsset.getId(), true).apply();
    }

    /**
     * Start the quiz, offering to download any missing content first.
     *
     * @param questionType                   The question type of the action that was clicked (via CoreContentCard).
     * @param matchingQuestionTypeFlashcards The unlocked, unanswered, 'core' or 'remedial' question type flashcards to conditionally start with.
     * @param otherFlashcards                All other question type flashcards to start with.
     */
    private void startQuestions(@NonNull String questionType, @NonNull ArrayList<FlashcardAsset> matchingQuestionTypeFlashcards, @NonNull ArrayList<FlashcardAsset> otherFlashcards) {
        Debug.v();

        // Determine known flashcards to start (based on the passed in questions).
        final ArrayList<FlashcardAsset> flashcardsToStart = new ArrayList<>(matchingQuestionTypeFlashcards);
        flashcardsToStart.addAll(otherFlashcards);
        Debug.v("flashcardsToStart: %s", flashcardsToStart.size());

        HashSet<String> imageUrls = new HashSet<>();
        final ArrayList<FlashcardAsset> missingFlashcards = new ArrayList<>();

        // For each flashcard to start, check that the content is available locally and collect
        // the attached images.
        for (FlashcardAsset flashcardAsset : flashcardsToStart) {
            Debug.v("loading flashcard(id: %d, category_id: %d)", flashcardAsset.getId(), flashcardAsset.getCategoryId());

            // A flashcard counts as missing when it cannot be loaded locally or when it has no
            // answers.
            FlashcardAsset localFlashcardAsset = AssetHelper.loadFlashcard(mContext, flashcardAsset.getId(), flashcardAsset.getCategoryId(), false, false, false);
            if (localFlashcardAsset == null || localFlashcardAsset.getAnswers().isEmpty()) {
                Debug.v("missing flashcard: %s", flashcardAsset);

                missingFlashcards.add(flashcardAsset);

                // Analytics...lost flashcard
                {
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put(mContext.getString(R.string.property_asset_id), String.valueOf(flashcardAsset.getId()));
                    properties.put(mContext.getString(R.string.property_asset_type), flashcardAsset.getType());
                    properties.put(mContext.getString(R.string.property_missing_flashcard), String.valueOf(localFlashcardAsset == null));
                    properties.put(mContext.getString(R.string.property_missing_answers), String.valueOf(localFlashcardAsset == null || localFlashcardAsset.getAnswers().isEmpty()));

                    Analytics.getInstance().trackEvent(R.string.event_missing_flashcard_modal, properties);
                }
                // Missing flashcards skip image collection because there is no local asset to
                // inspect, and their images are fetched by the download call below.
                continue;
            }

            // The HashSet removes duplicates, so an image shared by several flashcards is checked
            // only once.
            HashSet<String> localImageUrls = SyncUtils.checkAttachedImages(mContext, localFlashcardAsset);
            imageUrls.addAll(localImageUrls);
        }
        Debug.v("imageUrls: %s", imageUrls);

        // Check if all attached images are downloaded.
        boolean missingImages = false;
        // Stops at the first image that is not downloaded, since one such image is enough to show
        // the download dialog.
        for (String imageUrl : imageUrls) {
            if (!Utils.verifyImageDownloaded(mContext, imageUrl, false)) {
                missingImages = true;
                break;
            }
        }
        Debug.v("missingFlashcards: %s", missingFlashcards);
        Debug.v("missingImages: %b", missingImages);

        // Any missing flashcard or image leads to the download dialog instead of the quiz. The
        // "maybe later" button does nothing more than close the dialog.
        if (!missingFlashcards.isEmpty() || missingImages) {
            // If not, then advise the user.
            new CustomDialogFragment.Builder(mContext)
                    .setIcon(R.drawable.ic_alert)
                    .setTitle(R.string.missing_content)
                    .setSubTitle(R.string.missing_content_text)
                    .setPositiveButton(R.string.download_now, (dialog, which) -> {
                        Debug.v();

                        final LoadingDialogFragment loadingDialogFragment = LoadingDialogFragment.newInstance(getString(R.string.downloading_content_please_wait));
                        loadingDialogFragment.show(mContext);

                        // The download receives only the missing flashcards but the full set of
                        // collected image URLs.
                        SyncUtils.downloadCertificationFlashcardContent(mContext, missingFlashcards, imageUrls, success -> {
                            Debug.v("successful: %b", success);

                            // Returns early when mContext has been cleared, so no dialog or toast
                            // is touched after the fragment has lost its context.
                            if (mContext == null) {
                                return;
                            }

                            loadingDialogFragment.cancel();

                            if (success) {
                                // On success this calls the method again with the original lists,
                                // so the content is checked again, and the dialog comes back if
                                // anything is still missing.
                                startQuestions(questionType, matchingQuestionTypeFlashcards, otherFlashcards);
                            } else {
                                Toast.makeText(mContext, R.string.unable_to_download_content, Toast.LENGTH_LONG).show();
                            }
                        });
                    })
                    .setNeutralButton(R.string.maybe_later, (dialog, which) -> {
                        Debug.v();
                    })
                    .create()
                    .show();
        } else {
            // Shown for each user until the positive button is pressed. Closing the dialog any
            // other way leaves the flag true and does not start the quiz.
            if (mSharedPreferences.getBoolean(USER_TIME_LIMITED_DIALOG_PREF + mUserCertificationAsset.getUserId(), true)) {
                new CustomDialogFragment.Builder(mContext)
                        .setGraphicLayout(R.layout.question_timer_view_pop_up)
                        .setTitle(R.string.certification_dialog_time_limited_title)
                        .setSubTitle(R.string.certification_dialog_time_limited_subtitle)
                        .setPositiveButton(R.string.certification_dialog_time_limited_action, (dialog, which) -> {
                            Debug.v();

                            mSharedPreferences.edit().putBoolean(USER_TIME_LIMITED_DIALOG_PREF + mUserCertificationAsset.getUserId(), false).apply();

                            // Stores the flag before navigating, so the dialog does not appear
                            // again for this user.
                            startQuestions(flashcardsToStart);

                            Analytics.getInstance().trackEvent(R.string.event_selected_button_on_alert_screen, mUserCertificationAsset.getCertificationAsset());
                        })
                        .create()
                        .show();
            } else {
                startQuestions(flashcardsToStart);
            }

            // Analytics...
            if ("core".equals(questionType)) {
                Analytics.getInstance().trackEvent(R.string.event_selected_core_ase_content, mUserCertificationAsset.getCertificationAsset());
            }
        }
    }

    /**
     * Open the certification quiz with the user's certification details.
     *
     * @param flashcardAssets The flashcards to start with.
     */
    private void startQuestions(ArrayList<FlashcardAsset> flashcardAssets) {
        // Builds the quiz destination from the user certification id, the certification's display
        // name and the certification as the extra parcelable, and passes the flashcards to
        // FragmentFactory separately.
        Debug.v();

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setId(mUserCertificationAsset.getId());
        navigationItemAsset.setName(mUserCertificationAsset.getCertificationAsset().getDisplayName());
        navigationItemAsset.setNavigationDestination("internal_user_certification");
        navigationItemAsset.setExtraParcelable(mUserCertificationAsset.getCertificationAsset());

        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, flashcardAssets);
    }
}
