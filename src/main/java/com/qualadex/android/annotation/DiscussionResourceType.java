/*
 * Holds the string value for the flashcard discussion resource type, kept only in source.
 */
package com.qualadex.android.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DiscussionResourceType {
    String FLASHCARD = "flashcard";
}
