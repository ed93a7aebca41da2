package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class GoogleGeocodeWebResponse extends BaseResponse {
    public GoogleGeocodeWebResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
