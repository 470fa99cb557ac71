/*
 * Pairs a MediaStore content Uri with its display name; ViewFilesActivity builds one per cursor
 * row and hands the list to its grid adapter.
 */
package app.storage;

/**
 * A saved photo in MediaStore.
 */
public class ImageItem {
    private android.net.Uri uri;
    private String displayName;

    public android.net.Uri getUri() {
        return uri;
    }

    public void setUri(android.net.Uri uri) {
        this.uri = uri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
