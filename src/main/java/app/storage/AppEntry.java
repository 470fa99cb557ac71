/*
 * Holds one listed app in four fields, filled through setters with no checks. id is 0 and the
 * strings are null until set, and image and url are kept as given rather than turned into full
 * addresses here.
 */
package app.storage;

/**
 * An app of the server's app list, one row of app_master.
 */
public class AppEntry {
    private int id;
    private String image;
    private String url;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
