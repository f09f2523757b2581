package com.qualadex.android.provider;

import android.content.UriMatcher;
import android.net.Uri;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Matches the uris of the {@link DatabaseProvider} to their {@link DatabaseUriEnum}. The paths are
 * added in the order of the enum, so a path listed before a wildcard path of the same level wins.
 */
public class DatabaseProviderUriMatcher {

    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private final SparseArray<DatabaseUriEnum> mEnumsByCode = new SparseArray<>();

    public DatabaseProviderUriMatcher() {
        for (DatabaseUriEnum uriEnum : DatabaseUriEnum.values()) {
            mUriMatcher.addURI(DatabaseContract.CONTENT_AUTHORITY, uriEnum.path, uriEnum.code);
            mEnumsByCode.put(uriEnum.code, uriEnum);
        }
    }

    /**
     * @throws UnsupportedOperationException when no path of the provider matches the uri.
     */
    @NonNull
    public DatabaseUriEnum matchUri(@NonNull Uri uri) {
        DatabaseUriEnum uriEnum = matchCode(mUriMatcher.match(uri));
        if (uriEnum == null) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return uriEnum;
    }

    @Nullable
    public DatabaseUriEnum matchCode(int code) {
        return mEnumsByCode.get(code);
    }
}
