/*
 * Requests a single sign-on login URL for an integration named by its identifier. It sends rider
 * id, client info and that identifier to getSSOLoginUrl.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.IntegrationRequest;
import via.rider.frontend.response.GetSSOLoginUrlResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class SsoLoginUrlRequest extends RiderBaseRequest<GetSSOLoginUrlResponse, IntegrationRequest> {

    public SsoLoginUrlRequest(Long riderId,
                              ClientInfo clientInfo,
                              String integrationIdentifier,
                              ResponseListener<GetSSOLoginUrlResponse> responseListener,
                              ErrorListener errorListener) {
        // No WhoAmI is accepted, and null is passed as the body's first argument.
        // integrationIdentifier goes last, as it does in this constructor.
        super(new IntegrationRequest(null, riderId, clientInfo, integrationIdentifier), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<GetSSOLoginUrlResponse> getCall() {
        return getViaApi().getSSOLoginUrl(getRequestBody());
    }
}
