// Stand-in for Google Play Billing's BillingResult (com.android.billingclient, served only from
// Google's Maven repository, not Maven Central): the response code of a billing call.
package com.android.billingclient.api;

public class BillingResult {

    private final int mResponseCode;

    BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    @Override
    public String toString() {
        return "Response Code: " + mResponseCode;
    }
}
