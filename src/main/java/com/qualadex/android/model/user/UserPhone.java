/*
 * Wraps a single phone number as {"user":{"phone":...}}; a null phone gives an empty user object
 * in Gson's default output.
 */
package com.qualadex.android.model.user;

import com.google.gson.annotations.Expose;

public class UserPhone extends BaseSerializer {

    @Expose
    private User user;

    public UserPhone(String phone) {
        user = new User();
        user.setPhone(phone);
    }

    private static class User extends BaseSerializer {

        @Expose
        private String phone;

        void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
