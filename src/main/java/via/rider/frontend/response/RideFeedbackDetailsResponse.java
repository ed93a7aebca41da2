package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class RideFeedbackDetailsResponse extends BaseResponse {
    public RideFeedbackDetailsResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
