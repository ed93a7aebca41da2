package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class GooglePlacesResponse extends BaseResponse {
    public GooglePlacesResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
