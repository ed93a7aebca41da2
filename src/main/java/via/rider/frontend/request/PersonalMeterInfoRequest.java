/*
 * Fetches personal meter info for one meter id. riderId, identity, client info and meterId go into
 * a RiderRequest, which getCall sends to getPersonalMeterInfo.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.RiderRequest;
import via.rider.frontend.response.PersonalMeterInfoResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class PersonalMeterInfoRequest extends RiderBaseRequest<PersonalMeterInfoResponse, RiderRequest> {

    public PersonalMeterInfoRequest(Long riderId, WhoAmI whoAmI, Long meterId, ClientInfo clientInfo, ResponseListener<PersonalMeterInfoResponse> responseListener, ErrorListener errorListener) {
        // meterId moves to last place in the body constructor. It and riderId are both Long, so a
        // swapped order would compile but query the wrong meter.
        super(new RiderRequest(riderId, whoAmI, clientInfo, meterId), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<PersonalMeterInfoResponse> getCall() {
        return getViaApi().getPersonalMeterInfo(getRequestBody());
    }
}
