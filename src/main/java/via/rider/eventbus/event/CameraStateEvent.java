/*
 * Three constants, each a data-free value that subscribers can compare with ==.
 */
package via.rider.eventbus.event;

public enum CameraStateEvent {
    CHANGE_STARTED,
    CHANGE_FINISHED,
    MARKER_CLICKED
}
