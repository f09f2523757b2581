// Stand-in for Localytics' Customer (com.localytics.androidx, served only from Localytics' own
// repository): the identity tagged with login and registration events.
package com.localytics.androidx;

public class Customer {

    private final String mCustomerId;
    private final String mEmailAddress;
    private final String mFirstName;

    private Customer(Builder builder) {
        mCustomerId = builder.mCustomerId;
        mEmailAddress = builder.mEmailAddress;
        mFirstName = builder.mFirstName;
    }

    public String getCustomerId() {
        return mCustomerId;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public String getFirstName() {
        return mFirstName;
    }

    @Override
    public String toString() {
        return "Customer{id=" + mCustomerId + ", email=" + mEmailAddress + ", firstName=" + mFirstName + "}";
    }

    public static class Builder {

        private String mCustomerId;
        private String mEmailAddress;
        private String mFirstName;

        public Builder setCustomerId(String customerId) {
            mCustomerId = customerId;
            return this;
        }

        public Builder setEmailAddress(String emailAddress) {
            mEmailAddress = emailAddress;
            return this;
        }

        public Builder setFirstName(String firstName) {
            mFirstName = firstName;
            return this;
        }

        public Customer build() {
            return new Customer(this);
        }
    }
}
