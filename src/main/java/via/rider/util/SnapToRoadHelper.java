/*
 * Sends a snap-to-road request for a single point and reports the first snapped location, or an
 * error, to a listener. The request is sent before it is returned to the caller.
 */
package via.rider.util;

import com.google.android.gms.maps.model.LatLng;

import via.rider.frontend.entity.google.SnappedPoint;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.frontend.request.google.SnapToRoadRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;

public final class SnapToRoadHelper {

    private static final ViaLogger logger = ViaLogger.getLogger(SnapToRoadHelper.class);

    public interface SnapToRoadListener {
        void onSnapped(LatLng snapped);
        void onError(Exception e);
    }

    /**
     * A null listener throws IllegalStateException. A null origin is reported through
     * listener.onError, and null is returned without sending anything.
     */
    public static RiderBaseRequest createSnapToRoadRequest(LatLng origin, String apiKey, SnapToRoadListener listener) {
        RiderBaseRequest request;
        if(listener == null) {
            logger.error("ISnapToRoadListener must be declared");
            throw new IllegalStateException("ISnapToRoadListener must be declared");
        }
        if(origin == null) {
            logger.error("Origin point must be declared");
            listener.onError(new APIError("Origin point must be declared"));
            return null;
        }

        request = new SnapToRoadRequest(origin, true, apiKey)
                .createRequest(response -> {
                    logger.debug("GoogleSnapToRoadResponse: " + response);
                    // A null response, a null or empty list of points, or a null first point all
                    // count as errors.
                    if(response == null
                            || response.getSnappedPoints() == null
                            || response.getSnappedPoints().isEmpty()
                            || response.getSnappedPoints().get(0) == null) {
                        listener.onError(new APIError("response doesn't have all required fields"));
                    } else {
                        // Only the first snapped point is used, converted to a Google Maps LatLng.
                        listener.onSnapped(GeoUtils.toGoogleLatLngFromGoogleLocation(response.getSnappedPoints().get(0).getLocation()));
                    }

                }, error -> {
                    logger.debug("GoogleSnapToRoadResponse: onErrorResponse: " + error);
                    // Request errors are passed to the listener unchanged.
                    listener.onError(error);
                });

        request.send();

        return request;
    }
}
