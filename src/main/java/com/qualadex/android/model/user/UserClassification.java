/*
 * Builds a request body that nests one classification value under a user object, serializing as
 * {"user":{"classification":...}}.
 */
package com.qualadex.android.model.user;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;

public class UserClassification extends BaseSerializer {

    @Expose
    public User user;

    /**
     * A null classification is stored as is, and Gson's default output drops null fields, leaving
     * an empty user object.
     */
    public UserClassification(@Nullable String classification) {
        user = new User();
        user.setClassification(classification);
    }

    private static class User extends BaseSerializer {

        @Expose
        private String classification;

        void setClassification(@Nullable String classification) {
            this.classification = classification;
        }
    }
}
