package via.rider.frontend.request.google;

import via.rider.frontend.request.RiderBaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Something that builds a Google web service request, sent directly or through the proxy, for
 * the given listeners. RequestFactory is the implementation.
 */
public interface GoogleRequestBase<ResponseType> {

    /**
     * Returns a raw RiderBaseRequest, so only the listener's type ties the request to
     * ResponseType.
     */
    RiderBaseRequest createRequest(ResponseListener<ResponseType> responseListener, ErrorListener errorListener);
}
