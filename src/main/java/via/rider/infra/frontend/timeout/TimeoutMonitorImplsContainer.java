/*
 * Holds three BaseTimeoutMonitor variants that request the same fixed test URL through OkHttp,
 * Volley and HttpURLConnection. Each ends by calling onSuccess or onFailure with the listener, so
 * TimeoutMonitorCoordinator collects one result per monitor. None of them blocks the caller:
 * OkHttp and Volley run the request on their own threads, and the HttpURLConnection variant starts
 * a new thread.
 */
package via.rider.infra.frontend.timeout;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import via.rider.infra.InfraConsts;
import via.rider.infra.ViaInfra;
import via.rider.infra.frontend.APIManager;

class TimeoutMonitorImplsContainer {
    public static class TimeoutMonitorOkHttpImpl extends BaseTimeoutMonitor {
        /**
         * true reuses the client APIManager already holds; false builds a fresh client with the
         * default timeout. The coordinator creates one monitor of each kind, so both clients are
         * exercised.
         */
        private final boolean mUseExistingClient;

        TimeoutMonitorOkHttpImpl(String label, boolean useExistingClient) {
            super(label);
            mUseExistingClient = useExistingClient;
        }

        @Override
        public void testHttp(BaseTimeoutMonitor.TimeoutMonitorListener monitorListener) {
            OkHttpClient okHttpClient;
            if (mUseExistingClient) {
                okHttpClient = APIManager.getInstance().getOkHttpClient();
            } else {
                okHttpClient = APIManager.getInstance().initHttpClient(InfraConsts.DEFAULT_TIMEOUT_IN_MILLIS);
            }

            if (okHttpClient != null) {
                try {
                    URL url = new URL("https://httpstat.us/200");
                    Request request = new Request.Builder()
                            .url(url).build();
                    okHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            TimeoutMonitorOkHttpImpl.this.onFailure(monitorListener, e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Any HTTP response counts as success here, whatever its status code;
                            // only transport-level errors reach onFailure.
                            onSuccess(monitorListener);
                        }
                    });
                } catch (Exception e) {
                    LOGGER.error("Couldn't complete timout monitoring", e);
                }
            } else {
                // A missing client is still reported as a failure, so the listener gets a result
                // for this monitor and the coordinator's wait for all results can finish.
                NullPointerException e = new NullPointerException("Existing OkHttpClient is Null");
                onFailure(monitorListener, e);
                LOGGER.error("Couldn't complete timout monitoring", e);
            }
        }
    }

    public static class TimeoutMonitorVolleyImpl extends BaseTimeoutMonitor {

        TimeoutMonitorVolleyImpl(String label) {
            super(label);
        }

        private void handleSuccess(TimeoutMonitorListener monitorListener, String response) {
            onSuccess(monitorListener);
        }

        private void handleFailure(TimeoutMonitorListener monitorListener, VolleyError error) {
            onFailure(monitorListener, error);
        }

        @Override
        public void testHttp(BaseTimeoutMonitor.TimeoutMonitorListener monitorListener) {
            // A new queue is created for each test and stopped in both callbacks, so its worker
            // threads do not outlive the single request.
            RequestQueue queue = Volley.newRequestQueue(ViaInfra.getContext());
            queue.add(new StringRequest("https://httpstat.us/200",
                    (response) -> {
                        queue.stop();
                        handleSuccess(monitorListener, response);
                    },
                    (error) -> {
                        queue.stop();
                        handleFailure(monitorListener, error);
                    }));
        }
    }

    public static class TimeoutMonitorAndroidImpl extends BaseTimeoutMonitor {
        TimeoutMonitorAndroidImpl(String label) {
            super(label);
        }

        @Override
        public void testHttp(BaseTimeoutMonitor.TimeoutMonitorListener monitorListener) {
            // The blocking connection runs on its own thread because Android refuses network calls
            // on the main thread.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        URL url = new URL("https://httpstat.us/200");
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        try {
                            // getInputStream throws for 4xx and 5xx statuses, which the catch
                            // below reports as a failure. Reading one line is enough to confirm
                            // that the body has started arriving.
                            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            reader.readLine();
                            onSuccess(monitorListener);
                        } finally {
                            // Runs in finally, so the connection is released whether reading
                            // succeeded or threw.
                            urlConnection.disconnect();
                        }
                    } catch (Exception e) {
                        onFailure(monitorListener, e);
                    }
                }
            });
            thread.start();
        }
    }
}
