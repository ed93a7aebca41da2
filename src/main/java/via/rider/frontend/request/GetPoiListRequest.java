/*
 * Loads a POI list by forwarding a caller-built PoiTypesRequest, unchanged, to the getPoiList
 * endpoint when getCall builds the Retrofit Call.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.request.api.PoiTypesRequest;
import via.rider.frontend.response.GetPoiResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetPoiListRequest extends RiderBaseRequest<GetPoiResponse, PoiTypesRequest> {

    public GetPoiListRequest(PoiTypesRequest poiTypesRequest, ResponseListener<GetPoiResponse> responseListener, ErrorListener errorListener) {
        // No validation or defaults are applied here; the filter values come entirely from the
        // caller's body.
        super(poiTypesRequest, responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<GetPoiResponse> getCall() {
        return getViaApi().getPoiList(getRequestBody());
    }
}
