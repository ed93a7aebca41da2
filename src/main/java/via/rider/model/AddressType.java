package via.rider.model;

/**
 * Which address the rider is entering or looking at.
 */
public enum AddressType {
    PICKUP,
    DROPOFF,
    FAVORITE
}
