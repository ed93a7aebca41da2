/*
 * Generic result callback: onResponse gets a value of type T, onError gets an APIError.
 */
package via.rider.genericlisteners;

import via.rider.infra.frontend.error.APIError;

public interface ResponseCallback<T> {
    void onResponse(T response);
    void onError(APIError error);
}
