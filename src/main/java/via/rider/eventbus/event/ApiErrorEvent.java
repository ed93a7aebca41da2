/*
 * Wraps one APIError in an event object; getError returns the same error that was passed in.
 */
package via.rider.eventbus.event;

import via.rider.infra.frontend.error.APIError;

public class ApiErrorEvent {
    private APIError error;

    public ApiErrorEvent(APIError apiError) {
        this.error = apiError;
    }

    public APIError getError() {
        return error;
    }
}
