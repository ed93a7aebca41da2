package via.rider.callbacks;

/**
 * The map screen a view model runs in: the activity it gives (see {@link ActivityProvider}) and
 * the map's mode, 1 while a ride is accepted (or boarded with points of interest shown during the
 * ride), 0 otherwise.
 */
public interface MapScreenHost extends ActivityProvider {

    /**
     * Redeclared without a body over the default, so every map screen host must handle mode
     * changes itself.
     */
    void setMapMode(int mapMode);
}
