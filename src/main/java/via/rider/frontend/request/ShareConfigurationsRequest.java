/*
 * Loads share configurations for the rider. It sends a CityRequest body, built from identity,
 * rider id and client info, to the getShareConfigurations endpoint.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.CityRequest;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class ShareConfigurationsRequest extends RiderBaseRequest<GetShareConfigurationsResponse, CityRequest> {

    public ShareConfigurationsRequest(WhoAmI whoAmI,
                                            Long riderId,
                                            ClientInfo clientInfo,
                                            ResponseListener<GetShareConfigurationsResponse> responseListener,
                                            ErrorListener errorListener) {
        // No city or other extra value is passed, so the CityRequest holds only the three values
        // this constructor receives. The listeners stay with the superclass.
        super(new CityRequest(whoAmI, riderId, clientInfo), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<GetShareConfigurationsResponse> getCall() {
        return getViaApi().getShareConfigurations(getRequestBody());
    }
}
