/*
 * The constructor builds an UpdateRiderProfileRequest from identity, city, the RiderProfile and
 * client info. getCall sends it through the API's updateProfile endpoint.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.request.api.UpdateRiderProfileRequest;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends the rider's updated profile (name, contact details, phone).
 */
public class UpdateProfilePhoneRequest extends RiderBaseRequest<UpdateProfileResponse, UpdateRiderProfileRequest> {

    public UpdateProfilePhoneRequest(WhoAmI who, Long cityId, RiderProfile riderProfile, ClientInfo clientInfo,
              ResponseListener<UpdateProfileResponse> listener, ErrorListener errorListener) {
        // The parameter order here, with profile before clientInfo, matches the body constructor.
        super(new UpdateRiderProfileRequest(who, cityId, riderProfile, clientInfo), listener, errorListener);
    }

    @NonNull
    @Override
    protected retrofit2.Call<UpdateProfileResponse> getCall() {
        // The whole profile object is sent, not just the phone, because the body wraps
        // riderProfile as a unit.
        return getViaApi().updateProfile(getRequestBody());
    }
}
