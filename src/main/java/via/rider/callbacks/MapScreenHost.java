package via.rider.callbacks;

/**
 * The screen that hosts the map and its view model. The view model only keeps a reference to it;
 * no calls go through it.
 */
public interface MapScreenHost {
}
