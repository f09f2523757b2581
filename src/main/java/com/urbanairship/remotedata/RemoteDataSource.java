/*
 * Enumerates two remote data sources, app and contact, and exposes them as a Kotlin EnumEntries
 * list.
 */
package com.urbanairship.remotedata;

import androidx.annotation.RestrictTo;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public enum RemoteDataSource {
    APP,
    CONTACT;

    @NotNull
    public static EnumEntries<RemoteDataSource> getEntries() {
        return $ENTRIES;
    }

    /**
     * Built once from values(), so entries keep declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
