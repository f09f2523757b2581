/*
 * Defines an empty final class with no fields, methods or declared constructors.
 */
package com.qualadex.android.model.user;

public final class UnusedMarkerA {
}
