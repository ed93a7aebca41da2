/*
 * A variant of ServiceAreaRequest that builds an OverlayRequest body from identity, client info
 * and rider id and adds its own retry policy. No getCall is defined here, so the endpoint comes
 * from the parent class.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.OverlayRequest;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class ServiceAreaRequest2 extends ServiceAreaRequest {

    public ServiceAreaRequest2(WhoAmI whoAmI, Long riderId, ClientInfo clientInfo,
                               ResponseListener<ServiceAreaResponse> responseListener, ErrorListener errorListener) {
        super(new OverlayRequest(whoAmI, clientInfo, riderId), responseListener, errorListener);
        // Applies initial delay 4, multiplier 2 and up to 7 retries to each instance, after the
        // parent constructor has run.
        setRetryPolicy(RetryPolicy.newBuilder().withRetryMultiplier(2).withMaxRetries(7).withInitialDelay(4).build());
    }
}
