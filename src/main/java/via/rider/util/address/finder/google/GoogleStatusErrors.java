/*
 * Converts a Google geocode status into a RuntimeException whose message names the status, and
 * logs a specific error for five known failure statuses.
 */
package via.rider.util.address.finder.google;

import via.rider.frontend.entity.google.Status;
import via.rider.infra.logging.ViaLogger;

/**
 * Static helper class for turning google's Status enum into exceptions.
 */
class GoogleStatusErrors {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(GoogleStatusErrors.class);

    static RuntimeException toException(Status status) {
        if (status != null) {
            // Statuses without a case, such as OK, are not logged but still produce an exception.
            switch (status) {
                case OVER_QUERY_LIMIT:
                    LOGGER.error("Query quota exceeded error in google predictions web api");
                    break;
                case REQUEST_DENIED:
                    LOGGER.error("Request denied in google predictions web api");
                    break;
                case ZERO_RESULTS:
                    LOGGER.error("Zero results from google predictions web api for type address");

                    break;
                case INVALID_REQUEST:
                    LOGGER.error("Invalid Request for url");

                    break;
                case UNKNOWN_ERROR:
                    LOGGER.error("Unknown Error");

                    break;
            }

            return new RuntimeException("Google Geocode Failed with " + status.name());
        }

        // A null status is reported as UNKNOWN_ERROR, so the returned exception is never null.
        LOGGER.error("Unknown Error");
        return new RuntimeException("Google Geocode Failed with " + Status.UNKNOWN_ERROR.name());
    }

}
