/*
 * Pushes the active user's identity and profile to each analytics and support SDK after an account
 * event. executeIdentify reads a result code and a first name from the shared
 * mAnalyticsInfo.eventProperties and loads the stored user. It then feeds the same email, type,
 * classification and institution to Crashlytics, Apptimize, Zendesk, Localytics and Airship in
 * turn. Crashlytics, Localytics and Airship each sit behind their own initialized check; Apptimize
 * and Zendesk are set whenever a user loads. The properties map is cleared partway through, so the
 * first name must be read before that. The method ends by refreshing purchase and trial info and
 * recording the installer source.
 */
package com.qualadex.android.analytics;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.apptimize.Apptimize;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MessageHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.App;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.localytics.androidx.Customer;
import com.localytics.androidx.Localytics;
import com.urbanairship.UAirship;
import com.urbanairship.analytics.CustomEvent;
import com.urbanairship.channel.AttributeEditor;
import com.urbanairship.contacts.EmailRegistrationOptions;

import java.util.ArrayList;
import java.util.Date;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;
import zendesk.support.Support;

class IdentifyTask extends BaseAnalyticsTask {
    IdentifyTask(@NonNull final Context context) {
        super(context);
    }

    private void executeIdentify() {
        Debug.v();

        // Stays 0 when no result code property is given, and 0 matches no case in either switch
        // below, so no login, register or logout event is tagged.
        int resultCode = 0;

        // The code is stored as text, e.g. "201" parses to 201; Integer.parseInt throws
        // NumberFormatException if the text is not a whole number.
        final String intValue = mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_result_code));
        if (intValue != null) {
            resultCode = Integer.parseInt(intValue);
        }

        // Attempt to load the active user.
        UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        Debug.v("user: %s", user);

        // Set out analytics identification values.
        String email = null;
        // These stay null when no user loads, and the Localytics dimensions and Airship attributes
        // below are then set from those nulls.
        String userType = null;
        String userClassification = null;
        String userInstitution = null;
        if (user != null) {

            // Update the primary user identification (email).
            email = user.getEmail();
            userType = user.getAccountType();
            userClassification = user.getClassification();
            userInstitution = user.getInstitution();

            // Set the user ID values.
            if (sAnalytics.isCrashlyticsInitialized()) {
                // The numeric id is sent as text, e.g. id 42 becomes "42", the same form Apptimize
                // receives below.
                FirebaseCrashlytics.getInstance().setUserId(String.valueOf(user.getId()));
                FirebaseCrashlytics.getInstance().setCustomKey(mContext.getString(R.string.property_user_tester), user.isTester());
            }
            Apptimize.setCustomerUserId(String.valueOf(user.getId()));
            Apptimize.setUserAttribute(mContext.getString(R.string.property_user_classification), userClassification);

            // Set the Zendesk user identity info.
            AnonymousIdentity identity = new AnonymousIdentity.Builder()
                    .withNameIdentifier(user.getFirstName())
                    .withEmailIdentifier(email)
                    .build();
            // The identity is set before Support is initialized with the Zendesk instance, so
            // Support starts with this user's name and email.
            Zendesk.INSTANCE.setIdentity(identity);
            Support.INSTANCE.init(Zendesk.INSTANCE);
        }

        // Build the customer from the user email and the first name property.
        Customer customer = new Customer.Builder()
                .setCustomerId(email)
                .setEmailAddress(email)
                .setFirstName(mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.first_name)))
                .build();

        // Clear any custom properties.
        mAnalyticsInfo.eventProperties.clear();

        // Let Localytics know about the login event and set advertising IDs.
        if (Analytics.getInstance().isLocalyticsInitialized()) {
            // Advertising info may be absent, and both attributes are then skipped; lat is turned
            // into text, e.g. true becomes "true".
            if (Analytics.getInstance().mAdInfo != null) {
                Localytics.setProfileAttribute(mContext.getString(R.string.property_google_advertising_id), Analytics.getInstance().mAdInfo.id);
                Localytics.setProfileAttribute(mContext.getString(R.string.property_google_advertising_lat), String.valueOf(Analytics.getInstance().mAdInfo.lat));
            }
            Localytics.setProfileAttribute(mContext.getString(R.string.property_android_user), String.valueOf(true));
            Localytics.setProfileAttribute(mContext.getString(R.string.property_app_name), App.getInstance(mContext).getProductName());
            Localytics.setProfileAttribute(mContext.getString(R.string.first_name), customer.getFirstName());

            // Set any custom dimensions for Localytics.
            Localytics.setCustomDimension(Analytics.LocalyticsCustomDimensions.EMAIL, email);
            Localytics.setCustomDimension(Analytics.LocalyticsCustomDimensions.USER_ACCOUNT_TYPE, userType);
            Localytics.setCustomDimension(Analytics.LocalyticsCustomDimensions.USER_CLASSIFICATION, userClassification);
            Localytics.setCustomDimension(Analytics.LocalyticsCustomDimensions.USER_INSTITUTION, userInstitution);

            // These come from the Customer, so with no user all three are null.
            Localytics.setCustomerId(customer.getCustomerId());
            Localytics.setCustomerEmail(customer.getEmailAddress());
            Localytics.setCustomerFirstName(customer.getFirstName());

            // Codes 201 and 204 both log in and 202 and 205 both register, differing only in the
            // method string passed (native or Facebook); 203 logs out, and any other code tags
            // nothing.
            switch (resultCode) {
                case 201: { // login
                    Localytics.tagCustomerLoggedIn(customer, mContext.getString(R.string.value_native), null);
                    break;
                }
                case 202: { // register
                    Localytics.tagCustomerRegistered(customer, mContext.getString(R.string.value_native), null);
                    break;
                }
                case 203: { // logout
                    Localytics.tagCustomerLoggedOut(null);
                    break;
                }
                case 204: { // login
                    Localytics.tagCustomerLoggedIn(customer, mContext.getString(R.string.value_facebook), null);
                    break;
                }
                case 205: { // register
                    Localytics.tagCustomerRegistered(customer, mContext.getString(R.string.value_facebook), null);
                    break;
                }
            }

            if (user != null) {
                final ArrayList<PurchaseOrderAsset> purchaseOrders =
                        AssetHelper.loadPurchaseOrdersOwned(mContext.getContentResolver(), user, App.getInstance(mContext).getPurchaseOrderTypeName(), false, true, false, false, false);
                // Takes the last order in the list the helper returns and, if it has a receipt,
                // stores its payment method in custom dimension 7; an empty list or a missing
                // receipt leaves that dimension untouched.
                if (!purchaseOrders.isEmpty()) {
                    final PurchaseOrderAsset purchaseOrder = purchaseOrders.get(purchaseOrders.size() - 1);
                    final PurchaseReceiptAsset purchaseReceipt = purchaseOrder.getPurchaseReceipt();
                    if (purchaseReceipt != null) {
                        Localytics.setCustomDimension(7, purchaseReceipt.getPaymentMethod());
                    }
                }
            }
        }

        // Let Airship know about the login event and set advertising IDs.
        if (Analytics.getInstance().isAirshipInitialized()) {
            // Contact identify and email registration need a non-empty id; the id here is the
            // email, so the same value is registered as the address.
            if (!TextUtils.isEmpty(customer.getCustomerId())) {
                UAirship.shared().getContact().identify(customer.getCustomerId());
                UAirship.shared().getContact().registerEmail(customer.getCustomerId(), EmailRegistrationOptions.options(null, false));
            }
            AttributeEditor attributeEditor = UAirship.shared().getContact().editAttributes();
            // String.valueOf turns a null value into the text "null", so these attributes hold
            // that text when there is no user or first name.
            attributeEditor.setAttribute(MessageHelper.normalizeAirshipKey(mContext.getString(R.string.property_app_name)), String.valueOf(App.getInstance(mContext).getProductName()));
            attributeEditor.setAttribute(MessageHelper.normalizeAirshipKey(mContext.getString(R.string.first_name)), String.valueOf(customer.getFirstName()));
            // For a null email this stores "null"; the later non-empty check writes the real
            // address to the same key only when one is present.
            attributeEditor.setAttribute(MessageHelper.normalizeAirshipKey(mContext.getString(R.string.property_email)), String.valueOf(customer.getEmailAddress()));
            attributeEditor.setAttribute(MessageHelper.normalizeAirshipKey(mContext.getString(R.string.property_user_classification)), String.valueOf(userClassification));
            attributeEditor.setAttribute(MessageHelper.normalizeAirshipKey(mContext.getString(R.string.property_user_institution)), String.valueOf(userInstitution));
            if (Analytics.getInstance().mAdInfo != null) {
                attributeEditor.setAttribute(MessageHelper.normalizeAirshipKey(mContext.getString(R.string.property_google_advertising_id)), String.valueOf(Analytics.getInstance().mAdInfo.id));
                attributeEditor.setAttribute(MessageHelper.normalizeAirshipKey(mContext.getString(R.string.property_google_advertising_lat)), String.valueOf(Analytics.getInstance().mAdInfo.lat));
            }
            if (!TextUtils.isEmpty(customer.getCustomerId())) {
                attributeEditor.setAttribute(MessageHelper.normalizeAirshipKey(mContext.getString(R.string.property_id)), customer.getCustomerId());
            }
            if (!TextUtils.isEmpty(customer.getEmailAddress())) {
                attributeEditor.setAttribute(MessageHelper.normalizeAirshipKey(mContext.getString(R.string.property_email)), customer.getEmailAddress());
            }
            // The helper's install time is multiplied by 1000 because Date takes milliseconds,
            // e.g. 5 becomes 5000.
            attributeEditor.setAttribute(MessageHelper.normalizeAirshipKey(mContext.getString(R.string.property_first_installed_app)), new Date(Utils.getAppInstallTime(mContext) * 1000L));
            // When LastOpenedApp was never stored, the current time is used, so the attribute
            // reads as now.
            attributeEditor.setAttribute(MessageHelper.normalizeAirshipKey(mContext.getString(R.string.property_last_opened_app)), new Date(PreferenceManager.getDefaultSharedPreferences(mContext).getLong("LastOpenedApp", System.currentTimeMillis())));
            // None of the attributes above are sent until apply is called.
            attributeEditor.apply();

            // Same grouping as the Localytics switch, but each login or register is tracked as one
            // event whatever the method.
            switch (resultCode) {
                case 201: // login
                case 204: { // login
                    CustomEvent.newBuilder(mContext.getString(R.string.event_localytics_logged_in)).build().track();
                    break;
                }
                case 202: // register
                case 205: { // register
                    CustomEvent.newBuilder(mContext.getString(R.string.event_localytics_registered)).build().track();
                    break;
                }
                case 203: { // logout
                    CustomEvent.newBuilder(mContext.getString(R.string.event_localytics_logged_out)).build().track();
                    break;
                }
            }
        }

        // These run whether or not any SDK above is initialized.
        sAnalytics.updatePurchasedPackageInfo();
        sAnalytics.updateTrialStatus();

        // Setting up general application custom keys.
        String installerPackageName = mContext.getPackageManager().getInstallerPackageName(mContext.getPackageName());
        String installerSource;
        // Only the Play Store installer package maps to the Google Play value; a null, empty or
        // any other installer name gives the unavailable value.
        if ((!TextUtils.isEmpty(installerPackageName)) && installerPackageName.equals("com.android.vending")) {
            installerSource = mContext.getString(R.string.value_google_play);
        } else {
            installerSource = mContext.getString(R.string.property_unavailable);
        }
        if (sAnalytics.isCrashlyticsInitialized()) {
            FirebaseCrashlytics.getInstance().setCustomKey(mContext.getString(R.string.property_app_store), installerSource);
        }
    }

    @Override
    protected void processTask() {
        Debug.v();
        // Without analytics info there is nothing to read, so the task does nothing.
        if (mAnalyticsInfo != null) {
            executeIdentify();
        }
    }
}
