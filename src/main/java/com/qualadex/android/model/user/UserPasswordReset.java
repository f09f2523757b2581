/*
 * Builds the user body for two password-reset requests: one that asks for a reset by email, and
 * one that sets a new password using a reset token. Only the fields a constructor fills carry
 * values; the rest stay null and are left out of Gson's default output.
 */
package com.qualadex.android.model.user;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;

public class UserPasswordReset extends BaseSerializer {

    @Expose
    private User user;

    /**
     * Fills only email, so the JSON is {"user":{"email":...}} with no token or password keys.
     */
    public UserPasswordReset(@Nullable String email) {
        user = new User();
        user.setEmail(email);
    }

    /**
     * One password fills both password and password_confirmation, so the two fields always carry
     * equal values.
     */
    public UserPasswordReset(@Nullable String token, @Nullable String password) {
        user = new User();
        user.setResetPasswordToken(token);
        user.setPassword(password);
        user.setPasswordConfirmation(password);
    }

    private static class User extends BaseSerializer {

        @Expose
        private String email;

        @Expose
        private String password;

        @Expose
        private String password_confirmation;

        @Expose
        private String reset_password_token;

        void setEmail(@Nullable String email) {
            this.email = email;
        }

        void setPassword(@Nullable String password) {
            this.password = password;
        }

        void setPasswordConfirmation(@Nullable String password) {
            this.password_confirmation = password;
        }

        void setResetPasswordToken(@Nullable String token) {
            this.reset_password_token = token;
        }
    }
}
