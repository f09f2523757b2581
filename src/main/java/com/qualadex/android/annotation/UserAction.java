/*
 * Defines integer codes for user actions; with source retention, only the plain int constants
 * remain after compilation.
 */
package com.qualadex.android.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface UserAction {
    /**
     * Codes run from 100 to 107 without repeats, so each action stays distinct.
     */
    int USER_SIGN_IN            = 100;
    int USER_SIGN_UP            = 101;
    int USER_IGNORE             = 102;
    int USER_RESET_PASSWORD     = 103;
    int USER_UPDATE_PASSWORD    = 104;
    int USER_WELCOME            = 105;
    int USER_PROFILE            = 106;
    int USER_ADMIN_LOGIN        = 107;
}
