package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class PostRideDataResponse extends BaseResponse {
    public PostRideDataResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
