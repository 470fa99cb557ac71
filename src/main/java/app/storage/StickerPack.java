/*
 * Holds one sticker pack's fields, filled by setters with no checks, so unset strings stay null,
 * flags false and totalStickers 0. Besides the server's values it carries downloaded, which
 * AdsTest sets through the repository for pack "7" before it opens the pack picker.
 */
package app.storage;

/**
 * A sticker pack: package is its identifier on the server; its cover image is folderName under the base address coverUrl.
 */
public class StickerPack {
    private int id;
    private String name;
    /**
     * The field is named packageName because package is a reserved word in Java, while the
     * accessors still use the names getPackage and setPackage.
     */
    private String packageName;
    private String wpIcon;
    private String folderName;
    private String coverUrl;
    private String banner;
    /**
     * trending, forWp and free are independent flags, and nothing here stops a pack from having
     * any combination of them.
     */
    private boolean trending;
    private boolean forWp;
    private boolean free;
    private boolean downloaded;
    /**
     * This is a stored count, not worked out here from any Sticker objects, so it can differ from
     * the number of stickers a pack really has.
     */
    private int totalStickers;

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

    public String getPackage() {
        return packageName;
    }

    public void setPackage(String packageName) {
        this.packageName = packageName;
    }

    public String getWpIcon() {
        return wpIcon;
    }

    public void setWpIcon(String wpIcon) {
        this.wpIcon = wpIcon;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public boolean isTrending() {
        return trending;
    }

    public void setTrending(boolean trending) {
        this.trending = trending;
    }

    public boolean isForWp() {
        return forWp;
    }

    public void setForWp(boolean forWp) {
        this.forWp = forWp;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public int getTotalStickers() {
        return totalStickers;
    }

    public void setTotalStickers(int totalStickers) {
        this.totalStickers = totalStickers;
    }
}
