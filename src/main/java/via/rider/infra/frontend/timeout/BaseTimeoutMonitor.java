package via.rider.infra.frontend.timeout;

import java.util.HashMap;
import java.util.Map;

import via.rider.infra.logging.ViaLogger;

/**
 * One test request through one HTTP stack; keeps its outcome, timed from the start of the
 * monitor, under its label.
 */
abstract class BaseTimeoutMonitor {

    protected static final ViaLogger LOGGER = ViaLogger.getLogger(BaseTimeoutMonitor.class);

    interface TimeoutMonitorListener {
        void onComplete(BaseTimeoutMonitor monitor);
    }

    private final String mLabel;
    private final long mStartTime;
    /**
     * volatile: onSuccess or onFailure may set it on another thread than the one reading
     * getResult.
     */
    private volatile MonitorResult mResult;

    BaseTimeoutMonitor(String label) {
        mLabel = label;
        // Durations count from construction, so create the monitor right before calling testHttp.
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Implementations report through onSuccess or onFailure; without one of them the listener is
     * never called.
     */
    public abstract void testHttp(TimeoutMonitorListener monitorListener);

    protected void onSuccess(TimeoutMonitorListener monitorListener) {
        // The result is set before the listener runs, so onComplete can already read getResult.
        mResult = new MonitorResult(mLabel, true, System.currentTimeMillis() - mStartTime, null);
        monitorListener.onComplete(this);
    }

    protected void onFailure(TimeoutMonitorListener monitorListener, Throwable error) {
        mResult = new MonitorResult(mLabel, false, System.currentTimeMillis() - mStartTime, error);
        monitorListener.onComplete(this);
    }

    /**
     * Null until the test request has finished.
     */
    MonitorResult getResult() {
        return mResult;
    }

    static class MonitorResult {
        private final String mLabel;
        private final boolean mSuccess;
        private final long mDurationMillis;
        private final Throwable mError;

        MonitorResult(String label, boolean success, long durationMillis, Throwable error) {
            mLabel = label;
            mSuccess = success;
            mDurationMillis = durationMillis;
            mError = error;
        }

        /**
         * Keys start with the monitor's label, so the results of several monitors fit in one map.
         */
        Map<String, String> generateAnalyticsParams() {
            Map<String, String> params = new HashMap<>();
            // E.g. label "a" gives "a_success" = "True", "a_duration_ms" = "340", and
            // "a_exception" only when there is an error.
            params.put(mLabel + "_success", mSuccess ? "True" : "False");
            params.put(mLabel + "_duration_ms", String.valueOf(mDurationMillis));
            if (mError != null) {
                params.put(mLabel + "_exception", mError.toString());
            }
            return params;
        }
    }
}
