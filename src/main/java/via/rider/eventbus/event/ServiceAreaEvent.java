/*
 * Wraps one PolygonEvent kind, fixed in the constructor; because the field is final, getType
 * always returns that same value.
 */
package via.rider.eventbus.event;

public class ServiceAreaEvent {

    public enum PolygonEvent {
        GET_SERVICE_BOUND,
        SERVICE_AREA_LOADED
    }

    private final PolygonEvent type;

    public ServiceAreaEvent(PolygonEvent type) {
        this.type = type;
    }

    public PolygonEvent getType() {
        return type;
    }
}
