package via.statemachine;

/**
 * Something of a type (its class) that carries a payload: a state or an event.
 */
public interface TypeAndPayload {
    /**
     * The payload is untyped, so holders of any payload type can implement this.
     */
    Object getPayload();
}
