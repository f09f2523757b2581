package com.qualadex.android.provider;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Marks on the uris given to the {@link DatabaseProvider} (query parameters) and on the
 * projections of its queries.
 */
public final class DatabaseContractHelper {

    /** A call from the sync adapter: the provider does not notify observers of its changes. */
    private static final String PARAM_CALLER_IS_SYNC_ADAPTER = "caller_is_sync_adapter";

    /** The user whose states are read or written, instead of the active user. */
    private static final String PARAM_OVERRIDE_USER_ID = "override_user_id";

    /** The query returns distinct rows. */
    private static final String PARAM_DISTINCT = "distinct";

    private DatabaseContractHelper() {
    }

    @NonNull
    public static Uri setUriAsCalledFromSyncAdapter(@NonNull Uri uri) {
        return uri.buildUpon().appendQueryParameter(PARAM_CALLER_IS_SYNC_ADAPTER, "true").build();
    }

    public static boolean isUriCalledFromSyncAdapter(@NonNull Uri uri) {
        return uri.getBooleanQueryParameter(PARAM_CALLER_IS_SYNC_ADAPTER, false);
    }

    /**
     * @return the uri for the states of the given user, or the uri itself without a user id.
     */
    @NonNull
    public static Uri addOverrideUserId(@NonNull Uri uri, @Nullable String userId) {
        if (userId == null) {
            return uri;
        }
        return uri.buildUpon().appendQueryParameter(PARAM_OVERRIDE_USER_ID, userId).build();
    }

    @Nullable
    public static String getOverrideUserId(@NonNull Uri uri) {
        return uri.getQueryParameter(PARAM_OVERRIDE_USER_ID);
    }

    public static boolean isQueryDistinct(@NonNull Uri uri) {
        return uri.getBooleanQueryParameter(PARAM_DISTINCT, false);
    }

    /**
     * Formats the first column of a projection so that the query returns distinct rows.
     */
    @NonNull
    public static String formatQueryDistinctParameter(@NonNull String column) {
        return "DISTINCT " + column;
    }
}
