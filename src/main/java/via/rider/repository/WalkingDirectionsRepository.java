/*
 * Requests walking directions between a location pair from the Google Directions service and
 * reports the result through two callbacks. getWalkingDirections checks connectivity, builds a
 * request from the origin, the destination and a key string resource, then sends it. An OK
 * response becomes a RideDetails2 passed to Callback. Any other status, or a missing response,
 * goes to ErrorCallback with null, while a request failure passes its APIError.
 */
package via.rider.repository;

import android.content.Context;

import hall.georgia.R;

import via.rider.frontend.entity.location.LocationPair;
import via.rider.frontend.request.google.DirectionsRequestFactory;
import via.rider.frontend.response.GoogleDirectionsResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.model.RideDetails2;

public class WalkingDirectionsRepository {
    protected static final ViaLogger LOGGER = ViaLogger.getLogger(WalkingDirectionsRepository.class);

    public void getWalkingDirections(Context context, LocationPair locations, Callback directionsCallback, ErrorCallback errorCallback) {
        // When offline the method returns without sending anything, and neither callback fires, so
        // a caller waiting on one gets no answer.
        boolean isConnected = ConnectivityUtils.isConnected(context);

        if (isConnected) {
            LOGGER.debug("requestWalkingDirections() making walking path request");
            new DirectionsRequestFactory(locations.getOrigin(), locations.getDestination(), context.getString(R.string.string_google_roads_key)).createRequest(
                    (GoogleDirectionsResponse response) -> {
                        // A null response or null status is handled like a non-OK status, so a
                        // null APIError in onError means a reply arrived but held no usable route.
                        if (response != null && response.getStatus() != null) {
                            switch (response.getStatus()) {
                                case OK:
                                    LOGGER.debug("Walking map: received: OK");
                                    RideDetails2 walkingSelectedRideDetails = new RideDetails2(locations, response);
                                    directionsCallback.onDirectionsReceived(walkingSelectedRideDetails);
                                    break;

                                default:
                                    LOGGER.debug("Walking map: received, empty result");
                                    errorCallback.onError(null);
                                    break;
                            }
                        } else {
                            errorCallback.onError(null);
                        }
                    }, (APIError error) -> {
                        LOGGER.debug("error receiving walking map:");
                        errorCallback.onError(error);
                    }).setFailureInvestigation(new RequestFailureInvestigation(WalkingDirectionsRepository.class, "requestWalkingDirections")).send();
        }
    }

    public interface Callback {
        void onDirectionsReceived(RideDetails2 walkingSelectedRideDetails);
    }

    public interface ErrorCallback {
        void onError(APIError error);
    }
}
