/*
 * Routes navigation items (records with a destination string, a resource id and extras) to the
 * screen that shows them, either by swapping a fragment into the current Activity or by starting
 * another Activity. The two-argument setFragment is the main entry: it handles some destinations
 * itself (attachments, reference search, flashcards, quizzes, help screens, overlays) and passes
 * the rest to the four-argument setFragment. That overload asks getNewActivityClass for the target
 * Activity class. If the current Activity already is that class, it commits the fragment from
 * getFragment; otherwise it packs the item, assets and extras into a Bundle and starts the target,
 * for a result when getRequestCode is non-zero. The upgrade and deeplink helpers build or adjust
 * an item and then re-enter setFragment. Every member is static and no state is kept here, but
 * several paths change the passed item's extras in place, so callers see those changes.
 */
package com.qualadex.android;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.qualadex.android.activity.ExhibitTabActivity;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.InteractiveCaseStudyActivity;
import com.qualadex.android.activity.LearningModuleActivity;
import com.qualadex.android.activity.PlayerActivity;
import com.qualadex.android.activity.QuestionnaireActivity;
import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.TiersUpgradeActivity;
import com.qualadex.android.activity.TransitionActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.UserAction;
import com.qualadex.android.dialog.WebPageDialogFragment;
import com.qualadex.android.fragment.AboutFragment;
import com.qualadex.android.fragment.AttachmentsListFragment;
import com.qualadex.android.fragment.CardsListFragment;
import com.qualadex.android.fragment.CategoriesFragment;
import com.qualadex.android.fragment.CategoriesHeaderFragment;
import com.qualadex.android.fragment.CategoriesMnemonicsFragment;
import com.qualadex.android.fragment.CertificationFragment;
import com.qualadex.android.fragment.CrossSellFragment;
import com.qualadex.android.fragment.CustomQuizBuilderFragment;
import com.qualadex.android.fragment.CustomQuizListFragment;
import com.qualadex.android.fragment.DashboardWidgetFragment;
import com.qualadex.android.fragment.DiscussionFragment;
import com.qualadex.android.fragment.DiscussionReplyFragment;
import com.qualadex.android.fragment.DrugFragment;
import com.qualadex.android.fragment.DrugListFragment;
import com.qualadex.android.fragment.HomeFragment;
import com.qualadex.android.fragment.ImportantDatesFragment;
import com.qualadex.android.fragment.InteractiveCaseStudyListFragment;
import com.qualadex.android.fragment.LearnMoreFragment;
import com.qualadex.android.fragment.LearningModulesListFragment;
import com.qualadex.android.fragment.MessageFragment;
import com.qualadex.android.fragment.MessageStreamFragment;
import com.qualadex.android.fragment.MonographFragment;
import com.qualadex.android.fragment.NavigationFragment;
import com.qualadex.android.fragment.PreferredSubscriptionMasteryFragment;
import com.qualadex.android.fragment.ProgressFragment;
import com.qualadex.android.fragment.ResetPasswordFragment;
import com.qualadex.android.fragment.ReviewFragment;
import com.qualadex.android.fragment.SignInFragment;
import com.qualadex.android.fragment.SignUpFragment;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.fragment.TransitionMessageFragment;
import com.qualadex.android.fragment.UpdatePasswordFragment;
import com.qualadex.android.fragment.UpgradeOptionFragment;
import com.qualadex.android.fragment.UserCertificationFragment;
import com.qualadex.android.fragment.UserProfileFragment;
import com.qualadex.android.fragment.WebPageFragment;
import com.qualadex.android.fragment.WelcomeFragment;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;

import java.util.ArrayList;
import java.util.HashMap;

import zendesk.configurations.Configuration;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

/**
 * FragmentFactory class which returns Fragments depending on passed in NavigationItems.
 */
public class FragmentFactory {

    // Used for bundles in Activities
    public static final String KEY_NAVIGATION_ITEM_ASSET = "key_navigation_item_asset";
    /**
     * Key for the asset list; the four-argument setFragment stores it even when null.
     */
    public static final String KEY_ASSETS = "key_assets";
    /**
     * Used as a prefix, not a full key: each vararg extra is stored under this text plus its
     * index, so the first extra goes under "key_extras0", the second under "key_extras1", and so
     * on.
     */
    public static final String KEY_EXTRAS = "key_extras";
    /**
     * Outer Intent extra that holds the whole Bundle built by the start helpers, so a receiving
     * Activity reads every item, asset and extra from this single key.
     */
    public static final String KEY_INTENT_EXTRA = "key_intent_extra";

    /**
     * Add new Fragment (takes user back to previous Fragment when appropriate) to container.
     * @param fragmentManager FragmentManager object for Fragment transaction
     * @param fragment Fragment to add
     */
    public static void commitFragment(@NonNull final FragmentManager fragmentManager, @Nullable final Fragment fragment) {
        Debug.v(fragment);
        // A null fragment (for example an unmapped destination from getFragment) only gets a log
        // line; no transaction is started and the container is left unchanged.
        if (fragment != null) {
            // The simple class name serves as both the fragment tag and the back-stack entry name,
            // so it can be used to find or pop a screen by its class.
            final String tag = fragment.getClass().getSimpleName();
            // replace removes whatever is in R.id.container, and addToBackStack lets Back restore
            // it. commitAllowingStateLoss does not throw if the Activity has already saved its
            // state, but a commit made then may be lost if the Activity is recreated.
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        } else {
            Debug.v("No fragment specified");
        }
    }

