/*
 * Declares two constants, LOCATION and CAR, with no data or behavior.
 */
package via.rider.model;

public enum CenteringButtonType {
    LOCATION,
    CAR
}
