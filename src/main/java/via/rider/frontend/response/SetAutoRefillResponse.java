package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class SetAutoRefillResponse extends BaseResponse {
    public SetAutoRefillResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
