package via.rider.infra;

/**
 * Shared constants; DEFAULT_TIMEOUT_IN_MILLIS of 30000L is 30 seconds.
 */
public class InfraConsts {
    /**
     * Connect, read and write timeout of network calls.
     */
    public static final long DEFAULT_TIMEOUT_IN_MILLIS = 30000L;
}
