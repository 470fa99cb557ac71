// Stand-in for the downloadable-fonts provider of Google Play services, a host program that is not
// rebuilt here: it answers FontsContractCompat queries ("name=Family&...") with the font file of
// that family from this folder (copies of DejaVu fonts under the app's family names), or "not
// found" for any other family. The start and the tests register it as the host would.
package fonts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

public class StandInFontProvider extends ContentProvider {
    public static final String AUTHORITY = "com.google.android.gms.fonts";
    private static final String FOLDER = "stubs/fonts";
    private static final int NOT_FOUND = 1;
    private static final List<String> FAMILIES = Arrays.asList("Lobster", "Pacifico", "Roboto", "Dancing Script");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String family = null;
        for (String part : selectionArgs[0].split("&")) {
            if (part.startsWith("name=")) family = part.substring("name=".length());
        }
        int id = FAMILIES.indexOf(family);
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "file_id", "font_ttc_index", "font_variation_settings",
                "font_weight", "font_italic", "result_code"});
        cursor.addRow(new Object[]{id, id, 0, null, 400, 0, id < 0 ? NOT_FOUND : 0});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int id = Integer.parseInt(uri.getLastPathSegment());
        return ParcelFileDescriptor.open(new File(FOLDER, FAMILIES.get(id) + ".ttf"), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "font/ttf";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