    /**
     * Builds the support-request configuration that the help-center and ticket-list screens use.
     * Each request is tagged with the platform string resource and a fixed literal tag.
     */
    private static Configuration createZendeskConfig(@NonNull final Activity activity) {
        return RequestActivity.builder()
                .withTags(activity.getString(R.string.api_header_platform_android), "6.40.5694")
                .config();
    }

    /**
     * Get Fragment for passed in NavigationItem asset.
     * @param activity Activity for context
     * @param navigationItem NavigationItem asset to get Fragment for
     * @return Fragment or null
     */
    @Nullable
    public static Fragment getFragment(@NonNull final Activity activity, @NonNull final NavigationItemAsset navigationItem) {
        Debug.v("NavigationItem: %s", navigationItem);
        Fragment fragment = null;
        // Maps the destination string to a new fragment. A destination with no case, and the
        // purchase_order and user_account cases when their inner switch finds no match, leave the
        // result null, and commitFragment ignores null. Some branches write into the item before
        // building the fragment, and those writes stay on the caller's object.
        switch (navigationItem.getNavigationDestination()) {
            case "about":
                fragment = AboutFragment.newInstance(navigationItem, navigationItem.getResourceId());
                break;
            case "attachment_categories":
                fragment = CategoriesFragment.newInstance(navigationItem);
                break;
            case "attachments":
                fragment = AttachmentsListFragment.newInstance(navigationItem);
                break;
            case "certification":
                fragment = CertificationFragment.newInstance(navigationItem);
                break;
            case "cross_sells":
                fragment = CrossSellFragment.newInstance(navigationItem);
                break;
            case "custom_quiz":
                fragment = CustomQuizListFragment.newInstance(navigationItem);
                break;
            case "dashboard":
                fragment = DashboardWidgetFragment.newInstance(navigationItem);
                break;
            case "learning_modules":
                fragment = LearningModulesListFragment.newInstance(navigationItem);
                break;
            case "internal_fdb_drug":
                // The item's extra int is passed as the second factory argument.
                fragment = DrugFragment.newInstance(navigationItem, navigationItem.getExtraInt());
                break;
            case "fdb":
                fragment = DrugListFragment.newInstance(navigationItem);
                break;
            // Both date destinations share one fragment and leave the item unchanged. grad_status
            // below uses the same fragment and differs only in the extra source it sets first.
            case "grad_date":
            case "exam_date":
                fragment = ImportantDatesFragment.newInstance(navigationItem);
                break;
            case "grad_status":
                // Mark the source as grad status
                navigationItem.setExtraSource("grad_status");
                fragment = ImportantDatesFragment.newInstance(navigationItem);
                break;
            case "home_reference":
            case "home": {
                // The app-level mastery flag chooses between the widget dashboard and the classic
                // home screen. getNewActivityClass makes the same choice between
                // HomeWidgetActivity and HomeActivity.
                final boolean isMastery = App.getInstance(activity).isMasteryApp();
                Debug.v("isMasteryApp: %b", isMastery);
                if (isMastery) {
                    fragment = DashboardWidgetFragment.newInstance(navigationItem);
                } else {
                    fragment = HomeFragment.newInstance(navigationItem);
                }
                break;
            }
            case "interactive_case_studies":
                fragment = InteractiveCaseStudyListFragment.newInstance(navigationItem);
                break;
            case "internal_learn_more":
                fragment = LearnMoreFragment.newInstance(navigationItem);
                break;
            case "messages":
                fragment = MessageStreamFragment.newInstance(navigationItem);
                break;
            case "internal_message":
                fragment = MessageFragment.newInstance(navigationItem);
                break;
            case "internal_transitions_message":
                fragment = TransitionMessageFragment.newInstance(navigationItem);
                break;
            case "mnemonic_categories":
                fragment = CategoriesMnemonicsFragment.newInstance(navigationItem, false);
                break;
            case "learning_module_categories":
                fragment = CategoriesFragment.newInstance(navigationItem);
                break;
            case "mnemonics":
                fragment = CategoriesMnemonicsFragment.newInstance(navigationItem, true);
                break;
            case "monograph":
                fragment = MonographFragment.newInstance(navigationItem);
                break;
            case "navigation_group":
                fragment = NavigationFragment.newInstance(navigationItem, navigationItem.getResourceId());
                break;
            case "progress":
                // Progress is built with a null second argument.
                fragment = ProgressFragment.newInstance(navigationItem, null);
                break;
            case "internal_custom_quiz_review":
            case "internal_user_certification_review":
            case "internal_quiz_review":
                // All three review destinations share one fragment, which gets the reviewed item's
                // resource id.
                fragment = ReviewFragment.newInstance(navigationItem, navigationItem.getResourceId());
                break;
            case "purchase_order": {
                // The resource id is a purchase-order id, and the order's type name picks the
                // screen. A missing order or a null type name leaves the fragment null.
                final PurchaseOrderAsset purchaseOrder = AssetHelper.loadPurchaseOrder(activity.getContentResolver(), navigationItem.getResourceId());
                if (purchaseOrder != null && purchaseOrder.getPurchaseOrderTypeName() != null) {
                    // Only the two type names below are matched. Any other name leaves the
                    // fragment null, and the -1 goes to the tiered screen as given.
                    switch (purchaseOrder.getPurchaseOrderTypeName()) {
                        case "Subscription":
                            fragment = PreferredSubscriptionMasteryFragment.newInstance(navigationItem, purchaseOrder);
                            break;
                        case "Tiered Pricing":
                            fragment = UpgradeOptionFragment.newInstance(navigationItem, purchaseOrder, -1);
                            break;
                    }
                }
                break;
            }
            case "quiz_categories":
            case "quizzes":
            case "flashcard_categories":
            case "term_categories":
                // These four destinations share the header-plus-categories fragment. Attachment,
                // learning-module and web-page categories use the plain CategoriesFragment
                // instead.
                fragment = CategoriesHeaderFragment.newInstance(navigationItem);
                break;
            case "web_page_categories":
                fragment = CategoriesFragment.newInstance(navigationItem);
                break;
            case "topic":
            case "interactive_case_study":
                fragment = TopicFragment.newInstance(navigationItem);
                break;
            case "upgrade":
            case "upgrade_subscription": {
                final Bundle extras = navigationItem.getExtraBundle();
                // Records that the upgrade screen was opened from a navigation item. This
                // overwrites any source type already stored in the item's bundle under the same
                // key before SubscriptionHelper picks the upgrade fragment.
                extras.putString(activity.getString(R.string.property_source_type), activity.getString(R.string.property_upgrade_screen_source_upgrade_navigation_item));
                fragment = SubscriptionHelper.getSubscriptionUpgradeFragment(activity, navigationItem);
                break;
            }
            case "internal_user_certification":
                fragment = UserCertificationFragment.newInstance(navigationItem);
                break;
            case "user_account":
                // Default to User Profile
                if (navigationItem.getExtraInt() == 0) {
                    navigationItem.setExtraInt(UserAction.USER_PROFILE);
                }
                // Any UserAction value other than the six below yields no fragment.
                switch (navigationItem.getExtraInt()) {
                    case UserAction.USER_SIGN_IN:
                        fragment = SignInFragment.newInstance(navigationItem);
                        break;
                    case UserAction.USER_SIGN_UP:
                        fragment = SignUpFragment.newInstance(navigationItem);
                        break;
                    case UserAction.USER_PROFILE:
                        fragment = UserProfileFragment.newInstance(navigationItem);
                        break;
                    case UserAction.USER_RESET_PASSWORD:
                        fragment = ResetPasswordFragment.newInstance(navigationItem);
                        break;
                    case UserAction.USER_UPDATE_PASSWORD:
                        fragment = UpdatePasswordFragment.newInstance(navigationItem);
                        break;
                    case UserAction.USER_WELCOME:
                        fragment = WelcomeFragment.newInstance(navigationItem);
                        break;
                }
                break;
            case "internal_user_quiz_builder":
                fragment = CustomQuizBuilderFragment.newInstance(navigationItem);
                break;
            case "web_page":
                // The item's display name is copied into its extra string before the web-page
                // fragment is built from the item.
                navigationItem.setExtraString(navigationItem.getName());
                fragment = WebPageFragment.newInstance(navigationItem);
                break;
            case "internal_deck":
                fragment = CardsListFragment.newInstance(navigationItem);
                break;
            case "internal_discussion":
                fragment = DiscussionFragment.newInstance(navigationItem);
                break;
            case "internal_discussion_reply":
                fragment = DiscussionReplyFragment.newInstance(navigationItem);
                break;
        }
        Debug.v(fragment);
        return fragment;
    }

