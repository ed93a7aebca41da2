/*
 * Fetches configuration values for a list of keys. The keys go into a KeysRequest body with the
 * rider, client info and city, and getCall sends that body to the getConfiguration endpoint.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import java.util.List;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.KeysRequest;
import via.rider.frontend.response.GetConfigurationResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetConfigurationRequest extends RiderBaseRequest<GetConfigurationResponse, KeysRequest> {

    public GetConfigurationRequest(WhoAmI who, Long cityId, ClientInfo clientInfo, List<String> keys,
                                   ResponseListener<GetConfigurationResponse> listener, ErrorListener errorListener) {
        // KeysRequest takes client info before the city id, the opposite of this constructor's
        // parameter order.
        super(new KeysRequest(who, clientInfo, cityId, keys), listener, errorListener);
    }

    @Override
    protected @NonNull
    retrofit2.Call<GetConfigurationResponse> getCall() {
        return getViaApi().getConfiguration(getRequestBody());
    }

}
