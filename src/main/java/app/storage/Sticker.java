package app.storage;

/**
 * A sticker of a sticker pack: its file name and its path on the server.
 */
public class Sticker {
    private int id;
    private int stickerPackId;
    private String name;
    private String path;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStickerPackId() {
        return stickerPackId;
    }

    public void setStickerPackId(int stickerPackId) {
        this.stickerPackId = stickerPackId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
