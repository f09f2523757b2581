/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.qualadex.android.adapter;

public final class ReservedAdapterStubTwo {
}
