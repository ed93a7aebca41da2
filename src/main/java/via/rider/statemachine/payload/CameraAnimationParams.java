package via.rider.statemachine.payload;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import via.statemachine.Event;

/**
 * Describes one camera move of the map: the locations to show (one location moves to it, several
 * are fitted into bounds), optional zoom, bearing and tilt, or a scroll by pixels, and an event to
 * dispatch once the move is done.
 */
public class CameraAnimationParams {
    /**
     * Never null: it starts empty and only grows through addLocation, which keeps duplicates and
     * their order.
     */
    private final List<LatLng> locations = new ArrayList<>();
    /**
     * Boxed so that null can stand for a zoom that was not given, unlike the primitive fields
     * below.
     */
    private Float zoom;
    private Float bearing;
    private Float tilt;
    private Float scrollByX;
    private Float scrollByY;
    private int boundSize;
    private int offset;
    private boolean animate;
    private Integer animationDuration;
    private Class<? extends Event> pendingEventClazz;
    private Object eventPaylod;

    public CameraAnimationParams addLocation(LatLng location) {
        locations.add(location);
        return this;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes alter these params.
     */
    public List<LatLng> getLocations() {
        return locations;
    }

    public Float getZoom() {
        return zoom;
    }

    public CameraAnimationParams setZoom(Float zoom) {
        this.zoom = zoom;
        return this;
    }

    public Float getBearing() {
        return bearing;
    }

    public Float getTilt() {
        return tilt;
    }

    public Float getScrollByX() {
        return scrollByX;
    }

    public Float getScrollByY() {
        return scrollByY;
    }

    public int getBoundSize() {
        return boundSize;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isAnimate() {
        return animate;
    }

    public CameraAnimationParams setAnimate(boolean animate) {
        this.animate = animate;
        return this;
    }

    public Integer getAnimationDuration() {
        return animationDuration;
    }

    public Class<? extends Event> getPendingEventClazz() {
        return pendingEventClazz;
    }

    public Object getEventPaylod() {
        return eventPaylod;
    }
}
