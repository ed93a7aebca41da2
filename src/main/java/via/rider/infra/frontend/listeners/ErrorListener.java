package via.rider.infra.frontend.listeners;

import via.rider.infra.frontend.error.APIError;

/**
 * Receives the error of a failed request.
 */
public interface ErrorListener {
    /**
     * Implementations get the APIError that describes why the request failed.
     */
    void onErrorResponse(APIError error);
}