    /**
     * Gets New Activity class to use for passed in NavigationItemAsset and assets.
     *
     * @param activity      Activity for context
     * @param navigationItem NavigationItem asset to get Activity (Class) for
     * @param assets        List of assets to get Activity (Class) for
     * @return Class type of Activity to use
     */
    @Nullable
    public static Class<?> getNewActivityClass(@NonNull final Activity activity, @NonNull final NavigationItemAsset navigationItem, @Nullable final ArrayList<? extends BaseAsset> assets) {
        Debug.v(navigationItem);
        // The result stays null when the item has no destination and no assets are given, and also
        // for "email". The four-argument setFragment then does nothing further.
        Class<?> cls = null;
        // With an asset list, only two destinations get their own pager-style Activity and every
        // other destination goes to ViewPagerActivity. The destination mapping below is used only
        // when assets is null.
        if (assets != null) {
            switch (navigationItem.getNavigationDestination()) {
                case "internal_exhibit":
                    cls = ExhibitTabActivity.class;
                    break;
                case "internal_player":
                    cls = PlayerActivity.class;
                    break;
                default:
                    cls = ViewPagerActivity.class;
                    break;
            }
        } else if (navigationItem.getNavigationDestination() != null) {
            switch (navigationItem.getNavigationDestination()) {
                case "email":
                    // Email starts the support-mail intent right here and leaves the class null,
                    // so the caller starts no Activity of its own.
                    new Utils.SupportEmailIntentBuilder(activity).startIntent();
                    break;
                // The date, graduation-status and account destinations all open
                // UserAccountActivity, where getFragment later picks ImportantDatesFragment or one
                // of the account fragments.
                case "grad_date":
                case "grad_status":
                case "exam_date":
                case "user_account":
                    cls = UserAccountActivity.class;
                    break;
                case "internal_transitions_message":
                    cls = TransitionActivity.class;
                    break;
                case "learning_module": {
                    cls = LearningModuleActivity.class;
                    break;
                }
                case "monographs":
                case "monograph_categories":
                case "search":
                case "topics":
                case "monograph_category":
                case "topic_categories":
                case "bookmarks":
                    cls = SearchActivity.class;
                    break;
                case "home_reference":
                case "home":
                    // Uses the same mastery check as getFragment. Because startActivity adds
                    // task-clearing flags for both home classes, either home screen becomes the
                    // root of a fresh task.
                    final boolean isMastery = App.getInstance(activity).isMasteryApp();
                    if (isMastery) {
                        cls = HomeWidgetActivity.class;
                    } else {
                        cls = HomeActivity.class;
                    }
                    break;
                case "study_strategies":
                case "exam_strategies":
                case "quiz":
                    cls = ViewPagerActivity.class;
                    break;
                case "topic": {
                    final Parcelable parcelable = navigationItem.getExtraParcelable();
                    // A topic opens the case-study Activity only when the item's extra parcelable
                    // is a TopicAsset whose type is exactly "Case Study". A missing parcelable,
                    // another parcelable type or another topic type falls back to ViewActivity.
                    if (parcelable instanceof TopicAsset && "Case Study".equals(((TopicAsset) parcelable).getTopicType())) {
                        cls = InteractiveCaseStudyActivity.class;
                    } else {
                        cls = ViewActivity.class;
                    }
                    break;
                }
                case "interactive_case_study": {
                    cls = InteractiveCaseStudyActivity.class;
                    break;
                }
                case "upgrade": {
                    // Check if tiered price product should return an activity, otherwise return generic Activity to display upgrade Fragment
                    String variableTypeName = App.getInstance(activity).getPurchaseOrderTypeName();
                    final UserAsset activeUser = AssetHelper.loadUser(activity, UserHelper.getActiveUser(activity));
                    if (activeUser != null && (activeUser.isPreviewer() || activeUser.isTester())) {
                        variableTypeName = AssetHelper.loadProductVar(activity, activity.getString(R.string.purchase_order_type_preview), variableTypeName);
                    }
                    if ("Tiered Pricing".equals(variableTypeName)) {
                        cls = TiersUpgradeActivity.class;
                    } else {
                        cls = ViewActivity.class;
                    }
                    break;
                }
                // Questionnaire is also one of the two destinations with a non-zero request code,
                // so it is started for a result.
                case "questionnaire":
                    cls = QuestionnaireActivity.class;
                    break;
                default:
                    // Every other named destination opens the generic ViewActivity, which hosts
                    // the fragment that getFragment returns for the item.
                    cls = ViewActivity.class;
                    break;
            }
        }
        return cls;
    }

