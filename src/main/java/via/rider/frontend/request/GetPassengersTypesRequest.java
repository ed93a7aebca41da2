/*
 * Fetches the passenger types for a rider. The constructor wraps identity, rider id and client
 * info in a DefaultRequest, and getCall passes that body to getPassengersTypes.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.DefaultRequest;
import via.rider.frontend.response.GetPassengersTypesResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetPassengersTypesRequest extends RiderBaseRequest<GetPassengersTypesResponse, DefaultRequest> {

    public GetPassengersTypesRequest(WhoAmI whoAmI, Long riderId, ClientInfo clientInfo, ResponseListener<GetPassengersTypesResponse> responseListener, ErrorListener errorListener) {
        super(new DefaultRequest(whoAmI, riderId, clientInfo), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<GetPassengersTypesResponse> getCall() {
        // Returns an unsent Retrofit Call; the @NonNull contract means an override must always
        // produce a Call.
        return getViaApi().getPassengersTypes(getRequestBody());
    }
}
