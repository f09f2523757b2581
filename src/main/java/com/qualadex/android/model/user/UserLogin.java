/*
 * Holds a login request: email and password nested under user, with access_token and otp beside it
 * at the top level, so the JSON has three keys.
 */
package com.qualadex.android.model.user;

import com.google.gson.annotations.Expose;

/**
 * Basic e-mail & password login request
 */
public class UserLogin extends BaseSerializer {

    @Expose
    private User user;

    @Expose
    private String access_token;

    @Expose
    private String otp;

    /**
     * All four arguments are stored unchanged with no checks; any that is null stays null and is
     * left out of toString output, since Gson skips nulls by default.
     */
    public UserLogin(String email, String password, String accessToken, String otp) {
        user = new User();
        user.setEmail(email);
        user.setPassword(password);
        access_token = accessToken;
        this.otp = otp;
    }

    private static class User extends BaseSerializer {

        @Expose
        private String email;

        @Expose
        private String password;

        void setEmail(String email) {
            this.email = email;
        }

        void setPassword(String password) {
            this.password = password;
        }
    }
}