    private static int getRequestCode(@Nullable final NavigationItemAsset navigationItem) {
        // A code of 0 means no result is expected. Only the quiz-builder and questionnaire
        // destinations get non-zero codes, and those make startActivity use
        // startActivityForResult; they also affect whether setFragment may reuse the current
        // Activity.
        int requestCode = 0;
        if (navigationItem != null && navigationItem.getNavigationDestination() != null) {
            switch (navigationItem.getNavigationDestination()) {
                case "internal_user_quiz_builder":
                    requestCode = 74;
                    break;
                case "questionnaire":
                    requestCode = 79;
                    break;
            }
        }
        return requestCode;
    }

    /**
     * Sets Fragment for navigation item - using Activity context which Fragment is to be added to.
     * @param activity Activity context
     * @param navigationItem NavigationItem to get Fragment for
     */
    public static void setFragment(@NonNull final Activity activity, @NonNull final NavigationItemAsset navigationItem) {
        Debug.v(navigationItem);

        // Destinations that need data loaded, an external screen or a dialog are handled here.
        // Everything else falls to the default branch and the generic Activity-or-fragment
        // routing.
        switch (navigationItem.getNavigationDestination()) {
            case "attachment":
                // The resource id is an attachment id. A missing attachment leaves the screen
                // unchanged, and a found one is handed to the media helper with a null third
                // argument.
                final AttachmentAsset attachment = AssetHelper.loadAttachment(activity.getContentResolver(), navigationItem.getResourceId());
                if (attachment != null) {
                    MediaHelper.startMediaAttachments(activity, attachment, null);
                }
                break;
            case "monographs":
            case "monograph_categories":
            case "topics":
            case "monograph_category":
            case "topic_categories":
            case "bookmarks":
                // Launch search tabs activity for references
                startSearchTabActivity(activity, null, navigationItem);
                break;
            case "mnemonic": {
                // The mnemonic is looked up by the resource id converted to a string. A found
                // mnemonic is wrapped in a one-item list so it goes down the same asset path as
                // flashcards.
                final MnemonicAsset mnemonic = AssetHelper.loadMnemonic(activity.getContentResolver(), String.valueOf(navigationItem.getResourceId()));
                if (mnemonic != null) {
                    final ArrayList<BaseAsset> assets = new ArrayList<>();
                    assets.add(mnemonic);
                    // The progress data gets the asset count (1 here) first, zeros for the other
                    // counters, false, and the unanswered status. Passing the list makes
                    // getNewActivityClass pick ViewPagerActivity unless the destination is exhibit
                    // or player.
                    setFragment(activity, navigationItem, assets, new ProgressMeterData(activity, assets.size(), 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(activity).unanswered, null));
                }
                break;
            }
            case "flashcard_quickstart":
            case "flashcard_category":
                // A resource id of 0 does nothing for either destination, so no deck is built and
                // no upgrade screen is shown.
                if (navigationItem.getResourceId() != 0) {
                    final CategoryAsset category = new CategoryAsset();

                    // Quickstart treats the resource id as a category type under category 0, while
                    // a category item treats it as a category id with type 0. For example,
                    // quickstart with resource id 5 gives id 0 and type 5, and flashcard_category
                    // with resource id 12 gives id 12 and type 0.
                    switch (navigationItem.getNavigationDestination()) {
                        case "flashcard_quickstart":
                            category.setId(0);
                            category.setCategoryTypeId(navigationItem.getResourceId());
                            break;
                        case "flashcard_category":
                            category.setId(navigationItem.getResourceId());
                            category.setCategoryTypeId(0);
                            break;
                    }

                    Debug.v("categoryId: %d, categoryTypeId: %d", category.getId(), category.getCategoryTypeId());

                    // Get category subcategories
                    final ArrayList<FlashcardAsset> assets = new ArrayList<>();
                    // Collects the subcategories of the chosen category. For a real category (id
                    // not 0) the category itself is added too, so its own cards are included; for
                    // quickstart's id 0 nothing is added.
                    final ArrayList<CategoryAsset> categories = AssetHelper.loadCategorySubcategoriesRecursive(activity.getContentResolver(), category.getId());
                    if (category.getId() != 0) {
                        // Include the category itself
                        categories.add(category);
                    }

                    // Get purchase data
                    final PurchaseOrderHelper.Data purchaseOrderData = PurchaseOrderHelper.getPurchaseCategoryData(activity);

                    // Collect flashcards of purchased categories matching the category type (0 matches any type)
                    for (final CategoryAsset categoryChild : categories) {
                        // A child is used only when its id is in the purchased-category set and
                        // the type filter matches. In the quickstart example, only purchased
                        // children of type 5 contribute; in the category example, type 0 lets
                        // every purchased child of category 12, and category 12 itself,
                        // contribute.
                        if ((category.getCategoryTypeId() == 0 || category.getCategoryTypeId() == categoryChild.getCategoryTypeId()) && purchaseOrderData.purchasedCategoryIds.contains(categoryChild.getId())) {
                            assets.addAll(AssetHelper.loadFlashcards(activity, categoryChild.getId(), false));
                        }
                    }

                    if (assets.size() > 0) {
                        // Mark the onboarding flow when the category tour is enabled
                        if (TourHelper.isTourEnabled(activity, "category_onboarding", navigationItem.getResourceId())) {
                            navigationItem.setExtraString("key_onboarding_flow");
                        }
                        // Cards are shuffled before display, and the count passed to the progress
                        // data is that of the shuffled list.
                        final ArrayList<FlashcardAsset> randomizedAssets = Utils.randomizeFlashcards(activity, assets);
                        final int cardCount = randomizedAssets.size();
                        setFragment(activity, navigationItem, randomizedAssets, new ProgressMeterData(activity, cardCount, 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(activity).unanswered, null));
                    } else {
                        // When no purchased cards match, the user gets the upgrade screen instead
                        // of an empty deck.
                        FragmentFactory.showUpgradeScreen(activity);
                    }
                }
                break;
            case "flashcard":
            case "term":
                // Load the single flashcard
                final FlashcardAsset flashcard = AssetHelper.loadFlashcard(activity, navigationItem.getResourceId(), navigationItem.getExtraInt(), false, false, false);
                if (flashcard != null) {
                    final ArrayList<BaseAsset> assets = new ArrayList<>();
                    assets.add(flashcard);
                    setFragment(activity, navigationItem, assets, new ProgressMeterData(activity, assets.size(), 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(activity).unanswered, null));
                }
                break;
            case "quiz":
            case "internal_user_quiz_item_questions_style":
            case "internal_user_quiz_item_quiz_style":
                // Quiz destinations go through the quiz helper with the item and its resource id
                // instead of the routing below.
                QuizUtils.checkForQuizStart(activity, navigationItem, navigationItem.getResourceId());
                break;
            case "zendesk":
                // Both help destinations open the support library's own Activity with the tagged
                // configuration and then log an analytics event; the event is logged after show
                // returns.
                HelpCenterActivity.builder().show(activity, createZendeskConfig(activity));
                Analytics.getInstance().trackEvent(R.string.event_tapped_on_zendesk_help_center);
                break;
            case "zendesk_tickets":
                RequestListActivity.builder().show(activity, createZendeskConfig(activity));
                Analytics.getInstance().trackEvent(R.string.event_tapped_on_zendesk_tickets);
                break;
            case "web_page_overlay":
                // Shows the web page as a dialog over the current screen. This branch requires the
                // Activity to be a FragmentActivity, or the cast throws ClassCastException.
                WebPageDialogFragment.newInstance(navigationItem).show(((FragmentActivity) activity).getSupportFragmentManager(), WebPageDialogFragment.class.getSimpleName());
                break;
            default:
                // The third argument binds to the asset list as null, so the extras varargs are an
                // empty array and getNewActivityClass uses the destination mapping.
                setFragment(activity, navigationItem, null);
                break;
        }
    }

