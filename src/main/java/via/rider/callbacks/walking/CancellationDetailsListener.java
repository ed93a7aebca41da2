/*
 * Receives the result of fetching cancellation details: an APIError, or a
 * GetCancellationDetailsResponse on success.
 */
package via.rider.callbacks.walking;

import via.rider.frontend.response.GetCancellationDetailsResponse;
import via.rider.infra.frontend.error.APIError;

public interface CancellationDetailsListener {
    void onCancellationDetailsError(APIError error);

    void onCancellationDetailsResponse(GetCancellationDetailsResponse cancellationDetailsResponse);
}
