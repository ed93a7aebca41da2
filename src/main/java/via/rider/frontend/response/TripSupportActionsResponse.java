package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class TripSupportActionsResponse extends BaseResponse {
    public TripSupportActionsResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
