/*
 * Holds one frame package row with getters and setters only. title and name are separate strings.
 * Choosing imageName or fallbackImage and joining it to imageUrl is left to callers, since nothing
 * here does it.
 */
package app.storage;

/**
 * A package of frames within a category: the title is app_name, the name app_package; the image is imageName (fallbackImage when empty) under the base address imageUrl.
 */
public class SubCategory {
    private int id;
    private String title;
    private String name;
    /**
     * It may be null or empty as stored. This class has no fallback logic, so a caller that reads
     * only imageName gets that raw value.
     */
    private String imageName;
    private String fallbackImage;
    /**
     * This is a plain int kept as given; it is 0 until set and is not checked against any
     * category.
     */
    private int categoryId;
    private String imageUrl;
    private boolean trending;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getFallbackImage() {
        return fallbackImage;
    }

    public void setFallbackImage(String fallbackImage) {
        this.fallbackImage = fallbackImage;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isTrending() {
        return trending;
    }

    public void setTrending(boolean trending) {
        this.trending = trending;
    }
}
