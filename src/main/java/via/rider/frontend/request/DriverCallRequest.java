/*
 * Requests a driver call for the rider. The body is the plain BaseRequest2 with identity, rider id
 * and client info, and no other value is sent.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.BaseRequest2;
import via.rider.frontend.response.DriverCallResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class DriverCallRequest extends RiderBaseRequest<DriverCallResponse, BaseRequest2> {

    public DriverCallRequest(WhoAmI whoAmI,
                             Long riderId,
                             ClientInfo clientInfo,
                             ResponseListener<DriverCallResponse> responseListener,
                             ErrorListener errorListener) {
        super(new BaseRequest2(whoAmI, riderId, clientInfo), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<DriverCallResponse> getCall() {
        // Retrofit only creates the call here; sending it is left to whoever executes the returned
        // Call.
        return getViaApi().driverCall(getRequestBody());
    }
}
