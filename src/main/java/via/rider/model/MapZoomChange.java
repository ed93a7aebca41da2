/*
 * Three map zoom changes: none, zoom in, or zoom out.
 */
package via.rider.model;

public enum MapZoomChange {
    NONE,
    ZOOM_IN,
    ZOOM_OUT
}
