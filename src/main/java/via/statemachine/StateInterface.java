package via.statemachine;

/**
 * Base of the interfaces that states implement. Gives access to the payload of the state.
 */
public interface StateInterface<Payload> {
    /**
     * Each state interface exposes its payload typed as Payload.
     */
    Payload getStatePayload();
}
