/*
 * Common base for the rider app's requests. It gives each subclass the ViaApi and GoogleApi
 * Retrofit interfaces from the APIManager singleton, and it hooks into sending. For getAccount
 * requests that carry failure-investigation data, send first logs and reports an analytics event,
 * then always defers to the inherited send. Whether timeouts are monitored is decided per call by
 * an A/B flag.
 */
package via.rider.frontend.request;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.ViaRiderApplication;
import via.rider.frontend.GoogleApi;
import via.rider.frontend.ViaApi;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.APIManager;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.IBaseReq;
import via.rider.infra.frontend.IBaseResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.ABTestingRepository;

public abstract class RiderBaseRequest<Response extends IBaseResponse, Request extends IBaseReq>
        extends BaseRequest<Response, Request> {

    private final static ViaLogger LOGGER = ViaLogger.getLogger(RiderBaseRequest.class);

    public RiderBaseRequest(Request req, ResponseListener<Response> listener, ErrorListener errorListener) {
        super(req, listener, errorListener);
    }

    protected GoogleApi getGoogleApi() {
        // Every call asks the APIManager singleton again; nothing is cached in the request.
        return APIManager.getInstance().getApi(GoogleApi.class);
    }

    protected ViaApi getViaApi() {
        return APIManager.getInstance().getApi(ViaApi.class);
    }

    @Override
    protected void send(retrofit2.Call<Response> call) {
        // The report runs only for GetAccountRequest instances whose inherited
        // mFailureInvestigation is set. Every other request goes straight to super.send.
        if (this instanceof GetAccountRequest && mFailureInvestigation != null) {
            LOGGER.debug("NetworkRequest: reporting getAccount request to MParticle. " +
                    "place_in_code=" + mFailureInvestigation.getOriginClass() + "." +
                    mFailureInvestigation.getOriginMethod() + " has_connectivity=" +
                    mFailureInvestigation.hasConnectivity());

            // The analytics event "get_account_sent" carries a HashMap filled from the
            // investigation's analytics parameters by an instance initializer in an anonymous
            // subclass.
            AnalyticsLogger.logCustomProperty("get_account_sent", MParticle.EventType.Other,
                    new HashMap<String, String>() {{
                        putAll(mFailureInvestigation.getAnalyticsParams());
                    }});
        }

        // This line runs on every path, so the report never replaces or blocks the actual send.
        super.send(call);
    }

    @Override
    protected boolean shouldMonitorTimeouts() {
        // A new ABTestingRepository is built on each call, so the flag "monitor_timeouts" is read
        // afresh every time.
        return new ABTestingRepository(ViaRiderApplication.getInstance()).isABBooleanEnabled(
                "monitor_timeouts");
    }
}
