/*
 * Receives the result of loading the enjoy-the-ride screen strings: a response object or an
 * APIError.
 */
package via.rider.callbacks.walking;

import via.rider.frontend.response.GetEnjoyTheRideScreenStringsResponse;
import via.rider.infra.frontend.error.APIError;

public interface EnjoyTheRideStringsListener {
    void onEnjoyTheRideStringsError(APIError error);
    void onEnjoyTheRideStringsResponse(GetEnjoyTheRideScreenStringsResponse response);
}
