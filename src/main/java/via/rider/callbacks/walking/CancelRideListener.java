/*
 * Receives the outcome of cancelling a ride: a CancelRideResponse or an APIError.
 */
package via.rider.callbacks.walking;

import via.rider.frontend.response.CancelRideResponse;
import via.rider.infra.frontend.error.APIError;

public interface CancelRideListener {
    void onCancelRideResponse(CancelRideResponse cancelResponse);

    void onCancelRideError(APIError error);
}
