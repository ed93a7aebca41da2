package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class TravelReasonResponse extends BaseResponse {
    public TravelReasonResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
