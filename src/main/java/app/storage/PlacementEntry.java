package app.storage;

/**
 * An ad placement: its name and the ad unit id it maps to.
 */
public class PlacementEntry {
    private String name;
    private String placementId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
}
