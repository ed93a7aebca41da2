/*
 * Connects to the network layer as a NetworkResponseMiddleware: it turns failed calls into
 * APIError objects and reports failures as analytics events. onNetworkError sends a server
 * APIError to logServerError and any other processing error to logGenericError. Both build the
 * response_error_or_timeout event through sendErrorEvent, except Jackson parsing failures, which
 * go to the exception handler and logger instead. The MainActionsRepository obtained at
 * construction is checked on every report, so no analytics event is sent while a logout is in
 * progress.
 */
package via.rider.frontend.response;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.mparticle.MParticle;

import hall.georgia.R;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

import via.rider.ViaRiderApplication;
import via.rider.frontend.error.NetworkErrorParser;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.frontend.APIManager;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.CallState;
import via.rider.infra.frontend.NetworkResponseMiddleware;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.MainActionsRepository;

public class RiderResponseMiddleware implements NetworkResponseMiddleware {

    /**
     * The logger is obtained for BaseRequest.class, not for this class.
     */
    private static final ViaLogger LOGGER = ViaLogger.getLogger(BaseRequest.class);

    private MainActionsRepository mMainActionsRepository;

    public RiderResponseMiddleware(Context context) {
        mMainActionsRepository = MainActionsRepository.getInstance(context);
    }

    /**
     * Jackson processing errors are recorded with the request URL and exception through
     * ExceptionHandlerWrapper and produce no analytics event. Every other error becomes an event
     * marked as not coming from the server.
     */
    private void logGenericError(BaseRequest request, Call<Response> call, CallState at, Throwable error, long requestSent) {
        if (error instanceof JsonProcessingException) {
            ExceptionHandlerWrapper exceptionHandlerWrapper = ExceptionHandlerWrapper.getInstance();
            exceptionHandlerWrapper.logMessage(call.request().url().toString());
            exceptionHandlerWrapper.logException(error);
            LOGGER.error("Request failed, Jackson exceptions: ", error);
        } else {
            // For example, a SocketTimeoutException gives fail_reason "Timeout", and any other
            // throwable gives "Other".
            String failReason = (error instanceof SocketTimeoutException) ? "Timeout" : "Other";

            // Passes the literal text "null" as the message and a status of 0. It also passes an
            // empty uuid, which sendErrorEvent leaves out of the event because of its
            // TextUtils.isEmpty check.
            sendErrorEvent(
                    request,
                    call.request().url().encodedPath(),
                    at,
                    "null",
                    false,
                    0,
                    failReason,
                    requestSent,
                    "",
                    error
            );
        }
    }

    /**
     * Takes the call state from the last state APIManager recorded for this call. An empty message
     * is replaced by "null" and an empty frontend error by "Other". For example, a 500 reply with
     * no frontend error gives http_status_code "500" and fail_reason "Other". No throwable is
     * passed, so the event has no exception keys.
     */
    private void logServerError(BaseRequest request, Call<Response> call, APIError exception, Response<Response> response, long requestSent) {
        sendErrorEvent(
                request,
                call.request().url().encodedPath(),
                APIManager.getInstance().getLastStateForCall(call),
                TextUtils.isEmpty(exception.getMessage()) ? "null" : exception.getMessage(),
                true,
                response.code(),
                TextUtils.isEmpty(exception.getFrontendError()) ? "Other" : exception.getFrontendError(),
                requestSent,
                exception.getUUID(),
                null
        );
    }

    /**
     * Builds the event map in an anonymous HashMap subclass initializer, so every put runs while
     * the map is constructed, before logCustomProperty receives it. The parameters are final so
     * that initializer can capture them.
     */
    private void sendErrorEvent(final BaseRequest request,
                                final String apiCall, @Nullable final CallState failedAtCallState,
                                final String errorMessage, final boolean isFromServer,
                                final int httpStatusCode, final String errorLiteral,
                                final long timeOfSent, final String uuid,
                                final Throwable anyError) {

        // Errors during the logout flow are not reported
        if (mMainActionsRepository.isInLogoutFlow()) {
            return;
        }

        final String failReason = errorLiteral;

        AnalyticsLogger.logCustomProperty("response_error_or_timeout", MParticle.EventType.Other, new HashMap<String, String>() {
            {
                put("api_call", apiCall);
                put("error_message", errorMessage);
                put("error_origin_is_server", (isFromServer) ? "True" : "False");

                // The call state key and the error log line are added only when a state is known;
                // logGenericError passes its at argument, which may be null.
                if (failedAtCallState != null) {
                    put("http_call_state", failedAtCallState.name());
                    LOGGER.error("sendErrorEvent Api " + apiCall + " failed at " + failedAtCallState.name());
                }

                put("http_status_code", String.valueOf(httpStatusCode));
                put("fail_reason", failReason);
                // sent as a string
                put("request_sent_ts", String.valueOf(timeOfSent));
                // UUID of the request, when known
                if (!TextUtils.isEmpty(uuid)) {
                    put("uuid", uuid);
                }

                // The failure investigation is optional; when it is absent, the connectivity and
                // place_in_code keys are left out.
                if (request.getFailureInvestigation() != null) {
                    put("has_connectivity", String.valueOf(request.getFailureInvestigation().hasConnectivity()));
                    put("place_in_code", request.getFailureInvestigation().getOriginClass() + "."
                            + request.getFailureInvestigation().getOriginMethod());
                }

                // will contain the number of retries done for the given request
                put("retry_count", String.valueOf(request.getRetryCount()));

                // Records only the throwable and its direct cause, not any deeper causes in the
                // chain.
                if (anyError != null) {
                    put("exception", anyError.toString());
                    Throwable cause = anyError.getCause();
                    if (cause != null) {
                        put("exception_cause", cause.toString());
                    }
                }
            }
        });

    }

    /**
     * Always returns an APIError with the localized generic server-error string, whatever the
     * cause, and keeps the cause attached to it.
     */
    @Override
    public APIError interceptNetworkError(Call call, Throwable cause) {
        return new APIError(ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.error_server),
                cause);
    }

    /**
     * All parsing of error responses is delegated to NetworkErrorParser.
     */
    @Override
    public APIError interceptResponseError(Call<?> call, Response<?> response) {
        return NetworkErrorParser.parseNetworkError(call, response);
    }

    /**
     * apiException is checked first and is cast to APIError, so it must be one. When both
     * apiException and processingError are null, nothing is reported.
     */
    @Override
    public void onNetworkError(BaseRequest request, Call call, Exception apiException, Throwable processingError,
                               Response response, CallState at, long requestSent) {
        if (apiException != null) {
            logServerError(request, call, (APIError) apiException, response, requestSent);
        } else if (processingError != null) {
            logGenericError(request, call, at, processingError, requestSent);
        }
    }

    /**
     * Intentionally empty: nothing is recorded when a call is sent.
     */
    @Override
    public void onNetworkCallSent(BaseRequest request) {
    }
}
