/*
 * Builds the user profile screen as a stack of sections that is torn down and rebuilt on every
 * refresh. updateView loads the active user into mUserAsset, empties the sections container and
 * appends the account, study goal, plan, A/B testing, journey, customer success, settings and
 * legal sections in that order, then fills the app info and sign-out labels. Each row is a
 * ProfileSectionItem whose taps reach this fragment through an ItemNotification callback. onResume
 * registers a content observer on the user and profile-state URIs that calls updateView, and
 * onPause unregisters it. syncContentCompleted clears the sync flag and redraws; every section
 * builder reads mUserAsset, so each must run after updateView has loaded it.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.apptimize.Apptimize;
import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.UserAction;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.dialog.DatePickerDialog;
import com.qualadex.android.dialog.PhoneNumberDialog;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.user.UserPhone;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseObserver;
import com.qualadex.android.sync.SyncUtils;
import com.qualadex.android.ui.ProfileSection;
import com.qualadex.android.ui.ProfileSectionItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.text.WordUtils;

/**
 * Profile screen fragment; all content is produced in code by updateView into the sections
 * container of its inflated layout.
 */
public class UserProfileFragment extends BaseFragment {

    /**
     * Row callback handed to ProfileSectionItem.setNotification. In this fragment, row actions
     * (dialogs, navigation, sync) go in onItemSelected and explanatory info dialogs go in
     * onInfoSelected; many rows leave one of the two as a no-op or log-only method.
     */
    public interface ItemNotification {
        void onItemSelected(@NonNull ProfileSectionItem item);
        void onInfoSelected();
    }

