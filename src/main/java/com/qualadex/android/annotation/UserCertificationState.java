/*
 * Integer codes for a user's certification state, running 0 to 3 from undefined to completed, kept
 * only in source.
 */
package com.qualadex.android.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface UserCertificationState {
    int UNDEFINED = 0;
    int UNSTARTED = 1;
    int IN_PROGRESS = 2;
    int COMPLETED = 3;
}
