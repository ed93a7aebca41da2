/*
 * Single callback that receives an APIError when an operation fails.
 */
package via.rider.callbacks.walking;

import via.rider.infra.frontend.error.APIError;

public interface ErrorCallback {
    void onError(APIError error);
}
