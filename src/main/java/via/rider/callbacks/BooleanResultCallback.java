package via.rider.callbacks;

/**
 * Simple interface to help relay results to callbacks
 */
public interface BooleanResultCallback {

    /**
     * Relays a single boolean outcome.
     */
    void onResult(boolean result);
}
