/*
 * Groups the string values for certification question types; the annotation is kept only in
 * source.
 */
package com.qualadex.android.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CertificationQuestionType {
    String CORE = "core";
    String REMEDIAL = "remedial";
}
