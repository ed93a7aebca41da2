/*
 * Fetches the manual-selection whitelists of one polygon type for a city. The body records the
 * version the caller already holds, and getCall sends it to getManualSelectionWhitelists.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.ManualSelectionWhitelistType;
import via.rider.frontend.request.api.PolygonWhitelistRequest;
import via.rider.frontend.response.ManualSelectionWhitelistsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class ManualSelectionWhitelistsRequest extends RiderBaseRequest<ManualSelectionWhitelistsResponse, PolygonWhitelistRequest> {

    public ManualSelectionWhitelistsRequest(WhoAmI who, int currentVersion, Long cityId, ClientInfo info,
                                            ManualSelectionWhitelistType polygonType, ResponseListener<ManualSelectionWhitelistsResponse> listener, ErrorListener errorListener) {
        // The arguments are reordered for PolygonWhitelistRequest: client info comes before the
        // version and type, and the city id goes last.
        super(new PolygonWhitelistRequest(who, info, currentVersion, polygonType, cityId), listener, errorListener);
    }

    @NonNull
    @Override
    protected retrofit2.Call<ManualSelectionWhitelistsResponse> getCall() {
        return getViaApi().getManualSelectionWhitelists(getRequestBody());
    }
}
