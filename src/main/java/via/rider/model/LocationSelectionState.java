/*
 * Two selection states for choosing a location: pickup and dropoff.
 */
package via.rider.model;

public enum LocationSelectionState {
    PICKUP,
    DROPOFF
}
