/*
 * Three rider states: none, ride requested, or ride accepted.
 */
package via.rider.model;

public enum RiderStatus {
    NONE,
    REQUESTED_RIDE,
    ACCEPTED_RIDE
}
