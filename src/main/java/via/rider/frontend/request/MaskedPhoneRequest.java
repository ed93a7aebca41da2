/*
 * Asks the server for a masked phone number. The body is a plain BaseRequest2 of rider, city and
 * client info, sent by getCall to the getMaskedPhone endpoint.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.BaseRequest2;
import via.rider.frontend.response.MaskedPhoneResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class MaskedPhoneRequest extends RiderBaseRequest<MaskedPhoneResponse, BaseRequest2> {
    public MaskedPhoneRequest(WhoAmI who, Long cityId, ClientInfo clientInfo, ResponseListener<MaskedPhoneResponse> onSuccess, ErrorListener onError) {
        // The success and error listeners are passed to the base class in that order.
        super(new BaseRequest2(who, cityId, clientInfo), onSuccess, onError);
    }

    @Override
    protected @NonNull
    retrofit2.Call<MaskedPhoneResponse> getCall() {
        return getViaApi().getMaskedPhone(getRequestBody());
    }
}
