/*
 * Holds one frame's row: its frameId, the subCategoryId it sits under, its file name, its address
 * and an int type, all set and read as given with no validation.
 */
package app.storage;

/**
 * A frame of a package: its file name and its address.
 */
public class FrameEntry {
    private int frameId;
    private int subCategoryId;
    private String fileName;
    private String url;
    /**
     * This is a bare int with no named values here. It is 0 until set, so a caller can't tell an
     * unset type from a real 0.
     */
    private int type;

    public int getFrameId() {
        return frameId;
    }

    public void setFrameId(int frameId) {
        this.frameId = frameId;
    }

    public int getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(int subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
