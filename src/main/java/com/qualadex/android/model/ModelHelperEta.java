/*
 * Declares an empty final class with no fields or methods.
 */
package com.qualadex.android.model;

public final class ModelHelperEta {
}
