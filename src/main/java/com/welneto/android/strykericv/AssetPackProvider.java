/*
 * Serves files packed in the app's assets to other apps through content URIs. openAssetFile treats
 * the URI's last path segment as an asset name and returns a descriptor for it, or null if it
 * cannot be opened. The query, type and insert calls return null, and delete and update return
 * zero.
 */
package com.welneto.android.strykericv;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AssetPackProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return false;
    }

    /**
     * Handle requests to open a file blob.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
        // Try to open an asset with the given name.
        try {
            // A URI ending in "/slides.pdf" opens the asset "slides.pdf". openFd needs the asset
            // stored uncompressed in the package; otherwise it throws, and the catch turns that
            // into a null result.
            return getContext().getAssets().openFd(uri.getLastPathSegment());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after a failed open, so the caller gets null rather than an exception.
        return null;
    }

    // Not supported.
    @Override
    public Cursor query(
            @NonNull Uri uri,
            @Nullable String[] projection,
            @Nullable String selection,
            @Nullable String[] selectionArgs,
            @Nullable String sortOrder) {
        return null;
    }

    // Not supported.
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    // Not supported.
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        return null;
    }

    // Not supported.
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    // Not supported.
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }
}