    /**
     * Show upgrade Activity for passed in Context.
     * @param context Context to show upgrade Activity within
     */
    public static void showUpgradeScreen(@NonNull final Context context) {
        // Shortest form: no purchase order and no source fields. The chain ends in the
        // four-argument overload.
        showUpgradeScreen(context, null, null);
    }

    /**
     * Show upgrade Activity for passed in Context.
     * @param context Context to show upgrade Activity within
     * @param sourceAction Source action to pass to the upgrade screen
     * @param sourceValue Source value (e.g. a navigationItem ID) to pass to the upgrade screen
     */
    public static void showUpgradeScreen(@NonNull final Context context, @Nullable final String sourceAction, @Nullable final String sourceValue) {
        // No purchase order, so the upgrade item's resource id stays 0 and no purchase-order
        // analytics property is sent.
        showUpgradeScreen(context, null, sourceAction, sourceValue);
    }

    /**
     * Show upgrade Activity for passed in Context.
     * @param context Context to show upgrade Activity within
     * @param purchaseOrder PurchaseOrderAsset whose ID is passed to the upgrade screen
     * @param sourceAction Source action to pass to the upgrade screen
     * @param sourceValue Source value (e.g. a navigationItem ID) to pass to the upgrade screen
     */
    public static void showUpgradeScreen(@NonNull final Context context, @Nullable final PurchaseOrderAsset purchaseOrder, @Nullable final String sourceAction, @Nullable final String sourceValue) {
        Debug.v(purchaseOrder);
        // Set property for purchase order ID if specified
        int purchaseOrderId = 0;
        final HashMap<String, String> properties = new HashMap<>();
        // With an order, its id becomes both the upgrade item's resource id and an analytics
        // property. Without one, both stay at 0 or empty.
        if (purchaseOrder != null) {
            purchaseOrderId = purchaseOrder.getId();
            properties.put(context.getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderId));
        }
        // We use an upgrade NavigationItem to easily integrate with setFragment
        final NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination("upgrade");
        navigationItem.setResourceId(purchaseOrderId);

