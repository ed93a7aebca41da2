package via.rider.frontend.request;

import androidx.annotation.NonNull;

import via.rider.frontend.request.api.OverlayRequest;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Base for service-area requests. It sends the OverlayRequest body it is given to the
 * getServiceArea endpoint. It is declared abstract, so it is used only through subclasses that
 * build the body.
 */
public abstract class ServiceAreaRequest extends RiderBaseRequest<ServiceAreaResponse, OverlayRequest> {

    public ServiceAreaRequest(OverlayRequest request, ResponseListener<ServiceAreaResponse> listener, ErrorListener errorListener) {
        // The body is passed through as given, unlike the other requests in this package, which
        // build their own body.
        super(request, listener, errorListener);
    }

    @Override
    protected @NonNull
    retrofit2.Call<ServiceAreaResponse> getCall() {
        return getViaApi().getServiceArea(getRequestBody());
    }
}
