/*
 * After a request failure, sends the same HTTP probe through four client setups. Once every probe
 * has reported, it logs one analytics event combining the failed URL, the original exception, the
 * optional retry count, any investigation parameters and each probe's own parameters. The
 * constructor builds the monitor list, so runTimeoutTests can be called right after construction.
 * Each monitor's completion calls back into onSingleResultReady.
 */
package via.rider.infra.frontend.timeout;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.HttpUrl;

import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.model.RequestFailureInvestigation;

public class TimeoutMonitorCoordinator {
    private final ArrayList<BaseTimeoutMonitor> mMonitors;
    private final String mUrl;
    private final Throwable mOriginalThrowable;
    private final Integer mRetryCount;
    private final RequestFailureInvestigation mRequestFailureInvestigation;

    public TimeoutMonitorCoordinator(HttpUrl url, RequestFailureInvestigation requestFailureInvestigation,
                                     Throwable originalThrowable, @Nullable Integer retryCount) {
        mUrl = url.toString();
        mMonitors = new ArrayList<>();
        mOriginalThrowable = originalThrowable;
        mRequestFailureInvestigation = requestFailureInvestigation;
        mRetryCount = retryCount;
        initMonitors();
    }

    private void initMonitors() {
        mMonitors.add(new TimeoutMonitorImplsContainer.TimeoutMonitorOkHttpImpl("toc_okhttp", true));
        mMonitors.add(new TimeoutMonitorImplsContainer.TimeoutMonitorOkHttpImpl("toc_okhttp_new", false));
        mMonitors.add(new TimeoutMonitorImplsContainer.TimeoutMonitorAndroidImpl("toc_android"));
        mMonitors.add(new TimeoutMonitorImplsContainer.TimeoutMonitorVolleyImpl("toc_volley"));
    }

    /**
     * Runs once per completed probe and returns while any monitor still has a null result. With
     * four monitors, the first three completions return early, and the event is logged by a
     * completion that finds all four results set.
     */
    private void onSingleResultReady() {
        for (BaseTimeoutMonitor monitor : mMonitors) {
            if (monitor.getResult() == null) {
                return;
            }
        }

        AnalyticsLogger.logCustomProperty("timeout_monitor", MParticle.EventType.Other, new HashMap<String, String>() {{
            put("failed_url", mUrl);
            put("original_exception", mOriginalThrowable.toString());
            if (mRetryCount != null) {
                put("retry_count", String.valueOf(mRetryCount));
            }

            if (mRequestFailureInvestigation != null) {
                putAll(mRequestFailureInvestigation.getAnalyticsParams());
            }

            // All entries go into one map, so a key from a later monitor replaces the same key
            // from an earlier monitor or from the investigation parameters.
            for (BaseTimeoutMonitor resultMonitor : mMonitors) {
                putAll(resultMonitor.getResult().generateAnalyticsParams());
            }
        }});
    }

    public void runTimeoutTests() {
        BaseTimeoutMonitor.TimeoutMonitorListener listener = new BaseTimeoutMonitor.TimeoutMonitorListener() {
            @Override
            public void onComplete(BaseTimeoutMonitor monitor) {
                onSingleResultReady();
            }
        };

        for (BaseTimeoutMonitor monitor : mMonitors) {
            monitor.testHttp(listener);
        }
    }
}
