package via.rider.exception;

/**
 * Turning an address into a location, or a location into an address, failed.
 */
public class GeocodeException extends Exception {

    /**
     * Keeps the underlying cause so its stack trace is not lost.
     */
    public GeocodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
