/*
 * Builds a sign-up body with first name, email and password nested under user. The Java field
 * names are written as the JSON keys, so first_name and password_confirmation appear as snake_case
 * keys.
 */
package com.qualadex.android.model.user;

import com.google.gson.annotations.Expose;

public class UserRegistration extends BaseSerializer {

    @Expose
    private User user;

    public UserRegistration(String firstName, String email, String password) {
        user = new User();
        user.setFirstName(firstName);
        user.setEmail(email);
        user.setPassword(password);
        // password_confirmation receives the same value as password, so the two fields always
        // match in this body.
        user.setPasswordConfirmation(password);
    }

    private static class User extends BaseSerializer {

        @Expose
        private String email;

        @Expose
        private String first_name;

        @Expose
        private String password;

        @Expose
        private String password_confirmation;

        void setEmail(String email) {
            this.email = email;
        }

        void setFirstName(String firstName) {
            this.first_name = firstName;
        }

        void setPassword(String password) {
            this.password = password;
        }

        void setPasswordConfirmation(String password) {
            this.password_confirmation = password;
        }
    }
}
