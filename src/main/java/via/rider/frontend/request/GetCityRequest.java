/*
 * Resolves the city for a location. The constructor packs the coordinates, a current city id,
 * client info and rider into a LocationRequest2 body and keeps a timeout value. getCall passes
 * both the timeout and the body to the getCity endpoint.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.request.api.LocationRequest2;
import via.rider.frontend.response.GetCityResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetCityRequest extends RiderBaseRequest<GetCityResponse, LocationRequest2> {

    /**
     * Holds the constructor's seconds value, which every getCall hands unchanged to getCity as its
     * first argument.
     */
    private final long mTimeout;

    public GetCityRequest(LatLng latLng, Long cityId, ClientInfo clientInfo, WhoAmI who, long timeoutInSeconds,
                          ResponseListener<GetCityResponse> listener, ErrorListener errorListener) {
        // LocationRequest2 takes the coordinates first and the rider last, the reverse of most
        // bodies in this package.
        super(new LocationRequest2(latLng, cityId, clientInfo, who), listener, errorListener);
        mTimeout = timeoutInSeconds;
    }

    @Override
    protected @NonNull
    retrofit2.Call<GetCityResponse> getCall() {
        return getViaApi().getCity(mTimeout, getRequestBody());
    }
}
