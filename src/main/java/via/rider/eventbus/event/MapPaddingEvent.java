package via.rider.eventbus.event;

/**
 * Heights the map must keep clear at the bottom and top, and whether the location button shows.
 */
public class MapPaddingEvent {
    private final int bottomHeight;
    private final int topHeight;
    private final boolean locationButtonVisible;

    /**
     * Heights are stored as given with no check, so zero or negative values reach subscribers
     * unchanged.
     */
    public MapPaddingEvent(int bottomHeight, int topHeight, boolean locationButtonVisible) {
        this.bottomHeight = bottomHeight;
        this.topHeight = topHeight;
        this.locationButtonVisible = locationButtonVisible;
    }

    public int getBottomHeight() {
        return bottomHeight;
    }

    public int getTopHeight() {
        return topHeight;
    }

    public boolean isLocationButtonVisible() {
        return locationButtonVisible;
    }
}
