package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class BoardRideResponse extends BaseResponse {
    public BoardRideResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
