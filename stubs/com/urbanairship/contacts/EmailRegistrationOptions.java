// Stand-in for Airship's EmailRegistrationOptions (com.urbanairship.contacts, see UAirship).
package com.urbanairship.contacts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

/**
 * Holds a nullable transactional opt-in date and a double opt-in flag, read here only by
 * toString().
 */
public class EmailRegistrationOptions {

    private final Date mTransactionalOptedIn;
    private final boolean mDoubleOptIn;

    private EmailRegistrationOptions(Date transactionalOptedIn, boolean doubleOptIn) {
        mTransactionalOptedIn = transactionalOptedIn;
        mDoubleOptIn = doubleOptIn;
    }

    @NonNull
    public static EmailRegistrationOptions options(@Nullable Date transactionalOptedIn, boolean doubleOptIn) {
        return new EmailRegistrationOptions(transactionalOptedIn, doubleOptIn);
    }

    @NonNull
    @Override
    public String toString() {
        return "EmailRegistrationOptions{transactionalOptedIn=" + mTransactionalOptedIn
                + ", doubleOptIn=" + mDoubleOptIn + "}";
    }
}
