package via.rider.model;

/**
 * A deeplink into the rider's profile, kept by the map view model until the map can handle it.
 */
public class ProfileDeeplink {
}
