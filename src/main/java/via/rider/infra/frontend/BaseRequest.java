/*
 * A request moves through send(), which resets its state and asks the subclass for a fresh call,
 * then send(Call), which enqueues it. Retrofit's callback routes a success to deliverResponse, an
 * HTTP error to onServerError and a failure without a response to onNetworkFailure, which may
 * schedule a cloned call. mCancelled is shared by all these paths and is checked again before each
 * delivery, so cancel() can be called at any point.
 */
package via.rider.infra.frontend;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.frontend.timeout.TimeoutMonitorCoordinator;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;

/**
 * One backend request: holds the body and the listeners, sends the Retrofit call a subclass
 * builds, retries calls that got no response as the retry policy says, and hands the result to
 * the listeners on the main thread. Every failure goes through the NetworkResponseMiddleware.
 */
public abstract class BaseRequest<Response extends IBaseResponse, Request extends IBaseReq> {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(BaseRequest.class);
    /**
     * Static and bound to the main looper, so one handler schedules the delayed retries of all
     * requests.
     */
    private static final Handler sRetryHandler = new Handler(Looper.getMainLooper());

    private final Request mRequestBody;
    private ResponseListener<Response> mListener;
    private ErrorListener mErrorListener;
    private RetryPolicy mRetryPolicy;
    /**
     * Counts the retries of the current send(). It is reset to zero there and raised just before
     * each retry is scheduled, so it also picks that retry's delay.
     */
    private int mRetryCount;
    /**
     * Volatile because cancel() sets it while Retrofit callbacks and posted runnables read it, and
     * these may run on other threads.
     */
    private volatile boolean mCancelled;
    /**
     * The call sent last, either the first one or a retry clone; cancel() stops this one.
     */
    private Call<Response> mCall;
    /**
     * Handed to the timeout monitors when a timeout is tested.
     */
    protected RequestFailureInvestigation mFailureInvestigation;

    public BaseRequest(Request req, ResponseListener<Response> listener, ErrorListener errorListener) {
        mRequestBody = req;
        mListener = listener;
        mErrorListener = errorListener;
    }

    /**
     * The Retrofit call for the body, built anew for every send.
     */
    @NonNull
    protected abstract Call<Response> getCall();

    protected Request getRequestBody() {
        return mRequestBody;
    }

    /**
     * Whether failures by timeout start the timeout monitors; off by default.
     */
    protected boolean shouldMonitorTimeouts() {
        return false;
    }

    public BaseRequest<Response, Request> setFailureInvestigation(RequestFailureInvestigation failureInvestigation) {
        mFailureInvestigation = failureInvestigation;
        return this;
    }

    public RequestFailureInvestigation getFailureInvestigation() {
        return mFailureInvestigation;
    }

