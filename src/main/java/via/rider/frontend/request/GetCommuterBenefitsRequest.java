/*
 * Fetches the rider's commuter benefits. The body is a plain BaseRequest2 made of rider, city and
 * client info, and getCall sends it to the getCommuterBenefits endpoint.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.BaseRequest2;
import via.rider.frontend.response.GetCommuterBenefitsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetCommuterBenefitsRequest extends RiderBaseRequest<GetCommuterBenefitsResponse, BaseRequest2> {

    public GetCommuterBenefitsRequest(WhoAmI who, Long cityId, ClientInfo clientInfo,
                                      ResponseListener<GetCommuterBenefitsResponse> listener, ErrorListener errorListener) {
        // No benefit-specific data goes into the body; the server gets only the common rider, city
        // and client fields.
        super(new BaseRequest2(who, cityId, clientInfo), listener, errorListener);
    }

    @Override
    protected @NonNull
    retrofit2.Call<GetCommuterBenefitsResponse> getCall() {
        return getViaApi().getCommuterBenefits(getRequestBody());
    }
}
