/*
 * Declares an empty final class with no members in the loader package.
 */
package com.qualadex.android.loader;

public final class LoaderUtils {
}
