/*
 * Keeps image rows in memory and their files in a cache folder, and answers the queries, inserts
 * and deletes that the app sends to the media store during tests. Rows are ContentValues keyed by
 * the store's column names. Ids grow with each insert and queries return the newest row first. A
 * selection is understood only in the two forms that matches checks, and while locked is set every
 * delete throws instead of removing rows.
 */
package com.fenveno.happybirthdayinstadp;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.Media;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** The device's media store, as far as the app uses it: images with a name and a folder. */
public class MediaStoreHost extends ContentProvider {
    /**
     * Rows in insert order; each keeps the caller's values plus the assigned _ID and DATE_ADDED.
     */
    private final List<ContentValues> rows = new ArrayList<>();
    private File folder;
    /** While set, a delete needs the user's leave, as for an image that another app saved. */
    boolean locked;

    /**
     * Registers a created provider under the authority "media", the media store's own authority,
     * so the app's MediaStore calls in the same test reach this instance.
     */
    static MediaStoreHost install() {
        return Robolectric.buildContentProvider(MediaStoreHost.class).create("media").get();
    }

    int count() {
        return rows.size();
    }

    @Override
    public boolean onCreate() {
        folder = new File(getContext().getCacheDir(), "media");
        // Reports success whether the folder was made now or already existed from an earlier test.
        return folder.mkdirs() || folder.isDirectory();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // The new id is count + 1 + largest id so far. An empty list gives 0+1+0 = 1, and one row
        // with id 1 gives 1+1+1 = 3, so ids only grow and are not reused after a delete.
        long id = rows.size() + 1 + rows.stream().mapToLong(r -> r.getAsLong(Media._ID)).max().orElse(0);
        row.put(Media._ID, id);
        // DATE_ADDED copies the id, so a later insert also reads as added later.
        row.put(Media.DATE_ADDED, id);
        rows.add(row);
        return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id);
    }

    private boolean matches(ContentValues row, Uri uri, String selection, String[] args) {
        // The collection URI matches every row; any other URI matches only the row whose _ID is
        // its last segment. The || keeps parseId from running on the collection URI.
        if (Media.EXTERNAL_CONTENT_URI.equals(uri) || row.getAsLong(Media._ID) == ContentUris.parseId(uri)) {
            if (selection == null) return true;
            // A LIKE selection is read as a folder prefix test: % signs are stripped from the
            // first argument and RELATIVE_PATH must start with the rest. Any other selection is an
            // exact DISPLAY_NAME match on args[0].
            if (selection.contains("LIKE")) return row.getAsString(Media.RELATIVE_PATH).startsWith(args[0].replace("%", ""));
            return row.getAsString(Media.DISPLAY_NAME).equals(args[0]);
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // Walks backwards so the newest rows come first; each requested column is copied, and a
        // column the row lacks becomes null.
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (!matches(rows.get(i), uri, selection, args)) continue;
            Object[] values = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) values[c] = rows.get(i).get(projection[c]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // While locked, nothing is removed: the exception carries a user action with an immutable
        // pending intent, the form the platform uses to ask for leave before deleting.
        if (locked) {
            PendingIntent ask = PendingIntent.getActivity(getContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
            throw new RecoverableSecurityException(new SecurityException(), "Allow",
                    new RemoteAction(Icon.createWithResource(getContext(), android.R.drawable.ic_delete), "Allow", "Allow", ask));
        }
        int before = rows.size();
        rows.removeIf(row -> matches(row, uri, selection, args));
        // Returns how many rows matched and were removed, zero when none matched.
        return before - rows.size();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The file is the URI's last segment inside the cache folder; opening throws
        // FileNotFoundException if it is missing and the mode does not create it.
        File file = new File(folder, uri.getLastPathSegment());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** Image views read the photo as a stream, as the decoder does for any file it cannot map. */
    @Override
    public android.content.res.AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, android.os.Bundle opts) throws FileNotFoundException {
        if ("image/*".equals(mimeTypeFilter)) throw new FileNotFoundException(uri.toString());
        return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates change nothing and report zero rows.
        return 0;
    }
}
