// Stand-in for Zendesk's AnonymousIdentity (zendesk.core, see Zendesk): the user's name and email
// given to support.
package zendesk.core;

import androidx.annotation.Nullable;

public class AnonymousIdentity {

    private final String mName;
    private final String mEmail;

    private AnonymousIdentity(String name, String email) {
        mName = name;
        mEmail = email;
    }

    @Override
    public String toString() {
        return "AnonymousIdentity{name=" + mName + ", email=" + mEmail + "}";
    }

    public static class Builder {

        private String mName;
        private String mEmail;

        public Builder withNameIdentifier(@Nullable String name) {
            mName = name;
            return this;
        }

        public Builder withEmailIdentifier(@Nullable String email) {
            mEmail = email;
            return this;
        }

        public AnonymousIdentity build() {
            return new AnonymousIdentity(mName, mEmail);
        }
    }
}
