/*
 * Holds one category row. The file names and the base address are stored as given, and nothing
 * here picks between fileName and fallbackName or joins either one to encodedUrl, so that choice
 * and any empty-string check are left to callers.
 */
package app.storage;

/**
 * A frame or background category: the image is fileName (fallbackName when empty) under the base address encodedUrl.
 */
public class AppCategory {
    private int id;
    private String name;
    private String fileName;
    private String fallbackName;
    private String encodedUrl;
    /**
     * This is a plain flag, and nothing here orders or filters by it; it is false until set.
     */
    private boolean trending;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFallbackName() {
        return fallbackName;
    }

    public void setFallbackName(String fallbackName) {
        this.fallbackName = fallbackName;
    }

    public String getEncodedUrl() {
        return encodedUrl;
    }

    public void setEncodedUrl(String encodedUrl) {
        this.encodedUrl = encodedUrl;
    }

    public boolean isTrending() {
        return trending;
    }

    public void setTrending(boolean trending) {
        this.trending = trending;
    }
}
