package via.rider.model;

/**
 * What the in-ride location button centres the map on.
 */
public enum InRideButtonType {
    CURRENT_CAR_LOCATION,
    CAR_DROPOFF
}