        // Set Bundle values
        final Bundle bundle = navigationItem.getExtraBundle();
        bundle.putString(context.getString(R.string.property_source_type), sourceAction);
        bundle.putString(context.getString(R.string.property_source_value), sourceValue);
        setFragment((Activity) context, navigationItem);

        // Track event
        Analytics.getInstance().trackEvent(R.string.event_tapped_on_upgrade, properties);
    }

    /**
     * Add Fragment to container using specified NavigationItemAsset.
     * @param activity Activity/current Activity
     * @param navigationItem NavigationItemAsset to retrieve Fragment for
     */
    private static void commitFragment(@NonNull final Activity activity, @NonNull final NavigationItemAsset navigationItem) {
        Debug.v();
        // getFragment may return null for this item, in which case the overload below only logs
        // it.
        final Fragment fragment = getFragment(activity, navigationItem);
        // Reusing the current Activity needs its support fragment manager, so this path requires a
        // FragmentActivity.
        final FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        commitFragment(fragmentManager, fragment);
    }

    /**
     * Start appropriate Activity to display passed in information, for result when a request code applies.
     * @param activity Activity for context
     * @param bundle Bundle to use for Intent extras info
     * @param navigationItem NavigationItem used to determine the request code
     * @param cls Class type of Activity to use
     */
    private static void startActivity(@NonNull final Activity activity, @NonNull final Bundle bundle, @Nullable final NavigationItemAsset navigationItem, @NonNull final Class<?> cls) {
        Debug.v();
        // The caller's Bundle travels as one nested extra under KEY_INTENT_EXTRA, not as top-level
        // Intent extras.
        final Intent intent = new Intent(activity, cls);
        intent.putExtra(KEY_INTENT_EXTRA, bundle);

        // Both home classes are started as the root of a new task with the old task cleared, so
        // Back from home leaves the app instead of returning to earlier screens.
        if (cls == HomeActivity.class || cls == HomeWidgetActivity.class) {
            // Start Home as the root of a fresh task
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        //  Set if it should be for result or not
        int requestCode = getRequestCode(navigationItem);

        // The request code comes from the item's destination. For a null item, as
        // startHomeActivity passes, the code is 0 and the Activity is started plainly.
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Start NavigationItem to load results.
     * @param activity Activity for context
     * @param navigationItem NavigationItem to get Fragment for
     */
    public static void startDeeplinkNavigationItem(@NonNull final Activity activity, @NonNull final NavigationItemAsset navigationItem) {
        Debug.v(navigationItem);

        // Get duplicates of any matching NavigationItems
        final ArrayList<NavigationItemAsset> duplicateNavigationItemAssets = AssetHelper.loadNavigationItems(activity.getContentResolver(), navigationItem.getNavigationDestination(), navigationItem.getResourceId());

        // Get purchase data
        final PurchaseOrderHelper.Data purchaseOrderData = PurchaseOrderHelper.getPurchaseNavigationItemData(activity);

        // Check duplicates for if something is purchased and if so set purchase status
        for (final NavigationItemAsset duplicateNavigationItem : duplicateNavigationItemAssets) {
            // Any other item with the same destination and resource id whose id is purchased marks
            // this one purchased, and the loop stops at the first match. The flag is only ever set
            // to true here, never cleared. Before the switch below, the resource id is stored as
            // an int under the source-value key.
            if (purchaseOrderData.purchasedNavigationItemIds.contains(duplicateNavigationItem.getId())) {
                Debug.v("item is purchased");
                navigationItem.setPurchased(true);
                break;
            }
        }

        // Pass resourceId through
        navigationItem.getExtraBundle().putInt(activity.getString(R.string.property_source_value), navigationItem.getResourceId());

        // Set the deeplink source type for upgrades and check topic access
        switch (navigationItem.getNavigationDestination()) {
            // The three upgrade-type deeplinks each record their own source type before routing.
            // getFragment's upgrade branch later overwrites the type for "upgrade" and
            // "upgrade_subscription" if it builds the fragment.
            case "upgrade":
                navigationItem.getExtraBundle().putString(activity.getString(R.string.property_source_type), activity.getString(R.string.property_upgrade_screen_source_upgrade_deeplink));
                break;
            case "upgrade_subscription":
                navigationItem.getExtraBundle().putString(activity.getString(R.string.property_source_type), activity.getString(R.string.property_upgrade_screen_source_subscription_upgrade_deeplink));
                break;
            case "purchase_order":
                navigationItem.getExtraBundle().putString(activity.getString(R.string.property_source_type), activity.getString(R.string.property_upgrade_screen_source_purchase_order_deeplink));
                break;
            case "topic":
                // A deeplink to a topic id with no stored topic shows a toast with that id and
                // stops without navigating.
                final TopicAsset topic = AssetHelper.loadTopicAsset(activity, navigationItem.getResourceId());
                if (topic == null) {
                    // Show toast that topic doesn't exist
                    Toast.makeText(activity, activity.getString(R.string.topic_id_doesnt_exist, navigationItem.getResourceId()), Toast.LENGTH_LONG).show();
                    return;
                }
                final PurchaseOrderHelper.Data purchaseOrderTopicData = PurchaseOrderHelper.getPurchaseTopicData(activity);
                // A topic that exists but is not in the purchased-topic set opens the upgrade
                // screen, with the deeplink source and the topic id as text, and returns instead
                // of opening the topic.
                if (!purchaseOrderTopicData.purchasedTopicIds.contains(navigationItem.getResourceId())) {
                    showUpgradeScreen(activity, activity.getString(R.string.property_upgrade_screen_source_upgrade_deeplink), String.valueOf(navigationItem.getResourceId()));
                    return;
                }
                break;
        }

        // Get the FragmentFactory to handle this item
        setFragment(activity, navigationItem);
    }

    /**
     * Launch HomeActivity (or HomeWidgetActivity, if mastery package).
     * @param activity Activity for context
     * @param intent Intent which launched the app
     * @param results SplashLoaderResults to pass to the home Activity
     */
    public static void startHomeActivity(@NonNull final Activity activity, @NonNull final Intent intent, @Nullable final SplashLoaderResults results) {
        Debug.v();
        final Bundle bundle = new Bundle();
        // The splash results go into the same Bundle as the item, under their own key, and may be
        // null.
        bundle.putParcelable("args_splash_loader_results", results);
        NavigationItemAsset navigationItem = Utils.getNavigationItemAssetFromIntent(intent);
        // An item taken from the launch intent is kept. If the intent's action equals the
        // app-shortcut action string, the shortcut's data URI is also logged as an analytics
        // property.
        if (navigationItem != null) {
            if ("com.gwhizmobile.mghpretestneurology.shortcuts".equalsIgnoreCase(intent.getAction())) {
                Debug.v("Opening app shortcut");
                final HashMap<String, String> properties = new HashMap<>();
                properties.put(activity.getString(R.string.property_app_shortcut), String.valueOf(intent.getData()));
                Analytics.getInstance().trackEvent(R.string.event_opened_app_shortcut, properties);
            }
        } else {
            // Without an item in the launch intent, the home screen gets a synthetic
            // "internal_landing" item.
            navigationItem = new NavigationItemAsset();
            navigationItem.setNavigationDestination("internal_landing");
        }
        bundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItem);
        final boolean isMastery = App.getInstance(activity).isMasteryApp();
        Debug.v("isMasteryApp: %b", isMastery);
        // Mastery apps start the widget home and others the classic home. This goes through
        // startActivity, so the task-clearing flags apply.
        Class<?> cls = HomeActivity.class;
        if (isMastery) {
            cls = HomeWidgetActivity.class;
        }
        startActivity(activity, bundle, null, cls);
    }

    /**
     * Launch User Account Activity for new user onboarding.
     * @param activity Activity for context
     * @param destination Navigation destination to open
     * @param source Optional String providing source (e.g. onboarding)
     */
    public static void startNewUserOnboardingForResults(@NonNull final Activity activity, @NonNull final String destination, @Nullable final String source) {
        // The destination and source are set on a new item, and the extra int is fixed to the
        // onboarding marker. For a user_account destination that marker is the value getFragment's
        // inner switch reads.
        final Bundle bundle = new Bundle();
        final NavigationItemAsset uaNavigationItem = new NavigationItemAsset();
        uaNavigationItem.setNavigationDestination(destination);
        uaNavigationItem.setExtraSource(source);
        uaNavigationItem.setExtraInt(ImportantDatesFragment.NEW_USER_ONBOARDING_SOURCE);
        bundle.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, uaNavigationItem);
        final Intent intent = new Intent(activity, UserAccountActivity.class);
        intent.putExtra(KEY_INTENT_EXTRA, bundle);
        // Always opens UserAccountActivity for a result with a fixed request code, whatever the
        // destination, and does not go through getNewActivityClass or getRequestCode.
        activity.startActivityForResult(intent, 78);
    }

    /**
     * Open SearchActivity for passed in NavigationItem.
     * @param activity Activity for context
     * @param options ActivityOptions to use for transition animation
     * @param navigationItem NavigationItem asset to open SearchActivity for
     */
    public static void startSearchTabActivity(@NonNull final Activity activity, @Nullable final ActivityOptions options, @NonNull final NavigationItemAsset navigationItem) {
        Debug.v();
        final Bundle bundle = new Bundle();
        bundle.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItem);
        final Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(KEY_INTENT_EXTRA, bundle);
        // With no options, a null options bundle is passed, which starts the search Activity
        // without a custom transition.
        final Bundle activityOptionsBundle = (options != null ? options.toBundle() : null);
        activity.startActivity(intent, activityOptionsBundle);
    }

    /**
     * Launch UserAccountActivity for results.
     * @param activity Activity for context
     * @param intent Intent whose data and extras are passed on
     * @param header Header text passed as extra string
     * @param window Window to open
     */
    public static void startUserAccountActivityForResults(@NonNull final Activity activity, @NonNull final Intent intent, @Nullable final String header, final int window) {
        Debug.v();
        final Bundle bundle = new Bundle();

        // Set UA asset
        final NavigationItemAsset uaNavigationItem = new NavigationItemAsset();
        uaNavigationItem.setNavigationDestination("user_account");
        // The window value becomes the item's extra int and picks the account fragment in
        // getFragment. A window of 0 falls back to the profile screen there.
        uaNavigationItem.setExtraInt(window);
        uaNavigationItem.setExtraString(header);
        bundle.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, uaNavigationItem);

        // Set Intent
        final Intent uaIntent = new Intent(activity, UserAccountActivity.class);
        uaIntent.setData(intent.getData());
        // The incoming intent's data and extras are copied first and KEY_INTENT_EXTRA is written
        // last, so any extra with that key in the incoming intent is replaced by the new Bundle.
        uaIntent.putExtras(intent);
        uaIntent.putExtra(KEY_INTENT_EXTRA, bundle);

        // Always started for a result with a fixed request code, independent of getRequestCode.
        activity.startActivityForResult(uaIntent, 71);
    }

    /**
     * Set appropriate fragment, launching a new Activity when necessary or adding to existing Activity Fragment container.
     * @param activity Activity/current Activity
     * @param navigationItem NavigationItemAsset to retrieve Fragment for
     * @param assets List of assets
     * @param extras Extras for Intent
     */
    public static void setFragment(@Nullable final Activity activity, @Nullable final NavigationItemAsset navigationItem, @Nullable final ArrayList<? extends BaseAsset> assets, @Nullable final Parcelable... extras) {
        Debug.v("Activity: %s, navigationItem: %s", activity, navigationItem);
        // A null Activity or a null item makes this a no-op, as does a null class from
        // getNewActivityClass.
        if (activity != null && navigationItem != null) {
            final Class<?> cls = getNewActivityClass(activity, navigationItem, assets);
            Debug.v("class: %s, target: %s", activity.getClass(), cls);
            if (cls != null) {
                // The current Activity is reused only when it is not a ViewPagerActivity, its
                // class matches the target exactly (a subclass does not count), and either no
                // result is expected or it was itself started for a result, so a pending result
                // still reaches the caller. For example, a questionnaire item in a
                // QuestionnaireActivity started plainly opens a new QuestionnaireActivity for
                // result.
                if (!(activity instanceof ViewPagerActivity) && activity.getClass() == cls &&
                        (getRequestCode(navigationItem) == 0 || activity.getCallingActivity() != null)) {
                    commitFragment(activity, navigationItem);
                } else {
                    final Bundle bundle = new Bundle();
                    // Pass assets (e.g. for flashcards) to the new Activity
                    bundle.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItem);
                    // The assets and each extra go into the Bundle only on this path; when the
                    // current Activity is reused, commitFragment builds the fragment from the item
                    // alone.
                    bundle.putParcelableArrayList(FragmentFactory.KEY_ASSETS, assets);
                    if (extras != null) {
                        for (int extraIndex = 0, extraTotal = extras.length; extraIndex < extraTotal; extraIndex++) {
                            // Extras are stored one per indexed key. An empty varargs array stores
                            // nothing, and a null entry is stored as null under its key.
                            bundle.putParcelable(FragmentFactory.KEY_EXTRAS + extraIndex, extras[extraIndex]);
                        }
                    }
                    // startActivity adds home flags and picks a plain start or a start for result
                    // from the item's request code.
                    startActivity(activity, bundle, navigationItem, cls);
                }
            }
        }
    }
}
