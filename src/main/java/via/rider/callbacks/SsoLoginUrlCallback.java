/*
 * Returns the outcome of fetching an SSO login URL: a non-null response on success, or an APIError
 * on failure.
 */
package via.rider.callbacks;

import androidx.annotation.NonNull;

import via.rider.frontend.response.GetSSOLoginUrlResponse;
import via.rider.infra.frontend.error.APIError;

public interface SsoLoginUrlCallback {
    void onSuccess(@NonNull GetSSOLoginUrlResponse loginUrlResponse);

    void onError(APIError error);

}
