package via.statemachine.interfaces;

/**
 * Cancels a subscription.
 */
public interface Cancelable {
    /**
     * Ends the subscription this object was handed out for.
     */
    void cancel();
}