    /**
     * A null policy means no retries.
     */
    public BaseRequest<Response, Request> setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
        return this;
    }

    /**
     * How many times the request was sent again after the first send.
     */
    public int getRetryCount() {
        return mRetryCount;
    }

    public void send() {
        // Clearing the flag lets a cancelled request be sent again. Resetting the count makes the
        // retry budget apply to each send().
        mCancelled = false;
        mRetryCount = 0;
        send(getCall());
    }

    /**
     * Sends with the given listeners in place of those passed to the constructor.
     */
    public void send(ResponseListener<Response> listener, ErrorListener errorListener) {
        mListener = listener;
        mErrorListener = errorListener;
        send();
    }

    protected void send(Call<Response> call) {
        mCall = call;
        // Taken for each call, so every retry reports its own send time to the middleware.
        final long requestSent = System.currentTimeMillis();
        NetworkResponseMiddleware middleware = NetworkModule.getNetworkResponseMiddleware();
        if (middleware != null) {
            middleware.onNetworkCallSent(this);
        }
        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // A response that arrives after cancel() is dropped without reaching the
                // middleware or the listeners.
                if (mCancelled) {
                    return;
                }
                // Codes 200 to 299 count as success; any other code, such as 404 or 500, goes to
                // onServerError.
                if (response.isSuccessful()) {
                    deliverResponse(response.body());
                } else {
                    onServerError(call, response, requestSent);
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                // call.isCanceled() also covers a call cancelled directly, whose failure is then
                // not reported as an error.
                if (mCancelled || call.isCanceled()) {
                    return;
                }
                onNetworkFailure(call, t, requestSent);
            }
        });
    }

    private void onServerError(Call<Response> call, retrofit2.Response<Response> response, long requestSent) {
        NetworkResponseMiddleware middleware = NetworkModule.getNetworkResponseMiddleware();
        // The middleware may turn the response into a richer error. Without a middleware, or when
        // it returns null, a plain error such as "HTTP 503" is used.
        APIError error = middleware != null ? middleware.interceptResponseError(call, response) : null;
        if (error == null) {
            error = new APIError("HTTP " + response.code());
        }
        // Server errors are not retried, so the listeners are told that this error is final.
        error.setFinishedRetries(true);
        LOGGER.error("Request failed: " + call.request().url().encodedPath() + " HTTP " + response.code());
        if (middleware != null) {
            middleware.onNetworkError(this, call, error, null, response, null, requestSent);
        }
        deliverError(error);
    }

    private void onNetworkFailure(Call<Response> call, Throwable t, long requestSent) {
        LOGGER.error("Request failed: " + call.request().url().encodedPath(), t);
        NetworkResponseMiddleware middleware = NetworkModule.getNetworkResponseMiddleware();
        APIManager apiManager = APIManager.getInstance();
        // The last connection phase the call reached, passed on in the middleware's report.
        CallState at = apiManager != null ? apiManager.getLastStateForCall(call) : null;

        // Timeout tests run only for socket timeouts and only when the subclass opts in; they
        // receive the retry count so far.
        if (t instanceof SocketTimeoutException && shouldMonitorTimeouts()) {
            new TimeoutMonitorCoordinator(call.request().url(), mFailureInvestigation, t, mRetryCount)
                    .runTimeoutTests();
        }

        // Example with max retries 2, initial delay 2 and multiplier 3: the first failure (count
        // 0) retries after 2000 ms, the second (count 1) retries after 6000 ms, and the third
        // finds count 2 and stops.
        boolean willRetry = mRetryPolicy != null && mRetryCount < mRetryPolicy.getMaxRetries();
        APIError error = middleware != null ? middleware.interceptNetworkError(call, t) : null;
        if (error == null) {
            error = new APIError(t.getMessage(), t);
        }
        // The listener hears every failed attempt, including those about to be retried; this flag
        // lets it tell the final one apart.
        error.setFinishedRetries(!willRetry);
        if (middleware != null) {
            middleware.onNetworkError(this, call, null, t, null, at, requestSent);
        }
        deliverError(error);

        if (willRetry) {
            // Raised before the delay is computed, so the first retry asks the policy for retry
            // number 1.
            mRetryCount++;
            // A Retrofit call can be executed only once, so the retry sends a clone carrying the
            // same request.
            final Call<Response> retryCall = call.clone();
            sRetryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A cancel() during the wait drops the retry.
                    if (!mCancelled) {
                        send(retryCall);
                    }
                }
            }, mRetryPolicy.getDelayMillis(mRetryCount));
        }
    }

    private void deliverResponse(final Response response) {
        ActivityUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the posted runnable, because cancel() may come after the
                // callback but before the main thread runs it.
                if (!mCancelled && mListener != null) {
                    mListener.onResponse(response);
                }
            }
        });
    }

    private void deliverError(final APIError error) {
        ActivityUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The same late check as for responses, so a cancelled request reports no error.
                if (!mCancelled && mErrorListener != null) {
                    mErrorListener.onErrorResponse(error);
                }
            }
        });
    }

    /**
     * Stops the call in flight and any retry; the listeners hear nothing more.
     */
    public void cancel() {
        // The flag is set before the call is cancelled, so the failure Retrofit reports for the
        // cancelled call is ignored.
        mCancelled = true;
        if (mCall != null) {
            mCall.cancel();
        }
    }

    public boolean isCancelled() {
        return mCancelled;
    }
}
