package via.rider.infra.frontend;

import retrofit2.Call;
import retrofit2.Response;

import via.rider.infra.frontend.error.APIError;

/**
 * The app's hooks into every request: turns failures into APIErrors and hears about sends and
 * errors.
 */
public interface NetworkResponseMiddleware {

    /**
     * The error for a call that got no response (no connection, timeout, unreadable body).
     */
    APIError interceptNetworkError(Call call, Throwable cause);

    /**
     * The error for a call that got an unsuccessful HTTP response.
     */
    APIError interceptResponseError(Call<?> call, Response<?> response);

    /**
     * Told of every failed call: apiException for a server error response, processingError for a
     * call that got no usable response.
     */
    void onNetworkError(BaseRequest request, Call call, Exception apiException, Throwable processingError,
                        Response response, CallState at, long requestSent);

    void onNetworkCallSent(BaseRequest request);
}