    /**
     * Reloaded at the start of every updateView. The anonymous callbacks read this field when they
     * fire, not when they are created, so a tap acts on the most recently loaded user.
     */
    private UserAsset mUserAsset;
    /**
     * True while a sync started from this screen, or already running at onCreate, has not reported
     * completion. It is set in onCreate and syncProgress and cleared in syncContentCompleted;
     * createSettingsSection reads it so the sync row keeps its progress bar across rebuilds.
     */
    private boolean bIsSyncing;
    // Observes changes to user data and updates view
    private DatabaseObserver mDatabaseObserver = new DatabaseObserver(new Handler()) {
        // The no-argument Handler binds to the Looper of the thread that constructs the fragment,
        // so onChange is delivered on that thread and can touch views.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Debug.v("User data changed (selfChange: %b, uri: %s)", selfChange, uri);
            // Any change under either registered URI rebuilds the whole screen; the loader id
            // argument is not read by updateView.
            updateView(0);
        }
    };

    /**
     * Adds unique section items from the list of user profile state entries
     * to the provided section and returns whether or not the section has
     * unique items or is empty.
     * @param section the section to populate
     * @param userProfileStateEntries the user profile state entries to add to the section
     * @param seenKeys tracks the unique section item keys across all sections
     * @param currentClassification whether or not the user's current classification is being used (true) or
     *        was previously used (false).
     * @return true if there are unique section items or false if no section items were added.
     */
    private boolean addUniqueSectionItems(@NonNull ProfileSection section,
                                          @NonNull ArrayList<UserProfileStateEntry> userProfileStateEntries,
                                          @NonNull ArrayList<String> seenKeys,
                                          boolean currentClassification) {
        // Becomes true on the first item added and never goes back to false, so one new key is
        // enough to keep the section.
        boolean uniqueItemsExist = false;
        for (UserProfileStateEntry userProfileStateEntry : userProfileStateEntries) {
            final String key = userProfileStateEntry.getKey();
            // Skip entries without a key or with a key already in use
            if (key != null && !seenKeys.contains(key)) {
                // Add unique section item to unique section and track item key
                section.addItem(createJourneyItem(userProfileStateEntry, currentClassification));
                uniqueItemsExist = true;
                // seenKeys is shared by every section in one pass. A key claimed by an earlier
                // section is skipped in later ones, so each key appears at most once on the
                // screen. Example: key "due_date" in the current and a previous classification
                // shows only under whichever section is processed first.
                seenKeys.add(key);
            }
        }
        return uniqueItemsExist;
    }

    private void changePassword() {
        // Starts the server-side password change and reports the result on this screen; the
        // request itself is built inside UserUtils.changePassword.
        Debug.v();

        Analytics.getInstance().trackEvent(R.string.event_change_password);

        // Attempt to trigger change password request
        NetworkClient.Callback callback = new NetworkClient.Callback() {
            @Override
            public void failed(Response response) {
                Debug.v(response.status);

                // The response can arrive after the user has left; the Activity cast and
                // isFinishing check keep the Snackbar and navigation from running against a
                // closing screen. A failure with an empty message shows nothing.
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    if (!TextUtils.isEmpty(response.message)) {
                        Snackbar.make(mView, response.message, Snackbar.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void success(Response response) {
                Debug.v();

                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    // Navigate user back to account screen to display notice
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    // The destination and extra int are read by the fragment that setFragment
                    // opens, which uses USER_UPDATE_PASSWORD to choose the notice it shows.
                    navigationItemAsset.setNavigationDestination("user_account");
                    navigationItemAsset.setExtraInt(UserAction.USER_UPDATE_PASSWORD);
                    setFragment(navigationItemAsset);
                }
            }
        };
        UserUtils.changePassword(mContext, mUserAsset, callback);

    }

    @NonNull
    private View createABTestingSection() {
        Debug.v();
        ProfileSection section = new ProfileSection(mContext);
        section.setTitle(getString(R.string.user_profile_ab_testing));

        // Get the currently enrolled tests
        final Map<Long, Map<String, Object>> testsMap = Apptimize.getVariants();
        // A null map yields a section with only its title: no test rows and no clear-all row.
        if (testsMap != null) {
            for (Map.Entry<Long, Map<String, Object>> test : testsMap.entrySet()) {
                // The same formatted text is used as the row label, the dialog title and both
                // toast messages, so all of them name the experiment and its current variant.
                final String entry = getString(
                    R.string.ab_testing_test_entry,
                    test.getValue().get("experimentName"),
                    test.getValue().get("variantName"));
                // The experiment's Long id is captured so the dialog buttons can force or clear
                // that specific test.
                final Long key = test.getKey();

                ProfileSectionItem testItem = new ProfileSectionItem(mContext);
                testItem.setText(entry);
                testItem.setNotification(new ItemNotification() {
                    @Override
                    public void onItemSelected(@NonNull final ProfileSectionItem item) {
                        Debug.v();
                        // Positive and negative buttons map to force and clear; the dialog is
                        // shown through the activity's support fragment manager, which requires
                        // mContext to be a FragmentActivity.
                        new CustomDialogFragment.Builder(mContext)
                            .setTitle(entry)
                            .setPositiveButton(R.string.ab_testing_button_force, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Debug.v("Force test");
                                    Apptimize.forceVariant(key);
                                    Toast.makeText(mContext,
                                        getString(R.string.ab_testing_test_done_force, entry),
                                        Toast.LENGTH_SHORT)
                                        .show();
                                }
                            })
                            .setNegativeButton(R.string.ab_testing_button_clear, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Debug.v("Clear test");
                                    Apptimize.clearForcedVariant(key);
                                    Toast.makeText(mContext,
                                        getString(R.string.ab_testing_test_done_clear, entry),
                                        Toast.LENGTH_SHORT)
                                        .show();
                                }
                            })
                            .create()
                            .show(((FragmentActivity)mContext).getSupportFragmentManager(),
                                CustomDialogFragment.class.getSimpleName());
                    }

                    @Override
                    public void onInfoSelected() {
                        Debug.v();
                    }
                }, true, true, false);
                section.addItem(testItem);
            }

            // Placed after all test rows and styled in the warning colour used by the other
            // destructive rows.
            ProfileSectionItem clearItem = new ProfileSectionItem(mContext);
            clearItem.setText(getString(R.string.ab_testing_button_clear_all));
            clearItem.setCustomColor(R.color.floater_text_two);
            clearItem.setNotification(new ItemNotification() {
                @Override
                public void onItemSelected(@NonNull ProfileSectionItem item) {
                    Debug.v();
                    // Clears forced variants for every experiment at once; the rows are not
                    // rebuilt, so their labels keep the previous variant names until the next
                    // refresh.
                    Apptimize.clearAllForcedVariants();
                    Toast.makeText(mContext,
                        getString(R.string.ab_testing_test_done_clear_all),
                        Toast.LENGTH_SHORT)
                        .show();
                }

                @Override
                public void onInfoSelected() {
                    Debug.v();
                }
            }, true, true, false);
            section.addItem(clearItem);
        }

        return section;
    }

    @NonNull
    private View createAccountSection() {
        Debug.v();

        ProfileSection section = new ProfileSection(mContext);
        section.setTitle(getString(R.string.user_profile_account));

        // First name
        final String firstName = mUserAsset.getFirstName();
        // The first-name row is omitted entirely when the name is null or empty, leaving email as
        // the first row.
        if (!TextUtils.isEmpty(firstName)) {
            ProfileSectionItem firstNameItem = new ProfileSectionItem(mContext);
            firstNameItem.setText(firstName);
            section.addItem(firstNameItem);
        }

        // Email
        ProfileSectionItem emailItem = new ProfileSectionItem(mContext);
        // The email row is greyed out and does nothing on tap; only its info dialog does anything.
        emailItem.setText(mUserAsset.getEmail());
        emailItem.setCustomColor(R.color.text_tertiary_70_transparent);
        emailItem.setNotification(new ItemNotification() {
            @Override
            public void onItemSelected(@NonNull ProfileSectionItem item) {
                Debug.v();
            }

            @Override
            public void onInfoSelected() {
                Debug.v();

                // The product's configured contact address is preferred; when it is empty, a
                // built-in address string is substituted into the dialog message.
                String productEmail = App.getInstance(mContext).getProductEmail();
                if (TextUtils.isEmpty(productEmail)) {
                    productEmail = mContext.getString(R.string.user_profile_account_email_dialog_message_email);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.user_profile_account_email_dialog_title)
                    .setMessage(mContext.getString(R.string.user_profile_account_email_dialog_message_text_x, productEmail))
                    .setPositiveButton(android.R.string.ok,
                        (dialog, id) -> dialog.dismiss());
                builder.show();
            }
        }, false, false, true);
        section.addItem(emailItem);

        // Change password
        ProfileSectionItem passwordItem = new ProfileSectionItem(mContext);
        passwordItem.setText(getString(R.string.user_profile_password));
        passwordItem.setNotification(new ItemNotification() {
            @Override
            public void onItemSelected(@NonNull ProfileSectionItem item) {
                Debug.v();
                changePassword();
            }

            @Override
            public void onInfoSelected() {
                Debug.v();
            }
        }, true, true, false);
        section.addItem(passwordItem);

        // Phone number
        final boolean showPhoneNumber =
            AssetHelper.loadProductVar(mContext, mContext.getString(R.string.show_phone_number), false);
        Debug.v("showPhoneNumber: %b", showPhoneNumber);
        if (showPhoneNumber) {
            ProfileSectionItem phoneNumberItem = new ProfileSectionItem(mContext);
            // With no stored phone the label is filled with an empty string; otherwise the number
            // is formatted using the default locale's country as its region.
            phoneNumberItem.setText(getString(
                R.string.user_profile_phone, TextUtils.isEmpty(mUserAsset.getPhone()) ? "" :
                    PhoneNumberUtils.formatNumber(mUserAsset.getPhone(), Locale.getDefault().getCountry())));
            phoneNumberItem.setNotification(new ItemNotification() {
                @Override
                public void onItemSelected(@NonNull ProfileSectionItem item) {
                    Debug.v();
                    updatePhoneNumber();
                }

                @Override
                public void onInfoSelected() {
                    Debug.v();

                    // Infobox
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.user_profile_account_phone_dialog_title)
                        .setMessage(R.string.user_profile_account_phone_dialog_message)
                        .setPositiveButton(android.R.string.ok,
                            (dialog, id) -> dialog.dismiss());
                    builder.show();
                }
            }, true, false, true);
            section.addItem(phoneNumberItem);
        }

        return section;
    }

    /**
     * Holds the contact-support and FAQ rows; both open external content and have no info action.
     */
    private ProfileSection createCustomerSuccessSection() {
        ProfileSection section = new ProfileSection(mContext);
        section.setTitle(getString(R.string.user_profile_customer_success));

        // Contact Support
        ProfileSectionItem contactUsItem = new ProfileSectionItem(mContext);
        contactUsItem.setText(getString(R.string.contact_us));
        contactUsItem.setNotification(new ItemNotification() {
            @Override
            public void onItemSelected(@NonNull ProfileSectionItem item) {
                Debug.v("Open support email");
                // The builder takes an Activity, so mContext must be one here; it launches the
                // support email intent directly.
                new Utils.SupportEmailIntentBuilder((Activity) mContext)
                    .startIntent();
            }

            @Override public void onInfoSelected() { }
        }, true, true, false);
        section.addItem(contactUsItem);

        // FAQ
        final String faqUrl = AssetHelper.loadProductVar(
            mContext,
            mContext.getString(R.string.faq_support_url),
            "https://vendor.example");
        ProfileSectionItem faqItem = new ProfileSectionItem(mContext);
        faqItem.setText(getString(R.string.faq));
        faqItem.setNotification(new ItemNotification() {
            @Override
            public void onItemSelected(@NonNull ProfileSectionItem item) {
                Debug.v("Open external link to Help page");
                Utils.openUrlInCustomTabs(mContext, faqUrl);
            }

            @Override public void onInfoSelected() { }
        }, true, true, false);
        section.addItem(faqItem);

        return section;
    }

    /**
     * Creates user profile entries for the provided journey section.
     * Note: A journey section is a user profile state section that is associated
     * with the user's classification at some point in time and contains its
     * date and/or status values.
     * @param userProfileStateEntry the user profile state entry for the profile section
     * @param currentClassification whether or not the user's current classification is being used (true) or
     *        was previously used (false).
     * @return the populated profile section item
     */
    private ProfileSectionItem createJourneyItem(@NonNull final UserProfileStateEntry userProfileStateEntry,
                                                 final boolean currentClassification) {
        Debug.v("currentClassification: %b, userProfileStateEntry: %s", currentClassification, userProfileStateEntry);
        final ProfileSectionItem item = new ProfileSectionItem(mContext);

        // Section item title
        String title = userProfileStateEntry.getDisplayName();
        Debug.v("displayName: %s", title);
        // Fallback title from the key: underscores become spaces and WordUtils.capitalize
        // uppercases the first letter of each word, so "due_date" becomes "Due Date". A null key
        // leaves the title null.
        if (TextUtils.isEmpty(title)) {
            final String key = userProfileStateEntry.getKey();
            Debug.v("key: %s", key);
            title = key;
            if (key != null) {
                title = key.replaceAll("_", " ");
                title = WordUtils.capitalize(title);
            }
        }
        item.setText(title);

        // Action / notification
        if (userProfileStateEntry.isValueDate()) {
            // If value is a date, setup date picker dialog for user to update value
            Debug.v("Value is date");
            // The date description is set for current and previous classifications alike; only the
            // picker depends on currentClassification and the enabled check.
            item.setDescription(userProfileStateEntry.getFormattedDateValueForUserDisplay());

            if (currentClassification) {
                // Whether the date can be edited is decided per entry and field type ("date")
                // against the user's current classification.
                final boolean enabled = TransitionHelper.getInstance().isFieldEnabled(
                    mContext,
                    userProfileStateEntry,
                    "date",
                    mUserAsset.getClassification());
                Debug.v("enabled: %b", enabled);

                if (enabled) {
                    item.setNotification(new ItemNotification() {
                        @Override
                        public void onItemSelected(@NonNull ProfileSectionItem item) {
                            Debug.v();
                            final DatePickerDialog datePickerDialog =
                                new DatePickerDialog(mContext);
                            // The picker opens on the stored date; Calendar months are zero-based,
                            // and the picker receives the same zero-based value back in getMonth.
                            Calendar cal = userProfileStateEntry.getValueAsCalenderDate();
                            datePickerDialog.updateDate(
                                cal.get(Calendar.YEAR),
                                cal.get(Calendar.MONTH),
                                cal.get(Calendar.DAY_OF_MONTH));
                            datePickerDialog.setOnSubmitListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Debug.v();

                                    // Create calendar from datepicker
                                    Calendar cal = Calendar.getInstance();
                                    cal.set(
                                        datePickerDialog.getYear(),
                                        datePickerDialog.getMonth(),
                                        datePickerDialog.getDayOfMonth());

                                    String apiDate = userProfileStateEntry.getFormattedDateForApi(cal);
                                    Debug.v("apiDate: %s", apiDate);

                                    // The entry is stored with the new value and marked unsynced
                                    // before the upload runs, so uploadUserProfileStates sends it
                                    // as pending.
                                    userProfileStateEntry.setValue(apiDate);
                                    userProfileStateEntry.setSynced(false);
                                    AssetHelper.saveState(mContext, userProfileStateEntry);

                                    // Upload changes
                                    SyncUtils.uploadUserProfileStates(mContext);

                                    // Tracking
                                    HashMap<String, String> properties = new HashMap<>();
                                    // Analytics receives the API-formatted date and the entry key
                                    // converted to camel case with '_' as the separator.
                                    properties.put(getString(R.string.property_date), apiDate);
                                    properties.put(getString(R.string.property_date_type), Utils.convertToCamelcase(
                                        userProfileStateEntry.getKey(), '_'));
                                    Analytics.getInstance().trackEvent(
                                        R.string.event_updated_journey_date, properties);

                                }
                            });
                            datePickerDialog.show();
                        }

                        @Override
                        public void onInfoSelected() {
                            Debug.v();
                        }
                    }, true, false, false);
                }
            }
        } else if (userProfileStateEntry.isValueStatus()) {
            // If value is a status, setup questionnaire for user to update value
            Debug.v("Value is status");

            if (currentClassification) {
                // Same enabled check as for dates but with the "status" field type; the result
                // also changes how the status text is formatted.
                final boolean enabled = TransitionHelper.getInstance().isFieldEnabled(
                    mContext,
                    userProfileStateEntry,
                    "status",
                    mUserAsset.getClassification());
                Debug.v("enabled: %b", enabled);

                item.setDescription(userProfileStateEntry.getFormattedStatusValueForUserDisplay(
                    mContext, enabled));

                if (enabled) {
                    item.setNotification(new ItemNotification() {
                        @Override public void onInfoSelected() { }

                        @Override
                        public void onItemSelected(@NonNull final ProfileSectionItem item) {
                            Debug.v();
                            // Start a questionnaire
                            TransitionHelper
                                .getInstance()
                                .startQuestionnaire(mContext);
                        }
                    }, true, false, false);
                }
            } else {
                // Statuses from previous classifications are always formatted as not editable and
                // get no tap action.
                item.setDescription(userProfileStateEntry.getFormattedStatusValueForUserDisplay(
                        mContext, false));
            }
        }

        return item;
    }

    @Nullable
    private View createJourneySectionClassification() {
        ClassificationAsset classificationAsset = AssetHelper.loadClassification(
            mContext, mUserAsset);
        Debug.v("classificationAsset: %s", classificationAsset);

        if (classificationAsset != null) {
            ProfileSection journeySection = new ProfileSection(mContext);
            journeySection.setTitle(getString(R.string.user_profile_journey));

            // Section item title
            final ProfileSectionItem item = new ProfileSectionItem(mContext);
            String title = classificationAsset.getDisplayName();
            if (TextUtils.isEmpty(title)) {
                // Same underscore-to-space and capitalize fallback as createJourneyItem, used when
                // the display name is empty.
                title = classificationAsset.getName().replaceAll("_", " ");
                title = WordUtils.capitalize(title);
            }
            item.setText(title);

            // Information dialog
            item.setNotification(new ItemNotification() {
                @Override
                public void onItemSelected(@NonNull ProfileSectionItem item) {

                }

                @Override
                public void onInfoSelected() {
                    Debug.v();

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.user_profile_journey_dialog_title)
                        .setMessage(R.string.user_profile_journey_dialog_message)
                        .setNegativeButton(android.R.string.ok,
                            (dialog, id) -> dialog.dismiss());
                    builder.show();
                }
            }, false, false, true);
            journeySection.addItem(item);

            return journeySection;
        }

        return null;
    }

    @NonNull
    private ArrayList<View> createJourneySectionDatesAndStatuses(@Nullable View journeyHeader) {
        Debug.v();

        // Setup for loop
        ArrayList<View> views = new ArrayList<>();
        final String classification = mUserAsset.getClassification();
        Debug.v("classification: %s", classification);
        ArrayList<UserProfileStateEntry> userProfileStateEntries = AssetHelper.loadUserProfileStateEntries(mContext);
        // LinkedHashMap keeps insertion order. The current classification is inserted first, so
        // its section is built first and claims shared keys before any previous classification.
        Map<String, ArrayList<UserProfileStateEntry>> map = new LinkedHashMap<>();
        ArrayList<UserProfileStateEntry> currentJourneySectionEntries = new ArrayList<>();
        map.put(classification, currentJourneySectionEntries);

        // Arrange user profile entries into current and previous journey groups
        for (UserProfileStateEntry userProfileStateEntry : userProfileStateEntries) {
            Debug.v("userProfileStateEntry: %s", userProfileStateEntry);
            // Objects.equals handles a null classification name on either side without throwing.
            if (Objects.equals(classification, userProfileStateEntry.getClassificationName())) {
                // Add current journey entry--even if value is null so it can be configured
                currentJourneySectionEntries.add(userProfileStateEntry);
            } else if (!TextUtils.isEmpty(userProfileStateEntry.getValue())) {
                // Add previous journey entry--only if it has a value
                final String compareClassification = userProfileStateEntry.getClassificationName();
                // Entries from earlier classifications are grouped by name. Example: entries
                // (A,x,value), (B,y,value), (A,z,value) with current C give the map order C, A, B,
                // with A holding x and z.
                ArrayList<UserProfileStateEntry> list = map.get(compareClassification);
                if (list == null) {
                    // No previous journey section list exists, so create and store it to share with
                    // other previous journey entries that might share the same classification
                    list = new ArrayList<>();
                    map.put(compareClassification, list);
                }
                // Add to the existing or newly created previous journey section list
                list.add(userProfileStateEntry);
            }
        }

        // Exclude the study goal key from the journey items
        ArrayList<String> seenKeys = new ArrayList<>();
        // Pre-seeding with the study goal column means that entry is never shown here; the study
        // goal section shows it instead.
        seenKeys.add(StudyGoalHelper.getStudyGoalColumnName());

        // Process entries and build sections and items
        for (Map.Entry<String, ArrayList<UserProfileStateEntry>> entry : map.entrySet()) {
            ArrayList<UserProfileStateEntry> sectionEntries = entry.getValue();
            final String key = entry.getKey();
            // Item might be current or previous journey section entries
            ProfileSection section = new ProfileSection(mContext);
            // The classification name is used as the accessibility description, so previous
            // sections, which have no title, still identify their classification.
            section.setContentDescription(key);
            boolean currentClassification = false;
            if (Objects.equals(classification, key)) {
                // Use state entries associated with user's current journey.
                // Default label for journey section
                currentClassification = true;
                // When the classification header exists it already titles the journey area, so the
                // current section gets the default title only when that header is null.
                if (journeyHeader == null) {
                    section.setTitle(getString(R.string.user_profile_journey));
                }
            }
            // Sections whose entries were all keyless or already seen are dropped. Example: if
            // every key in a previous classification also exists in the current one, that section
            // disappears.
            if (addUniqueSectionItems(section, sectionEntries, seenKeys, currentClassification)) {
                // Add to a separate view
                views.add(section);
            }
        }

        return views;
    }

    @NonNull
    private View createLegalSection() {
        ProfileSection section = new ProfileSection(mContext);
        section.setTitle(getString(R.string.user_profile_legal));

        ProfileSectionItem termsItem = new ProfileSectionItem(mContext);
        termsItem.setText(getString(R.string.terms_and_conditions));
        termsItem.setNotification(new ItemNotification() {
            @Override
            public void onItemSelected(@NonNull ProfileSectionItem item) {
                Utils.openUrlInCustomTabs(mContext, "https://vendor.example/eula");
            }

            @Override public void onInfoSelected() { }
        }, true, true, false);
        section.addItem(termsItem);

        ProfileSectionItem privacyItem = new ProfileSectionItem(mContext);
        privacyItem.setText(getString(R.string.privacy_policy));
        privacyItem.setNotification(new ItemNotification() {
            @Override
            public void onItemSelected(@NonNull ProfileSectionItem item) {
                Utils.openUrlInCustomTabs(mContext, "https://vendor.example/privacy");
            }

            @Override public void onInfoSelected() { }
        }, true, true, false);
        section.addItem(privacyItem);

        return section;
    }

    @Nullable
    private View createPlanSection() {
        Debug.v();

        ProfileSection section = new ProfileSection(mContext);

        String title = null;
        String description1 = null;
        String description2 = null;
        ItemNotification notification = null;

        // The app-level purchase order type is the default; it is replaced by the type of the
        // highest active non-trial order when that order exists and is not free.
        String purchaseOrderType = App.getInstance(mContext).getPurchaseOrderTypeName();
        Debug.v("purchaseOrderType: %s", purchaseOrderType);

        final UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
        Debug.v("upgradeStatus: %s", upgradeStatus);

        PurchaseOrderAsset originalPurchaseOrderAsset = upgradeStatus.highestNonTrialActivePurchaseOrder;
        if (originalPurchaseOrderAsset != null && !originalPurchaseOrderAsset.isFree()) {
            purchaseOrderType = upgradeStatus.highestNonTrialActivePurchaseOrder.getPurchaseOrderTypeName();
            Debug.v("original purchaseOrderType: %s", purchaseOrderType);
        }

        // A null type skips the switch (a String switch on null would throw), and any type other
        // than the two cases adds nothing, so the method returns null.
        if (purchaseOrderType != null) {
            switch (purchaseOrderType) {
                case "Tiered Pricing":
                    Debug.v();

                    // Plan name
                    PurchaseOrderAsset highestNonTrialActivePurchaseOrder = upgradeStatus.highestNonTrialActivePurchaseOrder;
                    // Tiered pricing: the description is the plan name, replaced by a "trial"
                    // label for the highest active trial order when one exists; without a
                    // non-trial order there is no description.
                    if (highestNonTrialActivePurchaseOrder != null) {
                        description1 = highestNonTrialActivePurchaseOrder.getName();

                        // Trial plan name
                        if (upgradeStatus.highestTrialActivePurchaseOrder != null) {
                            description1 = getString(R.string.x_trial, upgradeStatus.highestTrialActivePurchaseOrder.getName());
                        }
                    }

                    // The unlock row and its upgrade-screen action are added only when the upgrade
                    // status reports an upgrade is available.
                    if (UserHelper.UpgradeStatus.Status.UPGRADE_AVAILABLE.equals(upgradeStatus.status)) {
                        title = getString(R.string.user_profile_unlock);
                        notification = new ItemNotification() {
                            @Override
                            public void onItemSelected(@NonNull ProfileSectionItem item) {
                                Debug.v();
                                FragmentFactory.showUpgradeScreen(mContext,
                                    getString(R.string.property_upgrade_screen_source_profile_screen),
                                    null);
                            }

                            @Override
                            public void onInfoSelected() {
                                Debug.v();
                            }
                        };
                    }

                    break;

                case "Subscription":
                    Debug.v();

                    PurchaseOrderAsset highestNonTrialExpiresAtPurchaseOrder = upgradeStatus.highestNonTrialExpiresAtPurchaseOrder;

                    // Subscription: a non-free order with the highest expiry counts as subscribed;
                    // otherwise the become-a-member branch runs.
                    if (highestNonTrialExpiresAtPurchaseOrder != null && !highestNonTrialExpiresAtPurchaseOrder.isFree()) {
                        Debug.v("subscribed");

                        PurchaseReceiptAsset purchaseReceiptAsset = upgradeStatus.highestNonTrialExpiresAtPurchaseOrder.getPurchaseReceipt();
                        if (purchaseReceiptAsset != null) {
                            boolean hideProfileManageSubscription = AssetHelper.loadProductVar(
                                mContext,
                                mContext.getString(R.string.hide_profile_manage_subscription),
                                false);
                            Debug.v("hideProfileManageSubscription: %b", hideProfileManageSubscription);

                            if (!hideProfileManageSubscription) {
                                // Manage subscription depends on the purchase platform
                                final String platform = purchaseReceiptAsset.getPlatform();
                                Debug.v("platform: %s", platform);

                                // Platform names are compared ignoring case. Android receipts open
                                // the store's subscription management for the order's product id,
                                // web receipts open a configured URL, and any other platform gets
                                // no manage row but still shows the expiry.
                                if (getString(R.string.api_purchase_receipt_platform_android).equalsIgnoreCase(platform)) {
                                    title = getString(R.string.user_profile_manage_subscription);
                                    notification = new ItemNotification() {
                                        @Override
                                        public void onItemSelected(@NonNull ProfileSectionItem item) {
                                            Debug.v();
                                            SubscriptionHelper.openManageSubscriptionScreen(
                                                mContext,
                                                upgradeStatus
                                                    .highestNonTrialExpiresAtPurchaseOrder
                                                    .getGoogleProductId());
                                        }

                                        @Override
                                        public void onInfoSelected() {
                                            Debug.v();
                                        }
                                    };
                                } else if (getString(R.string.api_purchase_receipt_platform_web_app).equalsIgnoreCase(platform)) {
                                    // Manage subscription URL from the product vars
                                    final String subscriptionUrl = AssetHelper.loadProductVar(
                                        mContext, getString(R.string.manage_subscription_url), null);
                                    // Without a configured manage URL, web subscribers see the
                                    // expiry text but no manage row.
                                    if (subscriptionUrl != null) {
                                        title = getString(R.string.user_profile_manage_subscription);
                                        notification = new ItemNotification() {
                                            @Override
                                            public void onItemSelected(@NonNull ProfileSectionItem item) {
                                                Debug.v();
                                                // Open URL in custom tabs
                                                Utils.openUrlInCustomTabs(mContext, subscriptionUrl);
                                            }

                                            @Override
                                            public void onInfoSelected() {
                                                Debug.v();
                                            }
                                        };
                                    }
                                }

                                // Expiration
                                final String expiresAt = SubscriptionHelper.getExpiresAtString(mContext, purchaseReceiptAsset);

                                description1 = expiresAt;
                            }
                        }

                        PurchaseOrderAsset firstPurchaseOrder = upgradeStatus.firstPurchaseOrder;
                        // The first purchase order with a receipt supplies the start date. Its
                        // purchasedAt value is passed straight to formatDateTime as milliseconds
                        // and shown as month and year only.
                        if (firstPurchaseOrder != null && firstPurchaseOrder.getPurchaseReceipt() != null) {
                            boolean hideProfileMemberSince = AssetHelper.loadProductVar(
                                mContext,
                                mContext.getString(R.string.hide_profile_member_since),
                                false);
                            Debug.v("hideMemberSince: %b", hideProfileMemberSince);

                            if (!hideProfileMemberSince) {
                                // Status member since
                                long purchasedAt = upgradeStatus.firstPurchaseOrder.getPurchaseReceipt().getPurchasedAt();
                                description2 = mContext.getString(R.string.user_profile_member_since_x,
                                    DateUtils.formatDateTime(mContext, purchasedAt, DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR));
                            }
                        }
                    } else {
                        // Upgrade to subscribed plan
                        Debug.v("start membership");

                        // Status
                        boolean hideUpgrade = AssetHelper.loadProductVar(mContext,
                            mContext.getString(R.string.hide_profile_upgrade),
                            false);
                        Debug.v("hideProfileUpgrade: %b", hideUpgrade);

                        // A product variable can hide the become-a-member row, leaving the section
                        // empty and therefore omitted.
                        if (!hideUpgrade) {
                            title = getString(R.string.user_profile_become_a_member);
                            notification = new ItemNotification() {
                                @Override
                                public void onItemSelected(@NonNull ProfileSectionItem item) {
                                    Debug.v();
                                    FragmentFactory.showUpgradeScreen(mContext,
                                        getString(R.string.property_upgrade_screen_source_profile_screen),
                                        null);
                                }

                                @Override
                                public void onInfoSelected() {
                                    Debug.v();
                                }
                            };
                        }
                    }

                    break;
            }
        }

        // Descriptions
        if (description2 != null) {
            ProfileSectionItem item = new ProfileSectionItem(mContext);
            item.setText(description2);
            item.setCustomColor(R.color.text_tertiary_70_transparent);
            section.addItem(item);
        }
        if (description1 != null) {
            ProfileSectionItem item = new ProfileSectionItem(mContext);
            item.setText(description1);
            item.setCustomColor(R.color.text_tertiary_70_transparent);
            section.addItem(item);
        }

        // Title and potential notification ItemNotification interface
        if (title != null) {
            ProfileSectionItem item = new ProfileSectionItem(mContext);
            item.setText(title);
            item.setNotification(notification, true, true, false);
            section.addItem(item);
        }

        // Returning null lets updateView skip the section entirely instead of adding an empty,
        // untitled one.
        return section.hasItems() ? section : null;
    }

    @NonNull
    private View createSettingsSection() {
        Debug.v();

        ProfileSection section = new ProfileSection(mContext);
        section.setTitle(getString(R.string.user_profile_settings));

        // Sync progress
        ProfileSectionItem syncProgressItem = new ProfileSectionItem(mContext);
        // The sync row label can be overridden by a product variable, with the built-in string as
        // the default.
        syncProgressItem.setText(AssetHelper.loadProductVar(mContext,
            getString(R.string.profile_progress_title),
            getString(R.string.user_profile_sync_progress)));
        // Restores the spinner after a rebuild while a sync is still running, because the row
        // object is recreated on every updateView.
        syncProgressItem.setProgressbar(bIsSyncing);
        syncProgressItem.setNotification(new ItemNotification() {
            @Override
            public void onItemSelected(@NonNull ProfileSectionItem item) {
                Debug.v();
                syncProgress(item);
            }

            @Override
            public void onInfoSelected() {
                Debug.v();
            }
        }, true, true, false);
        section.addItem(syncProgressItem);

        // Reset progress
        boolean resettableProgress =
            AssetHelper.loadProductVar(mContext, getString(R.string.resettable_progress), true);
        Debug.v("resettableProgress: %b", resettableProgress);
        if (resettableProgress) {
            ProfileSectionItem resetProgressItem = new ProfileSectionItem(mContext);
            resetProgressItem.setText(getString(R.string.user_profile_reset_progress));
            resetProgressItem.setCustomColor(R.color.floater_text_two);
            resetProgressItem.setNotification(new ItemNotification() {
                @Override
                public void onItemSelected(@NonNull ProfileSectionItem item) {
                    Debug.v();
                    resetProgress(item);
                }

                @Override
                public void onInfoSelected() {
                    Debug.v();
                }
            }, true, true, false);
            section.addItem(resetProgressItem);
        }

        // Delete account
        ProfileSectionItem deleteAccountItem = new ProfileSectionItem(mContext);
        deleteAccountItem.setText(getString(R.string.user_profile_delete_account));
        deleteAccountItem.setCustomColor(R.color.floater_text_two);
        deleteAccountItem.setNotification(new ItemNotification() {
            @Override
            public void onItemSelected(@NonNull ProfileSectionItem item) {
                Debug.v();

                // One properties map is shared by the selected, confirmed and result events; the
                // failure and success callbacks add status and reason to it before sending the
                // final event.
                final HashMap<String, String> properties = new HashMap<>();
                properties.put(mContext.getString(R.string.property_id), String.valueOf(mUserAsset.getId()));
                properties.put(mContext.getString(R.string.property_email), mUserAsset.getEmail());

                CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(mContext);
                builder.setTitle(R.string.user_profile_delete_account_dialog_title)
                    .setSubTitle(R.string.user_profile_delete_account_dialog_description)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        Debug.v();

                        // The confirmed event is tracked right after the delete request is
                        // started, before its result arrives; on success the user is reset and the
                        // app restarted.
                        UserUtils.deleteAccount(mContext, mUserAsset, new NetworkClient.Callback() {
                            @Override
                            public void failed(Response response) {
                                Debug.v("User account delete error: %s", response);
                                Toast.makeText(mContext,
                                    mContext.getString(R.string.ua_account_deleted_failed),
                                    Toast.LENGTH_LONG)
                                    .show();

                                properties.put(mContext.getString(R.string.property_status), mContext.getString(R.string.value_error));
                                properties.put(mContext.getString(R.string.property_reason), response.status + ":" + response.message);
                                Analytics.getInstance().trackEvent(R.string.event_delete_user_account, properties);
                            }

                            @Override
                            public void success(Response response) {
                                Debug.v("User account delete success: %s", response);
                                Toast.makeText(mContext,
                                    mContext.getString(R.string.ua_account_deleted_success),
                                    Toast.LENGTH_LONG)
                                    .show();

                                properties.put(mContext.getString(R.string.property_status), mContext.getString(R.string.value_success));
                                Analytics.getInstance().trackEvent(R.string.event_delete_user_account, properties);

                                UserUtils.resetUserAndRestartApp(mContext, mUserAsset);
                            }
                        });

                        Analytics.getInstance().trackEvent(R.string.event_confirmed_delete_account, properties);

                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, id) -> {
                        Debug.v();
                        dialog.dismiss();
                    });
                builder.create().show();

                // Tracked after the dialog is shown, so it fires whether the user then confirms or
                // cancels.
                Analytics.getInstance().trackEvent(R.string.event_selected_delete_account, properties);
            }

            @Override
            public void onInfoSelected() {
                Debug.v();
            }
        }, true, true, false);
        section.addItem(deleteAccountItem);

        return section;
    }

    @Nullable
    private View createStudyGoalSection() {
        Debug.v();

        UserProfileConfigurationAsset config = StudyGoalHelper.getStudyGoalConfig(mContext);
        if (config != null) {
            ProfileSection section = new ProfileSection(mContext);

            ProfileSectionItem studyGoalItem = new ProfileSectionItem(mContext);
            int userStudyGoal = StudyGoalHelper.getUserStudyGoal(mContext);
            String studyGoal = config.getDisplayName() + ": " + userStudyGoal;
            studyGoalItem.setText(studyGoal);
            studyGoalItem.setNotification(new ItemNotification() {
                @Override
                public void onItemSelected(@NonNull final ProfileSectionItem item) {
                    Debug.v();

                    View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_number, null);
                    final EditText editText = (EditText) view.findViewById(R.id.number);
                    Dialog submitGoalDialog = new AlertDialog.Builder(mContext)
                        .setView(view)
                        .setPositiveButton(R.string.submit,
                            (dialog, which) -> {
                                // Empty or non-numeric input throws NumberFormatException, which
                                // is logged and ignored; the goal is unchanged and the dialog
                                // still closes.
                                try {
                                    int value = Integer.parseInt(editText.getText().toString());
                                    StudyGoalHelper.setUserStudyGoal(mContext, value,
                                        mContext.getString(R.string.value_profile_screen));
                                } catch (Exception e) {
                                    Debug.e(e);
                                }
                                dialog.dismiss();
                            })
                        .create();
                    // Focusing the field and requesting a visible soft input state makes the
                    // keyboard appear with the dialog; the window exists only after create, hence
                    // the null check.
                    editText.requestFocus();
                    Window window = submitGoalDialog.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    }
                    submitGoalDialog.show();
                }

                @Override
                public void onInfoSelected() {
                    Debug.v();
                }
            }, true, false, false);
            section.addItem(studyGoalItem);

            return section;
        }

        return null;
    }

    /**
     * Stores the navigation asset in the arguments bundle under a fixed key; this class does not
     * read it back.
     */
    public static UserProfileFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asks for confirmation, then starts clearing progress and shows a spinner on the tapped row.
     * The row is recreated without a spinner on the next updateView.
     */
    private void resetProgress(@NonNull final ProfileSectionItem item) {
        Debug.v();

        // Check user decision
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.reset_confirm)
            .setPositiveButton(android.R.string.yes,
                (dialog, id) -> {
                    Debug.v();
                    item.setProgressbar(true);
                    UserUtils.clearProgress(mContext, mView, mUserAsset);
                })
            .setNegativeButton(android.R.string.no,
                (dialog, id) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Fills the version label and the content-updated label from the sync history of the app
     * asset.
     */
    private void setupAppInfoSection() {
        Debug.v();

        // App version
        TextView versionLabel = (TextView) mView.findViewById(R.id.version);
        versionLabel.setText(String.format(getString(R.string.version), Utils.getAppVersionString()));

        // Last updated
        TextView updatedLabel = (TextView) mView.findViewById(R.id.content);
        final SyncHistoryItem content = AssetHelper.loadSyncHistoryItem(
            mContext.getContentResolver(), AppAsset.class);
        // updated_at is in seconds; multiplying by the long literal 1000L turns it into
        // milliseconds in long arithmetic, so a value such as 1,700,000,000 does not overflow an
        // int.
        updatedLabel.setText(getString(R.string.content,
            DateUtils.formatDateTime(
                mContext, content.updated_at * 1000L, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)));
    }

    /**
     * Underlines the sign-out label by OR-ing the flag into its paint flags; the click listener is
     * replaced on each rebuild rather than added.
     */
    private void setupSignOutSection() {
        Debug.v();
        final TextView signOutLabel = (TextView) mView.findViewById(R.id.signout);
        signOutLabel.setPaintFlags(signOutLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        signOutLabel.setOnClickListener(v -> signOut());
    }

    /**
     * Logout happens only after the user confirms in the dialog.
     */
    private void signOut() {
        Debug.v();

        // Check user decision first
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.ua_sign_out_message)
            .setPositiveButton(R.string.ua_signout,
                (dialog, id) -> UserUtils.logout(mContext))
            .setNegativeButton(android.R.string.cancel,
                (dialog, id) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Offline, this only shows a Snackbar and leaves bIsSyncing and the row unchanged; in both
     * cases the tap is tracked.
     */
    private void syncProgress(@NonNull final ProfileSectionItem item) {
        Debug.v();
        // Update user profile states on server and then sync content
        if (!Utils.isNetworkAvailable(mContext)) {
            Snackbar.make(mView, getString(R.string.offline_message),
                Snackbar.LENGTH_LONG).show();
        } else {
            Debug.v();

            // Update item state to in progress
            bIsSyncing = true;
            item.setProgressbar(true);

            // Sync
            SyncUtils.uploadStates(mContext, mUserAsset, true, success -> {
                Debug.v("Staring content sync");
                SyncUtils.syncContent();
            });
        }

        // Tracking
        Analytics.getInstance().trackEvent(R.string.event_tapped_on_sync_button);
    }

    /**
     * Updates the user phone number:
     * 1. Prompts the user to enter a phone number.
     * 2. If the phone number changed, updates the server.
     * 3. Updates the local database.
     */
    private void updatePhoneNumber() {
        Debug.v();

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Debug.v();
                // The listener is only given to a PhoneNumberDialog, so the cast recovers the
                // entered number.
                final String phone = ((PhoneNumberDialog) dialogInterface).getPhone();
                Debug.v("phone: %s", phone);

                // compare new phone number with current
                if (phone != null && !Objects.equals(mUserAsset.getPhone(), phone)) {
                    Debug.v("phone is updated");

                    // Serialize the phone number for the request
                    UserPhone userPhone = new UserPhone(phone);
                    Debug.v("userPhone: %s", userPhone.toString());

                    // Update phone number on web service
                    new NetworkClient.Builder(mContext)
                        .setMethod(NetworkClient.Method.PUT)
                        .setRequestBody(userPhone.toString())
                        .setUserAsset(mUserAsset)
                        .setUrl("https://api.vendor.example/api/v3/" +
                            UserAsset.class.getAnnotation(Api.class).path())
                        .buildAndExecute();

                    // Now that the web service request has been submitted, update user phone number on device
                    mUserAsset.setPhone(phone);

                    // Save user asset in database
                    AssetHelper.saveUser(mContext, mUserAsset);
                }
            }
        };

        PhoneNumberDialog fragment = new PhoneNumberDialog(mContext, listener, mUserAsset.getPhone());
        fragment.show();
    }

    @Override
    public void onClick(View v) {
        Debug.v();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // Picks up a sync that was already running before the screen opened, so the first build
        // shows the spinner.
        bIsSyncing = SyncUtils.isSyncRunning();
        Debug.v("isSyncing: %b", bIsSyncing);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Hide user account item since already on this page
        MenuItem userProfileMenuItem = menu.findItem(R.id.user_account);
        // Both items may be absent from the inflated menu, hence the null checks before hiding and
        // disabling them.
        if (userProfileMenuItem != null) {
            userProfileMenuItem.setVisible(false);
            userProfileMenuItem.setEnabled(false);
        }

        // Search
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(false);
            searchMenuItem.setEnabled(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        // The first build happens here; onResume runs updateView again, so the sections are built
        // twice when the screen first appears.
        updateView(0);

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
        // Unregister observer
        mContext.getContentResolver().unregisterContentObserver(mDatabaseObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        setToolbarTitle(getString(R.string.user_profile));

        // Setup observer to update user profile as data changes
        ContentResolver contentResolver = mContext.getContentResolver();
        // notifyForDescendants is true, so changes on child URIs of either table also trigger a
        // rebuild.
        contentResolver.registerContentObserver(DatabaseContract.UserProfileStateEntries.CONTENT_URI,
            true, mDatabaseObserver);
        contentResolver.registerContentObserver(DatabaseContract.User.CONTENT_URI, true, mDatabaseObserver);

        updateView(0);
    }

    @Override
    public void syncContentCompleted() {
        Debug.v();
        // Called when content sync finishes; clearing the flag first makes the rebuilt sync row
        // appear without a spinner.
        bIsSyncing = false;
        updateView(0);
    }

    @Override
    public void updateView(int loaderId) {
        Debug.v();
        // The user is reloaded before the guard; if the context, view or user is missing, the
        // method returns and leaves the previous views in place.
        mUserAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        if (mContext == null || mView == null || mUserAsset == null) { return; }

        // Sign out
        setupSignOutSection();

        // Account
        ViewGroup sections = (ViewGroup) mView.findViewById(R.id.sections);
        // Removing all views first keeps repeated calls from stacking duplicate sections.
        sections.removeAllViews();
        sections.addView(createAccountSection());

        // Study goal
        View studyGoalSection = createStudyGoalSection();
        if (studyGoalSection != null) {
            sections.addView(studyGoalSection);
        }

        // Plan
        View planSection = createPlanSection();
        if (planSection != null) {
            sections.addView(planSection);
        }

        // Apptimize section
        if (mUserAsset.isTester()) {
            sections.addView(createABTestingSection());
        }

        // Classification section -- only if set
        boolean supportJourney = !TextUtils.isEmpty(mUserAsset.getClassification());
        if (supportJourney) {
            // Classification
            View classificationSection = createJourneySectionClassification();
            if (classificationSection != null) {
                sections.addView(classificationSection);
            }
            // Date and statuses
            ArrayList<View> views = createJourneySectionDatesAndStatuses(classificationSection);
            for (View view : views) {
                sections.addView(view);
            }
        }

        sections.addView(createCustomerSuccessSection());

        // Settings section
        sections.addView(createSettingsSection());

        // Legal section
        sections.addView(createLegalSection());

        // App info
        setupAppInfoSection();
    }

}
