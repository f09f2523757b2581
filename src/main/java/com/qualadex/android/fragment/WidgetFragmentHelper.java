/*
 * Declares a final class that has no fields or methods.
 */
package com.qualadex.android.fragment;

public final class WidgetFragmentHelper {
}
